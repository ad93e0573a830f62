package com.normevik.searcharound.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps downloaded images in the app's cache folder, one file per URL named by its SHA-1.
 * Misses are downloaded on a small pool whose queue is a StackBlockingDeque; a URL already being
 * downloaded is not fetched a second time.
 */
public class ImageCache
{
	private static ImageCache instance;

	private final File cacheDir;
	private final WebInterface webInterface = new WebInterfaceImpl();
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new StackBlockingDeque());
	/** The callbacks waiting for each URL that is being downloaded. */
	private final Map<String, List<WebCallback>> pending = new HashMap<String, List<WebCallback>>();

	public static synchronized ImageCache getInstance(Context context)
	{
		if (instance == null)
			instance = new ImageCache(context.getApplicationContext());
		return instance;
	}

	private ImageCache(Context context)
	{
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getCacheFile(String url)
	{
		return new File(cacheDir, Utils.sha1(url));
	}

	/**
	 * Answers at once on the calling thread: a hit with the cached bitmap, or a miss.
	 */
	public void getImage(String url, OnCacheResultListener listener)
	{
		File file = getCacheFile(url);
		Bitmap icon = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (icon != null)
			listener.onCacheHit(url, icon);
		else
			listener.onCacheMiss(url);
	}

	/**
	 * Downloads the URL into its cache file on the pool; the callback is called there.
	 */
	public void download(final String url, WebCallback callback)
	{
		synchronized (pending)
		{
			List<WebCallback> waiting = pending.get(url);
			if (waiting != null)
			{
				waiting.add(callback);
				return;
			}
			waiting = new ArrayList<WebCallback>();
			waiting.add(callback);
			pending.put(url, waiting);
		}
		executor.execute(new Runnable()
		{
			public void run()
			{
				File file = fetch(url);
				List<WebCallback> waiting;
				synchronized (pending)
				{
					waiting = pending.remove(url);
				}
				for (WebCallback callback : waiting)
				{
					if (file != null)
						callback.onWebHit(url, file);
					else
						callback.onWebMiss(url);
				}
			}
		});
	}

	/** Writes the body to a part file first, so a broken download never stands as a hit. */
	private File fetch(String url)
	{
		File file = getCacheFile(url);
		File part = new File(file.getPath() + ".part");
		try
		{
			InputStream in = webInterface.execute(url);
			OutputStream out = new FileOutputStream(part);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			}
			finally
			{
				out.close();
				in.close();
			}
			if (part.renameTo(file))
				return file;
		}
		catch (Exception e)
		{
			Utils.log("Download failed: " + url, e);
		}
		part.delete();
		return null;
	}
}
