/*
 * Ping side of the same line protocol. After a HI/HELLO handshake, each ping sends the client's
 * wall-clock time and records timestamps around the exchange into PingData.
 */
package app.transfer;

import net.dalvetix.PingTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

public class PingSession extends PingTask {

    @Inject
    public PingSession() {
        super();
    }

    @Override
    protected boolean handshake(BufferedReader reader, PrintWriter writer) throws IOException {
        writer.println("HI");
        writer.flush();

        String line = reader.readLine();
        return line != null && line.trim().startsWith("HELLO");
    }

    @Override
    protected boolean ping(BufferedReader reader, PrintWriter writer, PingData data) throws IOException {
        writer.print("PING ");
        data.requestTime = System.currentTimeMillis();
        writer.print(data.requestTime);
        writer.print('\n');
        // The nano timestamps bracket both the flush and the read, so send time and round-trip
        // time can be measured separately from the wall-clock fields.
        data.requestTimestamp = System.nanoTime();
        writer.flush();

        data.sendTimestamp = System.nanoTime();
        String line = reader.readLine();
        data.responseTimestamp = System.nanoTime();
        data.responseTime = System.currentTimeMillis();

        try {
            // Example: the reply "PONG 123" has 'G' at index 3, so parsing starts at index 5 and
            // reads 123. A null or malformed line throws, and the exception is caught here as
            // success false.
            int start = line.indexOf('G');
            data.serverTime = Long.parseLong(line.substring(start + 2));
            data.success = true;
        } catch (Exception e) {
            data.success = false;
        }
        return data.success;
    }
}
