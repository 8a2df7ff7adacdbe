/*
 * Loads bitmaps from app resources, file paths or the network into ImageViews, with a memory cache
 * of soft references keyed by resource id text or by path. Each load method checks the cache
 * first. On a hit it shows the bitmap at once. On a miss it shows a placeholder and starts an
 * AsyncTask on the shared thread pool. The task decodes or downloads in the background and stores
 * the result in the cache. Back on the UI thread it hands the bitmap to setBitmap, which sizes and
 * centers the view. The static decode helpers read the image bounds first and pick a sample size,
 * so large images are decoded smaller.
 */
package social.ibananas.cn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片加载工具集合
 */
public class LoadImageUtils {

	private Context context;

	/**
	 * The runtime may clear soft references under memory pressure. A cleared entry keeps its key
	 * but yields null. The cache methods synchronize on this instance because worker tasks add
	 * entries from background threads.
	 */
	public HashMap<String, SoftReference<Bitmap>> mMemoryCache;

	public LoadImageUtils(Context context) {
		this.context = context;
		mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 将一张图片添加到图片缓存中
	 * @param key 键
	 * @param bitmap 图片信息
	 */
	public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first non-null bitmap stored for a key wins. A later put for that key is ignored
		// unless the earlier reference was cleared.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 从缓存中获取一张图片
	 * @param key 键
	 * @return 图片信息
	 */
	public synchronized Bitmap getBitmapFromMemCache(String key) {

		Bitmap bitmap = null;
		if (mMemoryCache.containsKey(key)) {
			// A key whose soft reference was cleared returns null here, just like a missing key.
			bitmap = mMemoryCache.get(key).get();
		}
		return bitmap;
	}

	/**
	 * 回收图片资源
	 * @param key 键
	 */
	public synchronized void recyleBitmap(String key) {
		Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		// The key is removed even when nothing was recycled, so the next load decodes the image
		// again.
		mMemoryCache.remove(key);
	}

	/**
	 * 加载本地图片
	 * @param resId 资源ID
	 * @param imageView 将要显示图片的视图
	 * @param defaultDrawable 默认背景
	 * @param newWidth 缩放宽度
	 * @param newHeight 缩放高度
	 */
	public void loadBitmap(int resId, ImageView imageView,
			Drawable defaultDrawable, int newWidth, int newHeight) {
		// Resource ids share the cache with paths and are keyed by their decimal text, for example
		// 42 becomes "42".
		String imageKey = String.valueOf(resId);
		Bitmap bitmap = getBitmapFromMemCache(imageKey);

		if (bitmap != null) {

			setBitmap(imageView, bitmap, newWidth, newHeight);
		} else {

			imageView.setImageDrawable(defaultDrawable);
			BitmapWorkerTask bitmapTask = new BitmapWorkerTask(imageView, newWidth, newHeight);
			// The resource id is passed as the task parameter. The task has no path, so
			// doInBackground takes the resource branch.
			bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					resId);
		}
	}

