/*
 * Sends an HTTP/1.1 GET for getFile() on an already-open socket client, then reads the status line
 * with HttpResponseReader. Only status 200 counts as success; any other code or a read exception
 * is reported through reportError or logError and gives false.
 */
package app.speedtest;

import app.logging.Log2;
import app.net.SocketClient;
import net.dalvetix.DownloadWorker;
import net.dalvetix.ThroughputStats;

import java.io.PrintWriter;

import javax.inject.Inject;

/**
 * Requests a file over HTTP on a socket and checks the response status.
 */
public class HttpDownloadTest extends DownloadWorker
{
	public final static String TAG = "a";
	private final HttpResponseReader	responseReader;

	@Inject
	public HttpDownloadTest(ThroughputStats statsLogger, HttpResponseReader responseReader)
	{
		super(statsLogger);
		this.responseReader = responseReader;
	}

	private String buildGetRequest(String serverHost,String path)
	{
		// The request ends with a blank line (CRLF CRLF) so the header block is complete, and no
		// body follows.
		return String.format("GET %s HTTP/1.1\r\n"+
			"Host: %s\r\n"+
			"ACCEPT: */*\r\n\r\n",path,serverHost);
	}

	@Override
	protected boolean connect(SocketClient client)
	{
		// Autoflush is off, so the flush below is what puts the request on the socket before the
		// status is read.
		final PrintWriter pw = new PrintWriter(client.getOutputStream(), false);
		pw.print(buildGetRequest(getUrl(),getFile()));
		pw.flush();

		try
		{
			int code = responseReader.readStatusCode(client.getInputStream());
			if(code==200)
				return true;
			this.reportError("Http response received: " + code);
			Log2.debug(TAG, "Download test failed because of response: " + code);
		}
		catch (Exception e)
		{
			this.logError("Exception while reading http header",e);
			Log2.debug(TAG, "Exception while reading http header", e);
		}
		return false;
	}
}
