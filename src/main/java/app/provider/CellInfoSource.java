package app.provider;

/**
 * Implementations hand out their EventLogger through getSource.
 */
public interface CellInfoSource {
    EventLogger getSource();
}
