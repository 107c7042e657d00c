/*
 * Measures round trip latency over one TCP connection. run connects, lets the subclass handshake,
 * then takes expectedTotal samples, each the best of pingsPerSample calls to the subclass's ping.
 * After the loop, calculatePing estimates the offset between the local and server clocks and
 * writes a corrected calculatedRtt into each successful sample, and computeStats receives pairs of
 * request time and that value. myLock is held around each ping and by getProgress, so a progress
 * read waits for a ping in flight.
 */
package net.dalvetix;

import android.util.Pair;

import app.logging.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PingTask extends LatencyStats{
	public final static String TAG =PingTask.class.getSimpleName();
	private final boolean enabled = true;
	private final int warmupCount= 0;
	private final int retryCount = 0;
	private final Object myLock;
	/**
	 * With 0 the inner loop never runs, so every sample stays unsuccessful with a round trip of 0
	 * and received never grows.
	 */
	private  int pingsPerSample = 1;
	private PingData[] samples = null;
	private long[] pings = null;

	/**
	 * getRtt uses the timestamps, while requestTime, responseTime and serverTime feed the clock
	 * offset estimate; calculatedRtt is written only by calculatePing.
	 */
	public static class PingData {
		public boolean success;
		public long calculatedRtt;
		public long requestTimestamp;
		public long responseTimestamp;
		public long sendTimestamp;
		public long requestTime;
		public long responseTime;
		public long serverTime;

		public PingData() {
			reset();
		}

		public void reset() {
			this.success = false;
			this.calculatedRtt = 0;
			this.requestTimestamp = 0;
			this.responseTimestamp = 0;
			this.sendTimestamp = 0;
			this.requestTime = 0;
			this.responseTime = 0;
			this.serverTime = 0;
		}

		public void copyFrom(PingData data) {
			this.success = data.success;
			this.calculatedRtt = data.calculatedRtt;
			this.requestTimestamp = data.requestTimestamp;
			this.responseTimestamp = data.responseTimestamp;
			this.sendTimestamp = data.sendTimestamp;
			this.requestTime = data.requestTime;
			this.responseTime = data.responseTime;
			this.serverTime = data.serverTime;
		}

		/**
		 * Returns 0 when no response timestamp was set or it precedes the request, e.g. request
		 * 500 and response 480 give 0.
		 */
		public long getRtt() {
			return (this.responseTimestamp != 0 && this.responseTimestamp >= this.requestTimestamp)? this.responseTimestamp - this.requestTimestamp : 0;
		}

		@Override
		public String toString() {
			return "PingData{" +
					"success=" + this.success +
					", calculatedRtt=" + calculatedRtt +
					", requestTimestamp=" + requestTimestamp +
					", responseTimestamp=" + responseTimestamp +
					", sendTimestamp=" + sendTimestamp +
					", requestTime=" + requestTime +
					", responseTime=" + responseTime +
					", serverTime=" + serverTime +
					"}";
		}

	}

	public PingTask() {
		myLock= new Object();
	}

	/**
	 * Failure paths of run use this, so the inherited result is reset and run returns without
	 * markDone.
	 */
	private void finishConnection(Socket socket, InputStream in, OutputStream out)
	{
		closeStreams(socket, in, out);
		super.resetResult();
	}

	private void closeStreams(Socket socket, InputStream in, OutputStream out)
	{
		try
		{
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			return;
		}
		catch (IOException ignored)
		{
		}
	}

	@Override
	public int getProgress() {
		synchronized(this.myLock) {
			return super.getProgress();
		}
	}

	private Socket connect() {
		Socket sock=null;
		// The read timeout is warmupSeconds, the port is threads and the connect timeout is limit;
		// on success host becomes the resolved address, and any failure yields null.
		try {
			sock = new Socket();
			sock.setTcpNoDelay(true);
			sock.setSoTimeout(warmupSeconds);
			sock.connect(new InetSocketAddress(targetHost, threads), limit);
			host = sock.getInetAddress().getHostAddress();
		} catch (Exception e) {
			logError("Couldn't get socket",e);
			return null;
		}

		return sock;
	}

	protected abstract boolean handshake(BufferedReader reader, PrintWriter writer) throws IOException;

	protected abstract boolean ping(BufferedReader reader, PrintWriter writer, PingData data) throws IOException;

	public void setPingsPerSample(int count) {
		this.pingsPerSample = count;
	}


	@Override
	public void run()
	{
		// Samples never reached because time ran out stay reset: unsuccessful, with a round trip
		// of 0.
		int sampleCount = this.expectedTotal;
		samples = new PingData[sampleCount];
		pings = new long[sampleCount];
		for(int j = 0; j < this.expectedTotal; j++) {
			samples[j] = new PingData();
			pings[j]=0;
		}
		markRunning();
		Socket socket =connect();
		if(socket==null) {
			reportError("Null socket ");
			finishConnection(socket, null, null);
			return;
		}

		OutputStream os = null;
		InputStream is=null;
		PrintWriter writer;
		BufferedReader reader;
		try {
			os = socket.getOutputStream();
			is=socket.getInputStream();
			writer = new PrintWriter(os, false);
			reader = new BufferedReader(new InputStreamReader(is));
			// A false handshake or an IOException ends the run before any ping, with streams
			// closed and the result reset.
			if (!handshake(reader, writer)) {
				reportError("Incorrect answer");
				finishConnection(socket, is, os);
				return;
			}
		} catch (IOException e) {
			logError("IOexception while reading http: ",e);
			finishConnection(socket, is, os);
			return;
		}

		PingData current = new PingData();
		for (int m = 0; m < this.expectedTotal; m++) {
			long sampleStartNs = System.nanoTime();
			if (isTimeUp()) {
				break;
			}
			PingData best = samples[m];
			this.sent += 1;
			for (int n = 0; n < this.pingsPerSample; n++) {
				Log2.debug(TAG, "Ping "+String.valueOf(m) + "." + String.valueOf(n));
				if (isTimeUp()) {
					break;
				}
				current.reset();
				synchronized (this.myLock) {
					try {
						ping(reader, writer, current);
					} catch (IOException e1) {
						logError("IOexception while reading http: ", e1);
					}
				}
				// A failed best is always replaced, even by another failure; a success is replaced
				// only by a faster success, e.g. best 12 and current 9 keep 9.
				if ((!best.success)
						|| ((current.success)
						&& (best.getRtt() > current.getRtt())))
					best.copyFrom(current);
				sleepNanos(50L, 0);
			}
			pings[m] = best.getRtt();
			if (best.success)
				this.received += 1;
			long usedNs = System.nanoTime() - sampleStartNs;
			throttle(usedNs);
		}
		// calculatePing must precede getSamplePairs, since the pairs read calculatedRtt, which
		// stays 0 for failed samples.
		closeStreams(socket, is, os);
		calculatePing(this.samples);
		computeStats(getSamplePairs());
		markDone();
	}

	private List<Pair<Long, Long>> getSamplePairs() {
		ArrayList<Pair<Long, Long>> pairs = new ArrayList<>(this.samples.length);
		for (PingData sampleItem :samples)
			pairs.add(new Pair(Long.valueOf(sampleItem.requestTime),Long.valueOf(sampleItem.calculatedRtt)));
		return pairs;
	}

	/**
	 * Sorted by ascending raw round trip so the first is the fastest; the stable sort keeps equal
	 * values in sample order.
	 */
	private List<PingData> getSuccessfulSamples(PingData[] plist) {
		List<PingData> successful = new ArrayList<>();
		for (PingData sampleItem :plist)
			if(sampleItem.success) successful.add(sampleItem);
		Collections.sort(successful,(p1, p2) -> {
			long l1 = p1.getRtt();
			long l2 = p2.getRtt();
			return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
		});
		return successful;
	}

	// Estimates the offset between the local and the server clock from the fastest sample
	// and derives a corrected round trip time for every successful sample.
	private void calculatePing(PingData[] plist) {
		List<PingData> slist = getSuccessfulSamples(plist);
		if (slist.size()  == 0) return;

		// delta puts the fastest sample's server time at the midpoint of its request and response
		// times, e.g. request 100, response 110 and server 1000 give -895.
		PingData fastest = slist.get(0);
		// Dividing by one million brings the raw round trip to the scale of the cs and ce legs it
		// is compared with.
		double minRttMs = fastest.getRtt() / 1000000.0D;
		double delta = (fastest.requestTime + fastest.responseTime) / 2.0D - fastest.serverTime;
		Log2.debug(TAG, String.format("Initial delta: %.2f", Double.valueOf(delta)));
		int startCount = 0;
		int endCount = 0;
		double endSum = 0.0D;
		double startSum = 0.0D;
		// cs is the request to server leg and ce the server to response leg; only legs strictly
		// between 0 and minRttMs enter the averages.
		for (PingData data : slist) {
			double serverLocal = data.serverTime + delta;
			double cs = serverLocal - data.requestTime;
			if ((cs > 0.0D) && (cs < minRttMs)) {
				startSum += cs;
				startCount++;
			}
			double ce = data.responseTime - serverLocal;
			if ((ce > 0.0D) && (ce < minRttMs)) {
				endSum += ce;
				endCount++;
			}
			Log2.debug(TAG, String.format("rtt: %d, cs: %.2f, ce: %.2f", Long.valueOf(data.getRtt()), Double.valueOf(cs), Double.valueOf(ce)));
		}
		double csa = startSum / startCount;
		double cea = endSum / endCount;
		Log2.debug(TAG, String.format("Final csa: %.2f, cea: %.2f", Double.valueOf(csa), Double.valueOf(cea)));
		// Shifts the fastest sample's server time to split its round trip in the ratio of the
		// average legs, e.g. csa 3, cea 1, minRttMs 8, request 100 and server 1000 give 100 + 0.75
		// * 8 - 1000 = -894.
		double finalDelta = fastest.requestTime + Math.abs(csa / (Math.abs(csa) + Math.abs(cea))) * minRttMs - fastest.serverTime;
		Log2.debug(TAG, String.format("Final delta: %.2f", Double.valueOf(finalDelta)));
		for (PingData data : slist)
		{
			double serverLocal = data.serverTime + finalDelta;
			double cs = serverLocal - data.requestTime;
			double ce = data.responseTime - serverLocal;
			Log2.debug(TAG, String.format("minRttMs: %.2f, cs: %.2f, ce: %.2f", Double.valueOf(minRttMs), Double.valueOf(cs), Double.valueOf(ce)));
			// A leg outside 0 to minRttMs counts as 0, and a single valid leg is doubled, e.g. cs
			// 3, ce 9 and minRttMs 8 give 6.
			double startPart = ((cs > 0.0D) && (cs < minRttMs)) ? cs : 0.0D;
			double endPart = ((ce > 0.0D) && (ce < minRttMs)) ? ce : 0.0D;
			// A missing part is replaced by the other one
			double first = startPart > 0.0D ? startPart : endPart;
			double second = endPart > 0.0D ? endPart : startPart;
			double rtt = first + second;
			// With neither leg valid, negative legs become 0 and twice the smaller positive leg is
			// used, e.g. cs 10 and ce 9 give 18, while two non-positive legs give 0.
			if (rtt == 0.0D)
			{
				if (!(cs > 0.0D))
					cs = 0.0D;
				if (!(ce > 0.0D))
					ce = 0.0D;
				double positive = cs > 0.0D ? cs : ce;
				if (!(ce > 0.0D))
					ce = cs;
				rtt = Math.min(positive, ce) * 2.0D;
			}
			if (data.getRtt() > 0L)
				rtt = Math.min(rtt, data.getRtt());
			// Scaled back by one million and reduced by five percent before rounding, e.g. 10
			// becomes 9,500,000.
			double calculated = rtt * 1000000.0D * 0.95D;
			Log2.debug(TAG, String.format("Calculated ping: %.2f", Double.valueOf(calculated)));
			data.calculatedRtt = Math.round(calculated);
		}
	}

}
