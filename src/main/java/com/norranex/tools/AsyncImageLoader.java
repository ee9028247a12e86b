/*
 * Loads pictures from their URLs off the main thread and keeps them in an in-memory map keyed by
 * URL. Each finished load is reported on the main thread through ImageCallback.
 */
package com.norranex.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Shared by the calling thread and every worker, so each access locks the map itself; entries
	 * are only added, never removed.
	 */
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** The context is not kept: the pictures come from their addresses. */
	public AsyncImageLoader(Context context) {
	}

	/**
	 * The cached drawable of imageUrl, or null: then a worker thread loads it, caches it and
	 * hands it to callback on the main thread (nothing is called back when it cannot be loaded).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			Drawable cached = imageCache.get(imageUrl);
			if (cached != null) {
				return cached;
			}
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed load caches nothing, so the next call for the URL tries again.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, drawable);
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/** The drawable at url, null when it cannot be had. */
	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(is, "src");
			is.close();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
