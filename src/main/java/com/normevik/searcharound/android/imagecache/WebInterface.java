/*
 * Fetches a URL's content as an InputStream, or throws IOException.
 */
package com.normevik.searcharound.android.imagecache;

import java.io.IOException;
import java.io.InputStream;

public interface WebInterface
{

	public InputStream execute(String URL) throws IOException;

}
