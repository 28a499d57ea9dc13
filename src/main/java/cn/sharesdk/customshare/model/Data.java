/*
 * Holds a temporary image folder path under external storage, resolved once at class load.
 */
package cn.sharesdk.customshare.model;

import android.os.Environment;

public class Data {

	public static final String DEFAULT_TEMPIMAGE_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/temp";
}
