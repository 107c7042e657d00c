/*
 * Download side of a line-based socket protocol. It sends a greeting, expects a reply beginning
 * with HELLO, and then requests a file by name, leaving the transfer itself to DownloadWorker.
 */
package app.transfer;

import app.logging.Log2;
import app.net.SocketClient;

import net.dalvetix.DownloadWorker;
import net.dalvetix.ThroughputStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.inject.Inject;

public class DownloadSession extends DownloadWorker {

    public static final String TAG = "a";

    @Inject
    public DownloadSession(ThroughputStats handler) {
        super(handler);
    }

    @Override
    protected boolean connect(SocketClient socketClient) {
        // Autoflush is off, so each message is flushed by hand before waiting on a reply. Neither
        // stream wrapper is closed, because closing either would close the socket's stream.
        PrintWriter writer = new PrintWriter(socketClient.getOutputStream(), false);
        writer.print("HI\n");
        writer.flush();

        BufferedReader reader = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));
        String line = null;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            logError("Exception while preparing download", e);
            Log2.verbose(TAG, "Exception while preparing download", e);
        }
        // Example: the reply "  HELLO" trims to "HELLO" and passes. A read error or end of stream
        // leaves line null, so this returns false.
        if (line != null && line.trim().startsWith("HELLO")) {
            writer.print("DOWNLOAD " + getFile() + "\n");
            writer.flush();
            return true;
        }

        return false;
    }
}
