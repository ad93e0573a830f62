/*
 * Callback told, per URL, of a miss or a hit with its File.
 */
package com.normevik.searcharound.android.imagecache;

import java.io.File;

public interface WebCallback 
{

	public void onWebMiss(String URL);




	public void onWebHit(String URL, File file);

}
