/*
 * Renders a view into a bitmap through its drawing cache and writes bitmaps as JPEG files under
 * external storage.
 */
package cn.sharesdk.customshare.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class PictrueUtils {

	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/mobiletv/";
	public static String FOLDER = ROOT + "sharepics";

	public static Bitmap convertViewToBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		// 测量View大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 发送位置和尺寸到View及其所有的子View
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		// The bitmap is the view's own drawing cache, not an independent copy.
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	public static String createFile(Bitmap bm, String savePath, String filename) {
		String path = null;
		try {
			File dirFile = new File(savePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			if (filename == null || "".equals(filename.trim())) {
				// A null or blank name becomes "thumb_" plus the current milliseconds plus ".jpg".
				filename = "thumb_" + System.currentTimeMillis() + ".jpg";
			}

			path = savePath + "/" + filename;
			FileOutputStream fos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();

			// The bitmap is recycled after writing, so callers must not draw it again.
			bm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, even after the directory or the file was created.
			path = null;
		}
		return path;
	}

}
