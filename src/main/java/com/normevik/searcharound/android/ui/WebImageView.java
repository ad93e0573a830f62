package com.normevik.searcharound.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.normevik.searcharound.android.imagecache.ImageCache;
import com.normevik.searcharound.android.imagecache.OnCacheResultListener;
import com.normevik.searcharound.android.imagecache.WebCallback;

import java.io.File;

/**
 * An ImageView that shows the image of a URL through ImageCache: from its cache file when it has
 * one, else once downloaded.
 */
public class WebImageView extends ImageView
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The URL last given; an image that arrives for an older one is dropped. */
	private String imageUrl;

	public interface WebImageListener
	{
		void imageSet(String url);

		void imageFailed(String url);
	}

	public WebImageView(Context context)
	{
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImageURL(String url, final WebImageListener listener)
	{
		imageUrl = url;
		setImageDrawable(null);
		final ImageCache cache = ImageCache.getInstance(getContext());
		cache.getImage(url, new OnCacheResultListener()
		{
			public void onCacheHit(String URL, Bitmap icon)
			{
				show(URL, icon, listener);
			}

			public void onCacheMiss(String URL)
			{
				cache.download(URL, new WebCallback()
				{
					public void onWebHit(String URL, File file)
					{
						show(URL, BitmapFactory.decodeFile(file.getPath()), listener);
					}

					public void onWebMiss(String URL)
					{
						show(URL, null, listener);
					}
				});
			}
		});
	}

	/** Sets the bitmap on the main thread. */
	private void show(final String url, final Bitmap bitmap, final WebImageListener listener)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (!url.equals(imageUrl))
					return;
				if (bitmap != null)
				{
					setImageBitmap(bitmap);
					listener.imageSet(url);
				}
				else
				{
					listener.imageFailed(url);
				}
			}
		});
	}
}
