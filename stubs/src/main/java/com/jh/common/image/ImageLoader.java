package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform SDK's image loader: shows the default picture at once, then the
 * picture from a local file or from its URL (downloaded once into the cache folder).
 */
public class ImageLoader {
	private static final ExecutorService loader = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});
	private final Context context;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ImageLoader getInstance(Context context) {
		return new ImageLoader(context);
	}

	public static void load(Context context, final ImageView view, final String url, int defaultResId,
			final int width, final int height) {
		view.setImageResource(defaultResId);
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final ImageLoader imageLoader = getInstance(context);
		loader.execute(() -> {
			final Bitmap bitmap = imageLoader.bitmap(url, width, height);
			if (bitmap != null) {
				new Handler(Looper.getMainLooper()).post(() -> {
					if (url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** Downloads the picture into the cache, on the caller's thread. */
	public void preLoadImage(String url, int width, int height) {
		file(url);
	}

	private File file(String url) {
		if (!url.startsWith("http")) {
			return new File(url);
		}
		File cached = new File(context.getCacheDir(), "images/" + Integer.toHexString(url.hashCode()));
		if (!cached.exists()) {
			cached.getParentFile().mkdirs();
			try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(cached)) {
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) > 0;) {
					out.write(chunk, 0, n);
				}
			} catch (Exception e) {
				cached.delete();
				return null;
			}
		}
		return cached;
	}

	private Bitmap bitmap(String url, int width, int height) {
		File file = file(url);
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
