/*
 * Performs an HTTP GET for a URL with Apache HttpClient and returns the response body as a stream,
 * turning any other outcome into an IOException.
 */
package com.normevik.searcharound.android.imagecache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebInterfaceImpl implements WebInterface 
{

	@Override
	public InputStream execute(final String URL) throws IOException 
	{

		final HttpGet httpRequest = new HttpGet(URL);

		final DefaultHttpClient httpclient = new DefaultHttpClient();

		// A new client is used for each call. Only a 200 reply's body is returned.
		final HttpResponse response = httpclient.execute(httpRequest);
		// The exception text is the URL followed by the status line, for example ": HTTP/1.1 404
		// Not Found".
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null)
			throw new IOException(URL + ": " + response.getStatusLine());

		return response.getEntity().getContent();

	}

}
