// Stand-in for xUtils 2.x (com.lidroid.xutils): shows a local image file in an ImageView. The file is
// decoded off the UI thread, downsampled to the view (or screen) size, and set on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** Images being decoded (the host waits for them as for requests). */
	private static final AtomicInteger PENDING = new AtomicInteger();

	private final Context context;

	public static int getPendingCount() {
		return PENDING.get();
	}

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public <T extends View> void display(final T container, final String uri) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int maxW = container.getWidth() > 0 ? container.getWidth() : dm.widthPixels;
		final int maxH = container.getHeight() > 0 ? container.getHeight() : dm.heightPixels;
		PENDING.incrementAndGet();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only a local file path is decoded, and nothing is cached. xUtils BitmapUtils
					// also downloads http URIs and caches bitmaps in memory and on disk.
					final Bitmap bitmap = decode(uri, maxW, maxH);
					if (bitmap == null) {
						LogUtils.e("BitmapUtils: cannot decode " + uri);
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Views that are not an ImageView get nothing here, while xUtils sets
							// the bitmap as their background.
							if (container instanceof ImageView) {
								((ImageView) container).setImageBitmap(bitmap);
							}
						}
					});
				} finally {
					PENDING.decrementAndGet(); // a post runs when the main looper is idled
				}
			}
		});
	}

	private static Bitmap decode(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
