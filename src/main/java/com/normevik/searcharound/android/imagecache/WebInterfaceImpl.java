package com.normevik.searcharound.android.imagecache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebInterfaceImpl implements WebInterface 
{

	@Override
	public InputStream execute(final String URL) throws IOException 
	{

		final HttpGet httpRequest = new HttpGet(URL);

		final DefaultHttpClient httpclient = new DefaultHttpClient();

		// A new client is used for each call, and the body is returned whatever the status code.
		final HttpResponse response = httpclient.execute(httpRequest);

		return response.getEntity().getContent();

	}

}
