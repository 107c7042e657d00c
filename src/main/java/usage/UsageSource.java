package usage;

/**
 * A source of the device's application usage, kept by the session as its usage database.
 */
public interface UsageSource {
}
