/*
 * Callback told, per URL, of a cached bitmap or a miss.
 */
package com.normevik.searcharound.android.imagecache;

import android.graphics.Bitmap;

public interface OnCacheResultListener 
{

	public void onCacheHit(String URL, Bitmap icon); 

	public void onCacheMiss(String URL);


}
