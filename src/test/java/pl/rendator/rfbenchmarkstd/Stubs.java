package pl.rendator.rfbenchmarkstd;

import java.io.File;

/**
 * Starts the stand-in servers (stubs/up) once per test run; stubs/up leaves running ones alone.
 */
public final class Stubs {
    private static boolean up;

    private Stubs() {
    }

    public static synchronized void up() throws Exception {
        if (up) {
            return;
        }
        Process process = new ProcessBuilder("bash", new File("stubs/up").getAbsolutePath())
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("stubs/up failed");
        }
        up = true;
    }
}
