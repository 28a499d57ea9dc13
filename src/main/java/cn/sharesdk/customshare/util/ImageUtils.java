/*
 * Helpers for decoding scaled bitmaps, masking rounded corners, and copying image streams into
 * timestamped files. Scaled decoding is a two-pass sequence. First, getOptions returns options
 * that read only the bounds, and the caller decodes with them to fill outWidth and outHeight. Then
 * resetOptions derives inSampleSize from those bounds and switches to a full RGB_565 decode.
 * cache2LocalFile relies on CopyStream for the byte transfer.
 */
package cn.sharesdk.customshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Rounds the raw factor from computeInitialSampleSize. Up to 8 it becomes the next power of
     * two, so 3 becomes 4 and 5 becomes 8. Above 8 it becomes the next multiple of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        } else {
            // For example, a raw factor of 10 gives (10+7)/8*8 = 16.
            return (initialSize + 7) / 8 * 8;
        }
    }

    /**
     * Reads outWidth and outHeight, so a bounds-only decode must already have run on these
     * options. A value of -1 disables the matching limit.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final double w = options.outWidth;
        final double h = options.outHeight;
        // reqHeight acts as a target total pixel count, not a height. For a 2000x1000 image and
        // reqHeight 20000, the factor is ceil(sqrt(2000000/20000)) = 10.
        final int lowerBound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
        // reqWidth acts as a maximum side length, tested against both dimensions; the smaller
        // quotient wins.
        final int upperBound = (reqWidth == -1) ? 128 : (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
        // If the side limit would allow less shrinking than the pixel-count limit needs, the
        // pixel-count factor wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((reqHeight == -1) && (reqWidth == -1)) {
            return 1;
        } else if (reqWidth == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Draws a rounded rect as a mask on a transparent bitmap, then composites the bitmap onto it.
     */
    public static Bitmap createRoundCorner(Bitmap bitmap, int r){
    	// ARGB_8888 is used so that the corners outside the rounded rect can stay fully
    	// transparent; the output has the same size as the input.
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundCorner=r;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// Only the alpha of this shape matters; r is used as both the x and y corner radius.
		canvas.drawRoundRect(rectF, roundCorner, roundCorner, paint);
		// SRC_IN keeps source pixels only where the rounded rect already drew, which cuts the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
    }
    
    
    public static BitmapFactory.Options getOptions(){
    	BitmapFactory.Options options = new BitmapFactory.Options();  
    	options.inJustDecodeBounds = true;
    	return options;
    }
    
    /**
     * Passes -1 as reqWidth, so only the pixel-count limit applies. This must follow a bounds-only
     * decode and precede the real decode.
     */
    public static void resetOptions(BitmapFactory.Options options,int reqHeight){
    	options.inSampleSize = computeSampleSize(options, -1, reqHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
    }
    
    /**
     * 缓存图片
     * @param fs
     * @param folder
     * @return the cached file
     */
    public static File cache2LocalFile(FilterInputStream fs, String folder) {
    	File folderFile = new File(folder);
    	if(!folderFile.exists())folderFile.mkdirs();
    	// The name comes from the current milliseconds. If a file with that name already exists,
    	// it is returned without writing.
    	File file = new File(folder+"/"+System.currentTimeMillis()+".temp");
    	if(!file.exists()){
			try {
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				ImageUtils.CopyStream(fs, os);
				os.close();
			} catch (IOException e) {
				// On failure the returned file may be empty or partly written.
				e.printStackTrace();
			}
    	}
    	return file;
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, and
     * neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while(true) {
                int count  =  is.read(bytes, 0, buffer_size);
                if(count==-1)break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
}
