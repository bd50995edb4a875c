package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wraps a native pixel buffer filled either by the native GIF loader or by copying a decoded
 * bitmap row by row. buffHandle of 0 means no buffer is loaded, and most getters then return 0.
 */
public class TypegifOpenHelper {
	static {
		// The native library loads once, when the class is first used.
		System.loadLibrary("gif-jni");
	}
	private long buffHandle = 0;

	private int height;
	private native int getHight(long index);
	private native void getPixelsBuffJNI(long ptr,int[] pixels, int offset, int length);
	private native int getPixelsJNI(long ptr,int startPosition);
	private native int getWidth(long ptr);
	private native long loadgifjni(String myimg);
	private native void freePixels(long ptr);
	private native long initPixels(int width, int height);
	private native void setPixles(long handle, int offset, int[] pixels, int width);
	private native void getRectJni(long bitmapPtr,int []pixels, int startx,int endx,int  starty,int  endy);
	private native int getRowHeadBlank(long bitmapPtr,int y,int fore);
	private native int isBlankCol(long bitmapPtr,int x,int starty,int endy);
	private native int getBgColor(long bitmapPtr);
	private int width;

	private void dofree(long handle) {
		if (handle == 0) {
			return;
		}
		freePixels(handle);
	}

	/**
	 * <p>
	 * title: 自由资源
	 * </p>
	 */
	public synchronized void dopause() {
		if (buffHandle != 0) {
			long temp = buffHandle;
			buffHandle = 0;
			dofree(temp);
		}
	}
	public TypegifOpenHelper(String filename) {
		if (buffHandle != 0) {
			long temp = buffHandle;
			buffHandle = 0;
			dofree(temp);
		}
		// If the name contains ".gif", the GIF loader is tried first and a zero size falls back to
		// bitmap decoding. Otherwise bitmap decoding is tried first and the GIF loader is the
		// fallback.
		if (filename.toLowerCase().trim().contains(".gif")) {
			buffHandle=loadgifjni(filename);
			int width = getWidth();
			int height = getHight();
			if (width == 0 || height == 0) {
				if (buffHandle != 0) {
					long temp = buffHandle;
					buffHandle = 0;
					dofree(temp);
				}
				loadjpg(filename);
			}
		} else {
			if (!loadjpg(filename)) {
				buffHandle=loadgifjni(filename);
			}
		}
	}
	/**
	 * 加载位图文件到像素缓冲
	 */
	private boolean loadjpg(String filename) {
		Bitmap bitmap=getImageFromSdcard(filename);
		if (bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		buffHandle = initPixels(width, height);
		int[] temprows = new int[width];
		int k = 0;
		// Row i is copied to buffer offset i*width. Example: a width of 100 puts row 3 at offset
		// 300.
		for (int i = 0; i < height; ++i, k += width) {
			bitmap.getPixels(temprows, 0, width, 0, i, width, 1);//Returns in pixels[] a copy of the data in the bitmap.
			setPixles(buffHandle, k, temprows, width);
		}
		bitmap.recycle();
		return true;
	}

	private Bitmap getImageFromSdcard(String file) {
		File image = new File(file);
		if (image.exists() && !image.isDirectory()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				FileInputStream fis = new FileInputStream(image);
				BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (IOException e) {
			}
			// Halves the decode resolution until width*height*4 bytes fits in 25% of the maximum
			// heap. Example: 4000x3000 at a 32MB limit needs sample size 4.
			int max = (int) (Runtime.getRuntime().maxMemory()
					/ 100 * 25);//内存25%
			int scale = 1;
			while (options.outWidth / scale * (options.outHeight / scale) * 4 > max) {
				scale *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			try {
				FileInputStream fis = new FileInputStream(image);
				// 执行完毕后这两句就是获取到了bitmap
				Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opts);
				fis.close();
				return bitmap;
			} catch (IOException e) {
			}
		}
		return null;
	}

	public int getBlankCol(int x,int starty,int endy) {
		if (buffHandle == 0) {
			return 0;
		}
		return isBlankCol(buffHandle,x,starty,endy);
	}
	
	public int getHight() {
		if (buffHandle == 0) {
			return 0;
		}
		return getHight(buffHandle);
	}

	public int getPixels(int startPosition) {
		if (buffHandle == 0) {
			return 0;
		}
		return getPixelsJNI(buffHandle, startPosition);
	}

	/**
	 * Unlike the other accessors, this one does not check for a zero handle before calling native
	 * code.
	 */
	public void getPixels(int[] pixels, int offset, int length) {
		getPixelsBuffJNI(buffHandle, pixels, offset, length);
	}
	
	public void getRect(int[] pixels,int startx, int endx, int starty,int endy) {
		if (buffHandle == 0) {
			return;
		}
		getRectJni(buffHandle, pixels, startx, endx,starty, endy);
	}

	public int getWidth() {
		if (buffHandle == 0) {
			return 0;
		}
		return getWidth(buffHandle);
	}
	
	public int parserRowHeadBlank(int linepos,boolean black){
		if (buffHandle == 0) {
			return 0;
		}
		return getRowHeadBlank(buffHandle,linepos,black?1:0);
	}

}
