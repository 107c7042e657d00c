package app.flags;

/**
 * The type under which the session keeps its access flag (an AccessFlags).
 */
public interface AccessFlag
{
}
