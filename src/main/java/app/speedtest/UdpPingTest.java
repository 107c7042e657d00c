/*
 * Measures UDP round-trip latency by sending numbered 16-byte datagrams to targetHost one at a
 * time, each waiting for its matching reply before the next is sent. run() opens the socket and
 * resolves the host, then runs two warm-up rounds followed by up to expectedTotal recorded rounds,
 * stopping early once isTimeUp(). Recorded rounds fill samples, which toPairList() hands to
 * computeStats().
 */
package app.speedtest;

import android.util.Pair;

import net.dalvetix.LatencyStats;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.logging.Log2;

/**
 * Tests latency with using UDP.
 */
public class UdpPingTest extends LatencyStats
{

    /**
     * Row 0 holds the wall-clock millis at send and row 1 the round trip in nanoseconds. Both are
     * indexed by sent - 1.
     */
    private long[][] 		samples = null;

	@Inject
	public UdpPingTest() 
	{
	}

	/**
	 * samples must have been set by run() first. Columns never filled stay 0, for example when
	 * isTimeUp() ends the loop early.
	 */
	protected List<Pair<Long, Long>> toPairList() 
	{
		List<Pair<Long, Long>> retval = new ArrayList<Pair<Long,Long>>();
		for (int i = 0; i < samples[0].length; ++i) 
		{
			retval.add(new Pair<Long, Long>(samples[0][i], samples[1][i]));
		}
		return retval;
	}

	private static class PacketTimeoutException extends Exception 
	{

	}

    /**
     * Big-endian wire layout: bytes 0-3 sequence, 4-7 seconds, 8-11 microseconds, 12-15 type.
     * ByteBuffer reads it back in its default big-endian order.
     */
    private static class UdpPacket
	{
		int sequence;
		int timeSeconds;
		int timeMicros;
		int type;
		byte[]	data;

		UdpPacket(int sequence,int type)
		{
			this.sequence = sequence;
			this.type = type;
			data = new byte[16];
			data[0] = (byte) (sequence >>> 24);
			data[1] = (byte) (sequence >>> 16);
			data[2] = (byte) (sequence >>> 8);
			data[3] = (byte) (sequence);
			data[12] = (byte) (type >>> 24);
			data[13] = (byte) (type >>> 16);
			data[14] = (byte) (type >>> 8);
			data[15] = (byte) (type);
		}

		/**
		 * The array must hold at least 16 bytes, or getInt throws BufferUnderflowException.
		 */
		UdpPacket(byte[] pkt)
		{
			data = pkt;
			ByteBuffer buffer = ByteBuffer.wrap(pkt);
			sequence = buffer.getInt();
			timeSeconds = buffer.getInt();
			timeMicros = buffer.getInt();
			type = buffer.getInt();
		}

		byte[] getData()
		{
			return data;
		}

		void setTimestamp(long timestampNs)
		{
            // For example, 3,250,000,000 ns gives 3 seconds and 250000 microseconds.
            int seconds = (int)(timestampNs / 1000000000L);
            int micro = (int) ((timestampNs / 1000) % 1000000);
            data[4] = (byte) (seconds >>> 24);
            data[5] = (byte) (seconds >>> 16);
            data[6] = (byte) (seconds >>> 8);
            data[7] = (byte) (seconds);
            data[8] = (byte) (micro >>> 24);
            data[9] = (byte) (micro >>> 16);
            data[10] = (byte) (micro >>> 8);
            data[11] = (byte) (micro);
        }
	}

	@Override
	public void run()
	{
		try
		{
			markRunning();
			// The two warm-up rounds are never sampled, so expectedTotal columns suffice.
			samples = new long[2][expectedTotal];
			sent = 0;
			received = 0;
			boolean ramp = true;
			DatagramSocket socket;
			try
			{
				socket = new DatagramSocket();
				socket.setSoTimeout(warmupSeconds);
			}
			catch (SocketException e)
			{
				this.logError("Couldn't get socket", e);
				resetResult();
				return;
			}

			InetAddress address;

			try
			{
				address = InetAddress.getByName(targetHost);
				host = address.getHostAddress();
			}
			catch (UnknownHostException e)
			{
				this.logError("Unknown host", e);
				socket.close();
				resetResult();
				return;
			}

			// Run the test
			for (int i = 0; i < expectedTotal + 2 && !this.isTimeUp(); i++)
			{
				// Iterations 0 and 1 are warm-up. They are not counted in sent or received and not
				// sampled, which is why the loop runs expectedTotal + 2 times.
				if(ramp && i>=2)
					ramp = false;

                UdpPacket pkt = new UdpPacket(i, 0x9000);
                byte[] data = pkt.getData();

                DatagramPacket packet = new DatagramPacket(data,
                        data.length,
                        address,
                        this.threads);
                long now = System.currentTimeMillis();
                long start = System.nanoTime();
                // The DatagramPacket refers to this same array, so the timestamp written here is
                // sent, and any reply overwrites these bytes.
                pkt.setTimestamp(start);
                try {
                    socket.send(packet);
                    if (!ramp)
                        ++sent;
                } catch (IOException e) {
                    logError("Receive failed", e);
                    // A failed send skips the wait and the sample, and sent is not incremented.
                    continue;
                }
                long end = start;
                // Only a matching reply is passed on to throttle()
                boolean replied = false;
                try {
                    for (;;) {
                        long now2 = System.nanoTime();
                        long elapsed = (now2 - start) / 1000000L;
                        // warmupSeconds is the reply budget in milliseconds for the whole round.
                        // With a budget of 1000 and 300 ms spent, the next receive waits 700 ms.
                        long next = warmupSeconds - elapsed;
                        // A socket timeout of 0 would block forever
                        if (next <= 0)
                            throw new PacketTimeoutException();
                        socket.setSoTimeout((int) next);
                        socket.receive(packet);
                        UdpPacket rPkt = new UdpPacket(data);
                        // Replies of another type, or late answers to an earlier sequence, are
                        // dropped and the wait goes on.
                        if( rPkt.type == 0x6000 && rPkt.sequence == i)
							break;
                    }
                    end = System.nanoTime();
                    if (!ramp)
                        ++received;
                    replied = true;
                } catch (SocketTimeoutException ste) {
					logError("Socket timeout",ste);
					Log2.info(getClass().getName(),ste.toString());
                } catch (IOException e) {
					logError("Recievie error",e);
					Log2.info(getClass().getName(),e.toString());
				} catch (PacketTimeoutException pte) {
					logError("Receive timeout",pte);
					Log2.info(getClass().getName(),pte.toString());
				} finally {
					// end stays equal to start unless a matching reply arrived, so a lost packet
					// is recorded as a round trip of 0.
					long elapsed = (end - start);
					if (!ramp) {
						samples[0][sent - 1] = now;
						samples[1][sent - 1] = elapsed;
					}
					if (replied)
						throttle(elapsed);
				}
			}

			socket.close();
			computeStats(toPairList());
			markDone();
		}
		catch(Throwable t)
		{
			// Checked throwables leave run() unchanged rather than wrapped.
			throw getUnchecked(t);
		}
	} 

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException getUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable itself is thrown.
		throw (T) thrown;
	}
}
