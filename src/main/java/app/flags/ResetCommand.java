package app.flags;

/**
 * An access flag that a new instance resets: AccessFlags always starts disabled.
 */
public interface ResetCommand extends AccessFlag
{
}
