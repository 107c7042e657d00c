/*
 * Parses the numeric status out of an HTTP status line read from a stream, for the download and
 * upload socket tests.
 */
package app.speedtest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class HttpResponseReader
{

	@Inject
	public HttpResponseReader()
	{
	}

	/**
	 * Reads the http status code from an input stream.
	 */
	public int readStatusCode(InputStream ins) throws IOException
	{
		int       read;
		boolean   start = false;
		StringBuilder sb    = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
		// Characters up to the first space are skipped, and the code is collected until the next
		// space or newline, so "HTTP/1.1 200 OK" gives 200. With no space at all, the result is 0.
		while ((read = reader.read()) >= 0 && (char) read != '\n')
		{
			char c = (char) read;
			if (!start)
			{
				if (c == ' ')
					start = true;
				continue;
			}

			if (c == ' ')
				break;
			sb.append(c);
		}
		if (start)
			return Integer.parseInt(sb.toString());

		return 0;
	}
}
