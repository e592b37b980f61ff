package com.torsazo.wenwen.core.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.util.CacheUtil;
import com.torsazo.wenwen.core.util.FileKeyUtil;
import com.torsazo.wenwen.ui.widget.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Manage the image in memory and sdcard
 */
public class ImageManager {
	private static final String TAG = "ImageManager";

	private static ImageManager imageManager;

	/**
	 * images display in memory
	 */
	private ImageHashMap imageHashMap = new ImageHashMap();
	/**
	 * put image refrence to image load because it maybe need some time to get
	 * image or display image, so need put <imageView, imageUrl> to imageLoader
	 * to display image
	 */
	private ImageLoader imageLoader = new ImageLoader();

	/**
	 * the dir where save image
	 */
	private File cacheDir;

	private static final int DEFAULT_TIMEOUT = 5;
	public final static int FIT_TO_SCREEN = 1;

	public ImageManager(Context context) {
		// Runs the loader just below normal priority so it yields to the UI thread. Starting it
		// here makes queued refs served right away.
		imageLoader.setPriority(Thread.NORM_PRIORITY - 1);
		imageLoader.start();

		// Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "wenwen/image");
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			boolean dirCreated = cacheDir.mkdirs();
			LogUtil.i(TAG, "cache dir create: " + dirCreated);
		}
	}

	public static synchronized void initializeInstance(Context context) {
		if (imageManager == null) {
			LogUtil.i(TAG, "initialize image manager");
			imageManager = new ImageManager(context);
		}
	}

	public static synchronized void destoryInstance() {
		LogUtil.i(TAG, "destory image manager");
		if (imageManager != null) {
			// Stops the loader first, then recycles bitmaps that no activity refers to.
			imageManager.imageLoader.stopRun();
			imageManager.imageHashMap.clearUnusingBitmaps();
			imageManager = null;
		}
	}

	public static ImageManager getInstance() {
		if (imageManager == null)
			initializeInstance(WenwenApplication.AppContext);
		return imageManager;
	}

	/**
	 * displayImage
	 * 
	 * @param md5
	 * @param activity
	 * @param imageView
	 */
	public void displayImage(String md5, Activity activity, ImageView imageView) {
		displayImage(md5, activity, imageView, 0);
	}

	/**
	 * displayImage
	 * 
	 * @param md5
	 * @param activity
	 * @param imageView
	 * @param fitStyle
	 */
	public void displayImage(String md5, Activity activity,
			ImageView imageView, int fitStyle) {
		// The activity is registered before lookup so the entry exists and loadBitmapAsync sees at
		// least one referrer.
		imageHashMap.addRef(md5, activity.getLocalClassName());

		ImageManager.BitmapInc bitmapInc = imageHashMap.get(md5);
		if (bitmapInc != null && bitmapInc.bitmap != null
				&& !bitmapInc.bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmapInc.bitmap);
			// With FIT_TO_SCREEN the view must be a ZoomImageView or the cast throws.
			if (fitStyle == FIT_TO_SCREEN) {
				ZoomImageView zoomImageView = (ZoomImageView) imageView;
				zoomImageView.setLoadingFinished();
				zoomImageView.initZoomImageParams(bitmapInc.bitmap);
			}
		} else {
			// This ref carries fitStyle, so a bitmap that arrives through the loader takes the
			// matching path in BitmapDisplayer.
			ImageRef imageRef = new ImageRef(md5, imageView, fitStyle);
			imageLoader.addImageRef(imageRef);
			// The placeholder stays until BitmapDisplayer posts the loaded bitmap.
			imageView.setImageResource(R.drawable.default_img);
		}
	}

	/**
	 * clear all cache in sdcard
	 */
	public void clearAllCache() {
		CacheUtil.clearAllCache(cacheDir);
	}

	/**
	 * get all cache size
	 * 
	 * @return
	 */
	public long getCacheSize() {
		return CacheUtil.getAllCacheSize(cacheDir);
	}

	/**
	 * get a bitmap by url
	 * 
	 * @param url
	 * @return
	 */
	public BitmapInc get(String url) {
		return imageHashMap.get(url);
	}

	/**
	 * loadBitmap which will not smart cache
	 * 
	 * @param url
	 */
	public Bitmap loadBitmap(final String url) {

		// The disk cache file is named by the md5 of the URL. An existing file is decoded without
		// touching the network.
		String filename = FileKeyUtil.md5(url);
		final File file = new File(cacheDir, filename);

		// from file
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			return bitmap;
		} else {
			// from network check the network
			if (!NetworkManager.getInstance().isNetworkConnected()) {
				return null;
			}

			// set timeout to the task
			Bitmap bitmap = null;
			// A fresh single-thread executor per call lets the wait be bounded by DEFAULT_TIMEOUT
			// (5 s). shutdown does not stop a download that is still running; its result is just
			// not used.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			FutureTask<Bitmap> futuretask = new FutureTask<Bitmap>(

			new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					return loadBitmapFromWeb(url);

				}
			});

			executor.execute(futuretask);

			try {
				bitmap = futuretask.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
				// save to files: written aside, then renamed, so another load that finds the
				// file (the big-picture screen's save) never reads it half written
				File part = new File(cacheDir, filename + ".part");
				if (bitmap != null && part.createNewFile()) {
					writeFile(bitmap, part);
					part.renameTo(file);
				}
			} catch (Exception e) {
				// Timeout, interruption and I/O errors all end in a null bitmap.
				LogUtil.w(TAG, e.getMessage() + url, e);
				bitmap = null;
			} finally {
				executor.shutdown();
			}

			return bitmap;
		}
	}

	/**
	 * load bitmap from web
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private Bitmap loadBitmapFromWeb(String url) throws IOException {

		Bitmap bitmap;

		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		// Buffers the whole body in memory before decoding. decodeStream returns null for data it
		// cannot decode.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
				response.getEntity());
		InputStream instream = bufHttpEntity.getContent();
		bitmap = BitmapFactory.decodeStream(instream);

		return bitmap;
	}

	/**
	 * save the image pic to sdcard
	 * 
	 * @param bitmap
	 * @param filename
	 */
	public void savePic(Bitmap bitmap, String filename) {
		File file = new File(cacheDir, filename);
		// An existing file is deleted first, so the new bitmap replaces it.
		if (file.exists()) {
			file.delete();
		}
		writeFile(bitmap, new File(cacheDir, filename));
	}

	/**
	 * get the save pic from sdcard
	 * 
	 * @param fileName
	 * @return
	 */
	public File getSavedPic(String fileName) {
		// The File is returned whether or not it exists.
		File f = new File(cacheDir, fileName);

		return f;
	}

	/**
	 * write the bitmap to the file as PNG
	 * 
	 * @param bitmap
	 * @param f
	 */
	private void writeFile(Bitmap bitmap, File f) {
		FileOutputStream out = null;

		try {
			LogUtil.d(TAG, "save image: " + f.getPath());
			out = new FileOutputStream(f);
			// Writes PNG, which is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * loadBitmap by url and referrer
	 * 
	 * @param url
	 * @param referrer
	 * @return bitmap
	 */
	public Bitmap loadBitmap(final String url, final String referrer) {

		// The file name depends on the URL only, so the same file serves every referrer.
		String filename = FileKeyUtil.md5(url);
		final File file = new File(cacheDir, filename);

		// from file
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			return bitmap;
		} else {
			// from network check the network
			if (!NetworkManager.getInstance().isNetworkConnected()) {
				return null;
			}

			// set timeout to the task
			Bitmap bitmap = null;
			ExecutorService executor = Executors.newSingleThreadExecutor();
			FutureTask<Bitmap> futuretask = new FutureTask<Bitmap>(

			new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					return loadBitmapFromWeb(url, referrer);
				}
			});

			executor.execute(futuretask);

			try {
				bitmap = futuretask.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
				// save to files: written aside, then renamed, so another load that finds the
				// file (the big-picture screen's save) never reads it half written
				File part = new File(cacheDir, filename + ".part");
				if (part.createNewFile()) {
					writeFile(bitmap, part);
					part.renameTo(file);
				}
			} catch (Exception e) {
				LogUtil.w(TAG, e.getMessage() + url, e);
				bitmap = null;
			} finally {
				executor.shutdown();
			}

			return bitmap;
		}
	}

	/**
	 * loadBitmap from Web with referrer
	 * 
	 * @param url
	 * @param referrer
	 * @return
	 * @throws IOException
	 */
	private Bitmap loadBitmapFromWeb(String url, String referrer)
			throws IOException {

		Bitmap bitmap;

		LogUtil.i(TAG, "FutureTask fromweb");

		HttpGet request = new HttpGet(url);
		// The referer header is sent only for a non-empty referrer.
		if (StringUtil.notNullOrEmpty(referrer)) {
			request.setHeader("referer", referrer);
		}
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
				response.getEntity());
		InputStream instream = bufHttpEntity.getContent();
		bitmap = BitmapFactory.decodeStream(instream);

		return bitmap;
	}

	/**
	 * if bitmap exist in sdcard
	 * 
	 * @param url
	 *            whose md5 is looked up in the cache folder(sdcard)
	 * @return
	 */
	public boolean isBitmapExist(String url) {
		String filename = FileKeyUtil.md5(url);
		final File file = new File(cacheDir, filename);

		return file.exists();
	}

	/**
	 * Whether the smartcache already has the path
	 * 
	 * @param url
	 * @return
	 */
	public boolean hasBitmapFromSmartCache(String url) {
		// This key scheme differs from the md5 file names written by loadBitmap, so those files
		// are found by isBitmapExist, not here.
		String filePath = getFilePath(url);

		File file = new File(filePath);

		return file.exists();
	}

	private String getFilePath(String url) {
		return cacheDir.getAbsolutePath() + "/" + getCacheKey(url);
	}

	private String getCacheKey(String url) {
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		}

		return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * Imageview with url
	 */
	public class ImageRef {
		public ImageView imageView;
		public String url;
		public int fitStyle;

		public ImageRef(String url, ImageView imageView) {
			this(url, imageView, 0);
		}

		public ImageRef(String url, ImageView imageView, int fitStyle) {
			this.url = url;
			this.imageView = imageView;
			this.fitStyle = fitStyle;
		}
	}

	/**
	 * image loader which lauch a asyntask to get image or get image from cache,
	 * finally will refresh the UI thread to show the image
	 */
	public class ImageLoader extends Thread {
		private List<ImageRef> imageRefList = new ArrayList<ImageRef>();
		private boolean isStop = false;

		@Override
		public void run() {
			LogUtil.d(TAG, "start to run Image Loader");
			while (true) {
				synchronized (imageRefList) {
					// Waits only while the queue is empty and no stop has been requested. stopRun
					// and addImageRef wake it.
					if (!isStop && imageRefList.isEmpty()) {
						try {
							imageRefList.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				// Checked after waking so that stopRun ends the thread.
				if (isStop)
					return;
				// Refs are taken oldest first.
				ImageRef imageRef;
				synchronized (imageRefList) {
					if (imageRefList.isEmpty())
						continue;
					imageRef = imageRefList.remove(0);
				}
				if (imageRef != null) {
					LogUtil.i(TAG, "pop a image ref: url=" + imageRef.url);
					// These strings match the method names imageCallback and loadBitmapAsync in
					// this class. Keep them in step when renaming.
					Callback call = new Callback(this, "imageCallback");
					TaskManager.getInstance().startAsynTask("load_image", false,
							call, this, "loadBitmapAsync", imageRef);

				} else {
					LogUtil.e(TAG, "imageRef is null");
				}
			}

		}

		/**
		 * imageCallback method
		 * 
		 * @param callbackResult
		 */
		public void imageCallback(CallbackResult callbackResult) {
			LogUtil.d(TAG, "call back result status:"
					+ callbackResult.getStatus());
		}

		/**
		 * load bitmap from callback
		 * 
		 * @param imageRef
		 * @return
		 */
		public String loadBitmapAsync(final ImageRef imageRef) {
			Bitmap bitmap = loadBitmap(imageRef.url);
			LogUtil.d(TAG, "load image: " + imageRef.url + " status:"
					+ (bitmap != null));
			if (bitmap != null) {
				BitmapInc bitmapInc = imageHashMap.get(imageRef.url);
				ImageViewInfo imageViewInfo = (ImageViewInfo) imageRef.imageView
						.getTag();
				// if tag has been changed, will not update imageview.
				if (bitmapInc != null
						&& bitmapInc.arRefActivities.size() > 0
						&& imageViewInfo != null
						&& imageViewInfo.url != null
						&& imageViewInfo.url.equals(imageRef.url)) {
					BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(
							bitmap, imageRef.imageView, imageRef.fitStyle,
							imageRef.url);
					// The view's context must be an Activity to post to the UI thread.
					Activity activity = (Activity) imageRef.imageView
							.getContext();
					activity.runOnUiThread(bitmapDisplayer);
				} else {
					bitmap.recycle();
				}
			}
			return "execute";

		}

		/**
		 * stop run
		 */
		public void stopRun() {
			// The flag is set before notify so the woken thread sees it and returns.
			isStop = true;
			synchronized (imageRefList) {
				imageRefList.notify();
			}
		}

		/**
		 * add imageRef
		 * 
		 * @param imageRef
		 */
		public void addImageRef(ImageRef imageRef) {
			synchronized (imageRefList) {
				imageRefList.add(imageRef);
				// Wakes the loader if it is waiting on an empty queue.
				imageRefList.notify();
			}
		}

	}

	public class BitmapInc {
		public Bitmap bitmap;
		/**
		 * Names of activities showing this image. The bitmap stays null until first displayed.
		 */
		public List<String> arRefActivities;

		public BitmapInc() {
			arRefActivities = new LinkedList<String>();
		}
	}

	/**
	 * Imageview with url use as a cache
	 */
	public class ImageHashMap {
		/**
		 * Keys are held weakly, so the garbage collector can drop an entry once its URL string is
		 * no longer referenced. All access locks on map.
		 */
		private WeakHashMap<String, BitmapInc> map;

		public ImageHashMap() {
			map = new WeakHashMap<String, BitmapInc>();
		}

		public void clearUnusingBitmaps() {
			synchronized (map) {
				List<String> lstRemoveKeys = new LinkedList<String>();

				for (Map.Entry<String, BitmapInc> entry : map.entrySet()) {
					BitmapInc inc = entry.getValue();
					// Only entries with no referrers and a live bitmap are recycled and removed.
					// Entries whose bitmap is null stay.
					if (inc.arRefActivities.size() == 0) {
						if (inc.bitmap != null && !inc.bitmap.isRecycled()) {
							inc.bitmap.recycle();
							lstRemoveKeys.add(entry.getKey());
						}
					}
				}

				// Keys are removed after the loop so the entry set is not changed while it is
				// being iterated.
				for (String strKey : lstRemoveKeys) {
					map.remove(strKey);
				}

				lstRemoveKeys.clear();
			}
		}

		public BitmapInc get(String strUrl) {
			synchronized (map) {
				return (BitmapInc) map.get(strUrl);
			}
		}

		public void addRef(String strUrl, String activityName) {
			synchronized (map) {
				BitmapInc inc = map.get(strUrl);
				if (inc == null) {
					inc = new BitmapInc();
					map.put(strUrl, inc);
				}

				// Each activity name is kept once.
				if (!inc.arRefActivities.contains(activityName)) {
					inc.arRefActivities.add(activityName);
				}
			}
		}

		public void put(String strUrl, Bitmap bitmap) {
			synchronized (map) {
				BitmapInc inc = map.get(strUrl);
				if (inc == null) {
					inc = new BitmapInc();
					map.put(strUrl, inc);
				}

				inc.bitmap = bitmap;
			}
		}

		public void remove(String strUrl, String activityName,
				boolean removeFromHashMap) {
			synchronized (map) {
				BitmapInc inc = map.get(strUrl);
				if (inc != null) {
					inc.arRefActivities.remove(activityName);
					// Removes the entry only when asked and no referrer is left. An entry with a
					// null or recycled bitmap stays in the map.
					if (inc.arRefActivities.size() == 0 && removeFromHashMap) {
						if (inc.bitmap != null && !inc.bitmap.isRecycled()) {
							inc.bitmap.recycle();
							map.remove(strUrl);
						}
					}
				}
			}
		}
	}

	/**
	 * Display Bitmap
	 */
	public class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private ImageView imageView;
		private int fitStyle;
		private String picUrl;

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView,
				int fitStyle, String picUrl) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.fitStyle = fitStyle;
			this.picUrl = picUrl;
		}

		@Override
		public void run() {

			// Skipped if the bitmap was recycled before this ran on the UI thread.
			if (bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				if (fitStyle == FIT_TO_SCREEN) {
					ZoomImageView zoomImageView = (ZoomImageView) imageView;
					zoomImageView.setLoadingFinished();
					zoomImageView.initZoomImageParams(bitmap);
				}

				imageView.invalidate();
				// Stored after display so later displayImage calls are served from memory.
				imageHashMap.put(picUrl, bitmap);
			}
		}
	}

}