	/**
	 * 加载SD卡图片
	 * @param path 图片路径
	 * @param imageView 将要显示图片的视图
	 * @param defaultDrawable 默认背景
	 * @param newWidth 缩放宽度
	 * @param newHeight 缩放高度
	 */
	public void loadBitmap(String path, ImageView imageView, Drawable defaultDrawable, int newWidth,
			int newHeight) {

		Bitmap bitmap = getBitmapFromMemCache(path);

		if (bitmap != null) {
			setBitmap(imageView, bitmap, newWidth, newHeight);
		} else {
			imageView.setImageDrawable(defaultDrawable);
			// Here the path goes to the constructor and no parameter is passed, which sends
			// doInBackground down the file branch.
			BitmapWorkerTask bitmapTask = new BitmapWorkerTask(imageView, newWidth, newHeight,
					path);
			bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 加载网络图片
	 * @param path 图片路径
	 * @param imageView 将要显示图片的视图
	 * @param defaultId 默认背景
	 * @param newWidth 缩放宽度
	 * @param newHeight 缩放高度
	 */
	public void loadHttpBitmap(String path, ImageView imageView, int defaultId, int newWidth,
			int newHeight) {

		Bitmap bitmap = getBitmapFromMemCache(path);

		if (bitmap != null) {
			setBitmap(imageView, bitmap, newWidth, newHeight);
		} else {
			imageView.setImageResource(defaultId);
			HttpBitmapWorkerTask httpBitmapWorkerTask = new HttpBitmapWorkerTask(imageView,
					newWidth, newHeight, path);
			httpBitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		private ImageView imageView;
		private int newWidth;
		private int newHeight;
		private String path ="";
		
		public BitmapWorkerTask(ImageView imageView, int newWidth, int newHeight) {
			this.imageView = imageView;
			this.newWidth = newWidth;
			this.newHeight = newHeight;
		}
		
		public BitmapWorkerTask(ImageView imageView, int newWidth, int newHeight, String path) {
			this.imageView = imageView;
			this.newWidth = newWidth;
			this.newHeight = newHeight;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			
			Bitmap bitmap ;
			// An empty path selects the resource branch, which decodes params[0] and caches it
			// under its id text. The cache call skips a null bitmap from a failed decode.
			if(TextUtils.isEmpty(path)) {
				bitmap = decodeSampledBitmapFromResource(context
						.getResources(), params[0], newWidth, newHeight);
				addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			}else {
				bitmap = decodeSampledBitmapFromPath(path, newWidth, newHeight);
				addBitmapToMemoryCache(path, bitmap);
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// Runs on the UI thread. A null result leaves the placeholder in place.
				setBitmap(imageView, result, newWidth, newHeight);
			}
		}

	}

	class HttpBitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		private ImageView imageView;
		private int newWidth;
		private int newHeight;
		private String path = "";

		public HttpBitmapWorkerTask(ImageView imageView, int newWidth,
				int newHeight) {
			this.imageView = imageView;
			this.newWidth = newWidth;
			this.newHeight = newHeight;
		}

		public HttpBitmapWorkerTask(ImageView imageView, int newWidth,
				int newHeight, String path) {
			this.imageView = imageView;
			this.newWidth = newWidth;
			this.newHeight = newHeight;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(path)) {
				// A null result is not cached, so the next load for this path tries again.
				bitmap = Utils.downloadPicture(path);
				addBitmapToMemoryCache(path, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				setBitmap(imageView, result, newWidth, newHeight);
			}
		}

	}

	/**
	 * 从新调整尺寸
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float widthScaleValue = (float) newWidth / width;
		float heightScaleValue = (float) newHeight / height;
		// The smaller factor fits the whole image inside the box and keeps its aspect ratio. For
		// example, 400x200 into 100x100 gives factors 0.25 and 0.5, so scale 0.25 and a 100x50
		// result.
		float scale = widthScaleValue < heightScaleValue ? widthScaleValue
				: heightScaleValue;
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * 设置图片到ImageView
	 * @param imageView
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 */
	public static void setBitmap(ImageView imageView, Bitmap bitmap, int newWidth,
			int newHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float widthScaleValue = (float) width / (float) newWidth;
		float heightScaleValue = (float) height / (float) newHeight;

		RelativeLayout.LayoutParams params;
		// The side that exceeds its target by more is set to its target, and the other side
		// follows the aspect ratio with integer division. For example, 400x200 into 100x100 gives
		// ratios 4 and 2, so the params are 100 by 100*200/400 = 50.
		if (widthScaleValue > heightScaleValue) {

			params = new RelativeLayout.LayoutParams(newWidth, newWidth
					* height / width);
		} else {
			params = new RelativeLayout.LayoutParams(newHeight
					* width / height, newHeight);
		}

		// The params are RelativeLayout ones, centered in the parent, and CENTER_CROP fills these
		// bounds.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 从资源文件得到一张缩略图
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		// 拿到图片的宽和高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels, and
		// calculateInSampleSize reads those values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// 设置采样大小
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 解码完整图片
		options.inJustDecodeBounds = false;

		Bitmap resultBitmap = null;
		try {
			resultBitmap = BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return resultBitmap;
	}

	public static Bitmap decodeSampledBitmapFromPath(String path,
			int reqWidth, int reqHeight) {
		Bitmap resultBitmap = null;
		if (!TextUtils.isEmpty(path)) {

			// 拿到图片的宽和高
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// 设置采样大小
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			// 解码完整图片
			options.inJustDecodeBounds = false;

			try {
				resultBitmap = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return resultBitmap;
	}

	/**
	 * 拿到采样大小
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		// 获得图片的原始大小
		int height = options.outHeight;
		int width = options.outWidth;

		// Stays 1 when the image fits both limits. Otherwise it uses the smaller rounded ratio, so
		// neither side falls well below its target. For example, 2000x1000 for 500x500 gives
		// widthRatio 4 and heightRatio 2, so the sample size is 2.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio
					: widthRatio;
		}

		return inSampleSize;
	}
}
