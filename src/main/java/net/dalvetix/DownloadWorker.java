/*
 * Downloads through TransferEngine's worker threads: each thread reads its socket into a
 * ReadBuffer, first in warmup passes reported to onRead and then in timed passes reported to
 * recordProgress. Each phase loops until that engine call returns true, and reads are sized by the
 * engine's adaptive buffer size.
 */
package net.dalvetix;

import app.net.SocketClient;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public abstract class DownloadWorker extends TransferEngine implements FileSettings {
    private final boolean aborted2 = false;
    private String file = "";

    public DownloadWorker(ThroughputStats stats) {
        super(stats);
    }

    @Override
    protected void runTransfer(int threadIndex, SocketClient client, ReadBuffer buffer) {
        long endTime = nowMicros();

        int curBytes = 0;
        long startTime;
        do {

            // Each pass starts where the previous one ended, so consecutive samples cover time
            // without gaps.
            startTime = endTime;

            resizeBuffer(buffer);
            curBytes = 0;

            try {
                int bytesRead;
                // A pass ends at the first read shorter than the buffer; a -1 on the first read
                // leaves curBytes at -1, which recordProgress treats as a failure.
                do {
                    bytesRead = client.getInputStream().read(buffer.getData(), 0, buffer.getSize());
                    curBytes += bytesRead;
                } while (buffer.isFullRead(bytesRead));

                endTime = nowMicros();
            } catch (IOException e) {
                this.logError("Download failed because", e);
                // The failed pass is then recorded as a zero-length interval.
                endTime = startTime;
            }

        } while (!this.recordProgress(threadIndex, startTime, endTime, curBytes));

    }

    @Override
    protected void runWarmup(int threadIndex, SocketClient client, ReadBuffer buffer) {
        int totalRead;
        do {
            // getDuration returns the engine's current adaptive buffer size, so warmup reads
            // follow its resizing too.
            buffer.reset(this.getDuration());
            totalRead = 0;

            try {
                int bytesRead;
                do {
                    bytesRead = client.getInputStream().read(buffer.getData(), 0, buffer.getSize());
                    totalRead += bytesRead;
                } while (buffer.isFullRead(bytesRead));
            } catch (IOException e) {
                this.logError("Download failed because", e);
                this.failed.set(true);
            }
        } while (!this.onRead(totalRead));

    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected SocketClient createConnection() {
        return new SocketClient(this.getUrl(), this.getPort()) {
            @Override
            protected void configureSocket(Socket socket) throws SocketException {
                // A non-zero getMinSamples value becomes the socket receive buffer size; zero
                // keeps the socket default.
                if (DownloadWorker.this.getMinSamples() != 0) {
                    socket.setReceiveBufferSize(DownloadWorker.this.getMinSamples());
                }

            }
        };
    }

    @Override
    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return this.file;
    }
}
