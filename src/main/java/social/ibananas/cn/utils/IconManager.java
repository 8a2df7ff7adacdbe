/*
 * Stores bitmaps as PNG files in a folder on external storage and reads them back by a name taken
 * from an image URL. Each save and lookup method first calls getPath. getPath checks that external
 * storage is mounted, creates the folder if needed and returns its path. An empty path means
 * storage is unavailable, and the method then writes or finds nothing. setIcon, getIconName and
 * getIcon all turn a URL into the same file name, so getIconName and getIcon find a file that
 * setIcon saved.
 */
package social.ibananas.cn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图标订制工具
 * @category 图标生成与保存
 */
public class IconManager {
	private static IconManager instance = null;
	private String SDIconPath = "xczs/loanding";	// sd卡路径
	private String iconPath = "";	// 图标地址
	
	/**
	 * 单例
	 * @return
	 */
	public static IconManager getInstance() {
		if (instance == null) {
			instance = new IconManager();
		}
		return instance;
	}
	
	/**
	 * 保存图片在SD卡中
	 * 
	 * @param bitName
	 * @param mBitmap
	 * @throws IOException
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		String path = getPath();
		// When storage is not mounted the path is empty, so nothing is written and no exception is
		// raised.
		if (path.trim().length() > 0) {
			File f = new File(path + bitName + ".png");
			// createNewFile returns false without error if the file already exists, and the stream
			// below then overwrites it.
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 保存图片到SD卡中
	 * 
	 * @param bitName
	 *            String 名称
	 * @param mBitmap
	 *            Bitmap 图片
	 * @return String SD卡中图片地址
	 * @throws IOException
	 */
	public String saveMyBitmap1(String bitName, Bitmap mBitmap)
			throws IOException {
	
		String path = getPath();
		if (path.trim().length() > 0) {
			path = path + bitName + ".png";
			File f = new File(path);
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
				path = "";
			}
		}
		// The full file path on success, or an empty string when storage is not mounted or flush
		// or close fails.
		return path;
	}
	
	/**
	 * 将网络图片保存到本地
	 * @param iconUrl 图片地址
	 * @param mBitmap 图片
	 */
	public void setIcon(String iconUrl, Bitmap mBitmap) {
		String iconName = "";
		String iconPath = "";
		if(iconUrl.length() > 0) {
			// Takes the last path segment and cuts it at its first dot, so "img/logo.v2.png" gives
			// "logo". Without a dot, indexOf returns -1 and substring throws. The exception is
			// caught and the whole segment stays the name.
			iconName = iconUrl.substring(iconUrl.lastIndexOf("/")+1);
			try {
				iconName = iconName.substring(0,iconName.indexOf("."));	
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			iconPath = getPath();
			if(iconPath.trim().length() > 0) {
				try {
					// The file has no extension, and it sits at the same iconPath + "/" + name
					// that getIconName and getIcon look up.
					File file = new File(iconPath + "/" + iconName);
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 返回本地图片地址
	 * @param iconUrl 网络图片地址
	 * @return 本地图片地址，不存在时为空
	 */
	public String getIconName(String iconUrl) {
		String name = "";
		String iconPath = "";
		if(iconUrl.length() > 0) {
			name = iconUrl.substring(iconUrl.lastIndexOf("/")+1);
			try {
				name = name.substring(0,name.indexOf("."));	
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			iconPath = getPath();
			if(iconPath.length() > 0) {
				if(fileIsExists(iconPath + "/" + name)) {
					return iconPath + "/" + name;
				} else {
					return "";
				}
			}
		}
		return "";
	}
	 
	/**
	 * 返回图标ICON
	 * @param iconUrl
	 * @return
	 */
	public Bitmap getIcon(String iconUrl) {
		Bitmap bitmap = null;
		String name = "";
		String iconPath = "";
		if(iconUrl.length() > 0) {
			name = iconUrl.substring(iconUrl.lastIndexOf("/")+1);
			try {
				name = name.substring(0,name.indexOf("."));	
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			iconPath = getPath();
			if(iconPath.length() > 0) {
				if(fileIsExists(iconPath + "/" + name)) {
					// decodeFile returns null for content it cannot decode, so getIcon gives null
					// both for a missing file and for an unreadable one.
					bitmap = BitmapFactory.decodeFile(iconPath + "/" + name);
				}
			}
		}
		return bitmap;
	}
	
     /**
      * 判断文件是否存在，存在返回true
      * @param strFile  文件路径
      * @return 是否存在
      */
	private boolean fileIsExists(String strFile) {
		File file = new File(strFile);
		return file.exists();
	}
	
	/**
	 * 返回SD卡路径
	 * @return
	 */
	private String getPath() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			File destDir = new File(sdDir.getAbsolutePath() + "/" + SDIconPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			// Also stores the folder path, or an empty string when storage is not mounted, in the
			// iconPath field. The callers declare locals of the same name and use only the
			// returned value.
			iconPath = sdDir.getAbsolutePath() + "/" + SDIconPath;
		} else {
			iconPath = "";
		}
		return iconPath;
	}
}
