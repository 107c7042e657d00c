/*
 * Starts an HTTP upload by sending only a POST header that announces getUploadSize() bytes and
 * carries Expect: 100-continue. It succeeds only when the server answers with the interim 100
 * status; any other code or a read exception is reported and gives false.
 */
package app.speedtest;

import app.logging.Log2;
import app.net.SocketClient;
import net.dalvetix.ThroughputStats;
import net.dalvetix.UploadTest;

import java.io.PrintWriter;

import javax.inject.Inject;

public class HttpUploadTest extends UploadTest
{
	public static final String TAG = "e";
	private final HttpResponseReader responseReader;

	@Inject
	public HttpUploadTest(ThroughputStats statsLogger, HttpResponseReader responseReader)
	{
		super(statsLogger);
		this.responseReader = responseReader;
	}

	private String buildPostRequest(String host,int length)
	{
		// Content-Length is the upload size, but no body is written here. The Expect header asks
		// the server to answer 100 Continue before any body arrives.
		return String.format("POST / HTTP/1.1\r\n"+
			"Host: %s\r\n"+
			"Accept: */*\r\n"+
			"Accept-Charset: utf-8\r\n"+
			"Accept-Encoding: identity\r\n"+
			"Content-Length: %s\r\n"+
			"Content-Type: application/x-www-form-urlencoded\r\n"+
			"Expect: 100-continue\r\n\r\n",host, length);
	}


	@Override
	protected boolean connect(SocketClient client)
	{
		final PrintWriter pw = new PrintWriter(client.getOutputStream(), false);
		pw.print(buildPostRequest(getUrl(), getUploadSize()));
		pw.flush();

		try
		{
			int code = responseReader.readStatusCode(client.getInputStream());
			// A final status such as 200 or 417 means the server did not wait for a body, so the
			// test fails.
			if(code==100)
				return true;
			this.reportError("Http response received: "+code);
			Log2.debug(TAG, "Http response received: " + code);
		}
		catch (Exception e)
		{
			this.logError("Exception while reading http header",e);
			Log2.debug(TAG,"Exception while reading http header",e);
		}
		return false;
	}
}
