package permission;

/*
 * Order matters: request codes are built from the ordinal.
 */
public enum PermissionType {
    /**
     * Adding or reordering constants changes ordinals and values().length, which moves every
     * request code.
     */
    MINIMAL,
    OBLIGATORY,

    RECOMMENDED,

    STORAGE,
    INTERNET,
    LOCATION,

    ALERT,
    USAGE,

    AUTOSTART,
    BATTERY,

    ALARM,

    BACKGROUND_LOCATION,
}
