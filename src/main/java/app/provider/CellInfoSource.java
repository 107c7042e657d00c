package app.provider;

/**
 * Implementations hand out their ResetCommand through getSource.
 */
public interface CellInfoSource {
    ResetCommand getSource();
}
