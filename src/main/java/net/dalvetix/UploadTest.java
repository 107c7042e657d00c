/*
 * Upload side of the transfer engine: warmup and transfer write the buffer repeatedly, and the
 * engine's callbacks decide when each phase ends. isReady also requires an upload size, and
 * connections get a send buffer sized by getMinSamples.
 */
package net.dalvetix;

import app.net.SocketClient;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

public abstract class UploadTest extends TransferEngine implements UploadConfig{
	private final boolean debugMode=false;
	private int uploadSize=0;

	public UploadTest(ThroughputStats stats) {
		super(stats);
	}

	@Override
	public void setUploadSize(int size) {
		this.uploadSize = size;
	}

	@Override
	protected void runWarmup(int index,
							 SocketClient client,
							 ReadBuffer buffer) {
		new Random();
		int bytesWritten;
		// An IOException only sets failed; the loop still ends only when onRead accepts the bytes
		// written in this round.
		do {
			resizeBuffer(buffer);
			bytesWritten=0;
			try {
				long writeStart;
				long writeEnd;
				do {
					writeStart = nowMicros();
					client.getOutputStream().write(buffer.getData());
					client.getOutputStream().flush();
					writeEnd = nowMicros();
					bytesWritten = bytesWritten + buffer.getSize();
				} while (buffer.isRecent(writeStart, writeEnd));
			} catch (IOException e){
				logError("Upload failed because",e);
				failed.set(true);
			}
		} while(!onRead(bytesWritten));
	}

	@Override
	public boolean isReady() {
		 if(super.isReady()==false) {
			 return false;
		 }
		 // A size of 0 counts as missing and makes the test not ready.
		 if(this.uploadSize==0) {
			 reportError("Upload parameter missing");
			 return false;
		 }
		 return true;
	}

	@Override
	protected SocketClient createConnection() {
		return new SocketClient(getUrl(), getPort()) {
			@Override
			protected void configureSocket(Socket socket)
					throws SocketException {
				// A value of 0 leaves the platform's default send buffer size in place.
				if (UploadTest.this.getMinSamples() != 0)
					socket.setSendBufferSize(UploadTest.this.getMinSamples());
			}
		};
	}

	public int getUploadSize(){
		return this.uploadSize;
	}

	@Override
	protected void runTransfer(int index,
							   SocketClient client,
							   ReadBuffer buffer)
	{
		new Random();
		long start = 0L;
		boolean isFirst = true;
		while (true) {
			resizeBuffer(buffer);
			int bytes = 0;
			long writeEnd = start;
			try {
				long writeStart;
				do {
					writeStart = nowMicros();
					client.getOutputStream().write(buffer.getData());
					client.getOutputStream().flush();
					writeEnd = nowMicros();
					bytes = bytes + buffer.getSize();
				} while (buffer.isRecent(writeStart, writeEnd));
				// The first burst's write start fixes the measurement start, so time before the
				// first write is excluded.
				if (isFirst) {
					isFirst =  false;
					start = writeStart;
				}
			}catch (IOException e){
				logError("Upload failed because",e);
				failed.set(true);
			}

			if (recordProgress(index, start, writeEnd, bytes))
				return;
			// Each interval begins where the previous one ended, so the ranges passed to
			// recordProgress are contiguous until it returns true.
			start = writeEnd;
		}
	}
}
