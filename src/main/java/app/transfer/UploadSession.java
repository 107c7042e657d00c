/*
 * Upload side of the line protocol. It sends a greeting, expects a reply beginning with HELLO, and
 * then announces the upload size, leaving the transfer itself to UploadTest.
 */
package app.transfer;

import app.logging.Log2;
import app.net.SocketClient;

import net.dalvetix.ThroughputStats;
import net.dalvetix.UploadTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.inject.Inject;

public class UploadSession extends UploadTest {

    public static final String TAG = "c";

    @Inject
    public UploadSession(ThroughputStats handler) {
        super(handler);
    }

    @Override
    protected boolean connect(SocketClient socketClient) {
        // Autoflush is off, so each message is flushed explicitly before the reply is read. The
        // writer is not closed, because closing it would close the socket's output stream.
        PrintWriter writer = new PrintWriter(socketClient.getOutputStream(), false);
        writer.print("HI\n");
        writer.flush();

        BufferedReader reader = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));
        String line = null;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            logError("Exception while preparing upload", e);
            Log2.verbose(TAG, "Error preparing upload", e);
        }
        // The reply is trimmed and matched case-sensitively. A read failure or end of stream
        // leaves line null and returns false without announcing the upload.
        if (line != null && line.trim().startsWith("HELLO")) {
            writer.print("UPLOAD " + getUploadSize() + "\n");
            writer.flush();
            return true;
        }

        return false;
    }
}
