/*
 * Loads images by URL into ImageViews, trying a memory cache, then a file cache, then an HTTP
 * download. display shows a cached bitmap at once, or shows the placeholder and pushes a request
 * onto a shared stack. One background PhotosLoader thread pops the newest request, decodes it,
 * caches it and posts a BitmapDisplayer to the view's Activity. pendingViews keeps the latest URL
 * asked for each view, so a result is shown only if the view still wants it. getSharePath reuses
 * the same loading to write a PNG for sharing, with a bundled default picture as fallback.
 */
package com.torvenia.mobiletv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.customshare.util.FileCache;
import cn.sharesdk.customshare.util.ImageUtils;
import cn.sharesdk.customshare.util.MemoryCache;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoader {
	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	public int placeholderResId;
	PhotosQueue photosQueue = new PhotosQueue(this);
	/**
	 * Volatile because after an idle wait the worker replaces itself with a fresh, unstarted
	 * thread, while queueLoad reads this field on the caller's thread to decide whether to start
	 * it.
	 */
	volatile PhotosLoader photosLoader = new PhotosLoader(this);
	public int targetSize = 60; // 缩略图大小
	int scaleMode;
	private TextView loadingView;
	boolean roundCornerPending;
	int cornerRadius; // 圆角值
	Context context;
	Handler handler; // 从后台弹回UI线程时用
	private ListView listView;
	String currentUrl; // 直接从ListView获取ImageView, 则需提供其URL
	/**
	 * Maps each view to the last URL requested for it; the weak keys let discarded views drop out,
	 * and the worker checks this map so a reused view is not given an older image.
	 */
	Map<ImageView, String> pendingViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	int sizeLimit = 150 * MyApplication.screenWidth; // 限制大小

	public ImageLoader(Context context) {
		this.context = context;
		photosLoader.setPriority(Thread.NORM_PRIORITY - 1);
		fileCache = new FileCache(context);
	}

	public ImageLoader(Context context, boolean decodeBySizeLimit) {
		this(context);
		this.decodeBySizeLimit = decodeBySizeLimit;
	}

	private boolean decodeBySizeLimit;

	public void display(String url, Activity activity, ImageView imageView,
			Handler handler) {
		if (url != null) {
			// handler and currentUrl belong to the whole loader, so each call replaces the values
			// left by the previous one.
			this.currentUrl = url;
			this.handler = handler;
			pendingViews.put(imageView, url);
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null)
				showBitmap(imageView, bitmap);
			else {
				queueLoad(url, activity, imageView);
				imageView.setImageResource(placeholderResId);
			}
		} else {
			// Without a URL nothing is queued, but the handler still gets its message, as it would
			// for a finished load.
			imageView.setImageResource(placeholderResId);
			if (handler != null)
				handler.sendEmptyMessage(0);
		}
	}

	public void display(String url, Activity activity, ImageView imageView) {
		// -1 makes decodeDownsampled use an inSampleSize of 1, so images from this overload decode
		// at full size.
		this.scaleMode = -1;
		display(url, activity, imageView, null);
	}

	/**
	 * Task for the queue
	 */
	static class PhotoToLoad {
		public String url;
		public ImageView view;
		final ImageLoader loader;

		public PhotoToLoad(ImageLoader loader, String u, ImageView i) {
			this.loader = loader;
			url = u;
			view = i;
		}
	}

	static class PhotosQueue {
		Stack<PhotoToLoad> stack;
		final ImageLoader loader;

		PhotosQueue(ImageLoader loader) {
			this.loader = loader;
			stack = new Stack<PhotoToLoad>();
		}

		/**
		 * Removes every queued request for this view; the index advances only when nothing was
		 * removed at it, because a removal shifts the later entries down.
		 */
		public void cancelRequest(ImageView imageView) {
			int j = 0;
			while (j < stack.size()) {
				try {
					if (j < stack.size() && stack.get(j).view == imageView) {
						stack.remove(j);
						continue;
					}
					j++;
				} catch (Exception e) {
				}
			}
		}
	}

	private void queueLoad(String url, Activity parent, ImageView imageView) {
		// Earlier requests for this view are dropped, so only its newest URL is fetched.
		photosQueue.cancelRequest(imageView);
		PhotoToLoad p = new PhotoToLoad(this, url, imageView);
		synchronized (photosQueue.stack) {
			photosQueue.stack.push(p);
			photosQueue.stack.notifyAll();
		}
		// A thread can be started only while in state NEW; the idle exit in run puts such a thread
		// into this field.
		if (photosLoader.getState() == Thread.State.NEW) {
			photosLoader.start();
		}
	}

	/**
	 * Tries the cached file first; a missing or undecodable file gives null, which triggers a
	 * download into that same file, decoded afterwards with the same decoder.
	 */
	private Bitmap loadBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap b = !decodeBySizeLimit?decodeDownsampled(f):decodeFile(f);
		if (b != null)
			return b;
		// Download?
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			copyStream(is, os);
			os.close();
			return !decodeBySizeLimit?decodeDownsampled(f):decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A download cut short leaves no part of the picture in the cache.
			f.delete();
			return null;
		}
	}

	public ImageLoader setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
		return this;
	}

	/**
	 * 依据限制大小（与手机有关）解析
	 */
	private Bitmap decodeFile(File file) {
		// The first decode runs with the options from getOptions and its result is discarded;
		// resetOptions then adjusts those options against sizeLimit for the decode that is
		// returned.
		try {
			BitmapFactory.Options opts = ImageUtils.getOptions();
			BitmapFactory
					.decodeStream(new FileInputStream(file), null, opts);
			ImageUtils.resetOptions(opts, sizeLimit);
			return BitmapFactory.decodeStream(new FileInputStream(
					file), null, opts);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; any failure is rethrown as
	 * IllegalStateException, which loadBitmap's catch turns into a null result.
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * @return 分享图片的路径
	 */
	public String getSharePath(Context context, String sharePath,
			String imgUrl, int defResid, boolean forceDelete) {

		// The file name keeps the leading slash, so a URL ending in /a.jpg checks sharePath + "/"
		// + "/a.jpg", the same path saveBitmap writes below; an existing file is returned unless
		// forceDelete removes it for a fresh fetch.
		if (imgUrl != null && -1 != imgUrl.lastIndexOf("/")) {
			String filename = imgUrl.substring(imgUrl.lastIndexOf("/"));

			File check = new File(sharePath + "/" + filename);
			if (check.exists()) {
				if (!forceDelete)
					return sharePath + "/" + filename;
				else
					check.delete();
			}
		}

		if (imgUrl == null) {
			return getDefaultSharePath(sharePath, defResid);
		}

		Bitmap bitmap = loadBitmap(imgUrl);
		
		return bitmap == null ? getDefaultSharePath(sharePath,
				defResid) : saveBitmap(bitmap, sharePath,
				imgUrl.substring(imgUrl.lastIndexOf("/")));
	}

	/**
	 * An existing share.png is reused; otherwise the given resource, or skyvideo_default when
	 * defaultResid is 0, is decoded and written there.
	 */
	private String getDefaultSharePath(String sharePath, int defaultResid) {
		if (new File(sharePath + "/" + "share.png").exists())
			return sharePath + "/" + "share.png";

		return saveBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResid==0?R.drawable.skyvideo_default:defaultResid), sharePath,
				"share.png");
	}

	/**
	 * Creates only the last folder level, and returns the target path even when opening the file
	 * failed.
	 */
	public static String saveBitmap(Bitmap bitmap, String sharePath,
			String filename) {
		try {
			File filepath = new File(sharePath);
			if (!filepath.exists())
				filepath.mkdir();
			FileOutputStream fos = new FileOutputStream(sharePath + "/"
					+ filename);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return sharePath + "/" + filename;
	}

	/** 避免太大或OOM */
	private Bitmap decodeDownsampled(File file) {
		try {
			// Halves both sides while each half stays at least targetSize. Example: with
			// targetSize 60, a 400x300 image goes to 200x150 (2), then 100x75 (4), then stops
			// because 50 < 60.
			int scaleSize = 1, bitmapWidth, bitmapHeight;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null,
					bitmapOptions);
			bitmapWidth = bitmapOptions.outWidth;
			bitmapHeight = bitmapOptions.outHeight;
			while ((bitmapWidth / 2) >= targetSize && bitmapHeight / 2 >= targetSize) {
				bitmapWidth /= 2;
				bitmapHeight /= 2;
				scaleSize *= 2;
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = scaleMode == -1 ? 1 : scaleSize;
			return BitmapFactory.decodeStream(new FileInputStream(file), null,
					decodeOptions);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	static class PhotosLoader extends Thread {
		static final long IDLE_MILLIS = 30 * 1000;
		final ImageLoader loader;

		PhotosLoader(ImageLoader loader) {
			this.loader = loader;
		}

		@Override
		public void run() {
			try {
				while (true) {
					if (loader.photosQueue.stack.size() == 0) {
						synchronized (loader.photosQueue.stack) {
							loader.photosQueue.stack.wait(IDLE_MILLIS);
							// Idle that long, the thread ends and leaves a new loader for the
							// next request to start, so an unused loader keeps no thread.
							if (loader.photosQueue.stack.size() == 0) {
								loader.photosLoader = new PhotosLoader(loader);
								loader.photosLoader.setPriority(Thread.NORM_PRIORITY - 1);
								return;
							}
						}
					}
					// The request is popped under the lock, but the download and decode run
					// outside it, so display can keep queueing in the meantime.
					if (loader.photosQueue.stack.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (loader.photosQueue.stack) {
							// A request cancelled since the check above may have emptied it.
							if (loader.photosQueue.stack.isEmpty()) {
								continue;
							}
							photoToLoad = loader.photosQueue.stack.pop();
						}
						Bitmap bmp = loader.loadBitmap(photoToLoad.url);
						loader.memoryCache.put(photoToLoad.url, bmp);
						String tag = loader.pendingViews
								.get(photoToLoad.view);
						// A view whose latest URL has changed is skipped, although the bitmap was
						// still cached above.
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(
									loader, bmp, photoToLoad.view);
							Activity activity = (Activity) (photoToLoad.view
									.getContext());
							activity.runOnUiThread(bmpDisplayer);
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap) {
		if (listView != null) {
			// With a ListView set, the target is found by the tag currentUrl, the last URL passed
			// to display, and not by the view passed in.
			ImageView imageView2 = (ImageView) listView.findViewWithTag(currentUrl);
			if (imageView2 != null)
				imageView2.setImageBitmap(bitmap);
		}else
			if (roundCornerPending || cornerRadius > 0) {
				imageView
						.setImageBitmap(ImageUtils.createRoundCorner(bitmap, 16));
				roundCornerPending = false;
			} else
				imageView.setImageBitmap(bitmap);
		
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (handler != null)
			handler.sendEmptyMessage(0);
	}

	static class BitmapDisplayer implements Runnable {
		final ImageLoader loader;
		Bitmap bitmap;
		ImageView view;

		public BitmapDisplayer(ImageLoader loader, Bitmap b, ImageView i) {
			this.loader = loader;
			this.bitmap = b;
			this.view = i;
		}

		@Override
		public void run() {
			if (bitmap != null)
				loader.showBitmap(view, bitmap);
			// For a null bitmap showBitmap is skipped, so this message is the handler's only
			// notice that the load ended.
			if (loader.handler != null)
				loader.handler.sendEmptyMessage(0);
		}
	}
}
