package app.speedtest;

import net.dalvetix.PingTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

/**
 * A PING class implementation useful for latency measurements that can be marked with
 * time information.
 */
public class TcpLatencyTest extends PingTask
{
	@Inject
	public TcpLatencyTest() 
	{
	}

	/**
	 * Handshake with the server socket 
	 * @return true if the handshake was successful
	 */
	@Override
	protected boolean handshake(BufferedReader in,PrintWriter pw) throws IOException
	{
		pw.println("UP");
		pw.flush();
		// Get the response
		String s = in.readLine();
		// A closed stream returns null, which fails the handshake. Leading whitespace before
		// "DOWN" is tolerated.
		return (s!=null && s.trim().startsWith("DOWN"));
	}

	/**
	 * Ping the server
	 * @return true if the ping was successful
	 */
	@Override
	protected boolean ping(BufferedReader in,PrintWriter pw,PingData pingData) throws IOException
	{
		// Send a ping
		pw.print("UP ");
		// The wall-clock send time is both stored and sent, so the line reads "UP <millis>".
		pw.print(pingData.requestTime = System.currentTimeMillis());
		pw.print('\n');
		// These nanoTime readings bracket the flush. Only their differences are meaningful.
		pingData.requestTimestamp = System.nanoTime();
		pw.flush();
		// Set the timestamp close to when we've flushed the write 
		pingData.sendTimestamp = System.nanoTime();
		
		// Read response from server
		String s = in.readLine();
		pingData.responseTimestamp = System.nanoTime();
		pingData.responseTime = System.currentTimeMillis();
		try
		{
			// The server time starts two characters past the first 'N', so "DOWN 12345" gives
			// 12345. A null reply or a non-numeric tail throws and marks the ping failed.
			pingData.serverTime = Long.parseLong(s.substring(s.indexOf('N') + 2));
			pingData.success = true;
		}
		catch(Exception e)
		{
			pingData.success = false;
		}
		return pingData.success;
	}
	

}
