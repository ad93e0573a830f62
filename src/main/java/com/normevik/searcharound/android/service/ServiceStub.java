package com.normevik.searcharound.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Every places request goes through here. When the default SharedPreferences hold
 * "placesServer" (such as http://127.0.0.1:8099), the Google origin of the URL is swapped for it.
 */
public class ServiceStub {
	public static final String PLACES_SERVER_KEY = "placesServer";
	private static final String GOOGLE_ORIGIN = "https://maps.googleapis.com";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private Context context;

	public ServiceStub(Context context) {
		this.context = context;
	}

	/**
	 * Returns the body of the reply. A connect timeout throws ConnectTimeoutException, an unknown
	 * host UnknownHostException, and a task cancelled meanwhile InterruptedException.
	 */
	public String doHttpGetRequest(String url, AsyncTask<Object, Object, Object> asyncTask) throws Exception {
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString(PLACES_SERVER_KEY, null);
		if (server != null && url.startsWith(GOOGLE_ORIGIN))
			url = server + url.substring(GOOGLE_ORIGIN.length());

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MS);
		DefaultHttpClient client = new DefaultHttpClient(params);
		String body;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (asyncTask != null && asyncTask.isCancelled())
			throw new InterruptedException("Request cancelled: " + url);
		return body;
	}
}
