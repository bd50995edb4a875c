/*
 * Decodes an image file into an array of ARGB ints and answers pixel, rectangle and blank-space
 * queries on it. Buffers and their sizes live in two static maps keyed by a handle that counts up
 * from 1, so 0 means no image. Each instance holds one handle in buffHandle, and most of its
 * public methods return 0 or do nothing when it is 0. The constructor picks the decoder by path: a
 * path containing .gif is decoded at full size first and falls back to the sampled loader, and any
 * other path uses the reverse order. dopause frees the buffer.
 */
package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class TypegifOpenHelper {
	private long buffHandle = 0;

	private int height;

	// The JNI library gif-jni is not in the first commit: the pixel buffers it kept are kept here,
	// one per handle, filled through Android's own decoder.
	private static final HashMap<Long, int[]> buffers = new HashMap<Long, int[]>();
	/**
	 * Holds {width, height} for each handle; pixel (x, y) sits at buffer index y * width + x.
	 */
	private static final HashMap<Long, int[]> sizes = new HashMap<Long, int[]>();
	private static long nextHandle = 1;

	private int getHight(long index) {
		return sizes.get(index)[1];
	}

	private void getPixelsBuffJNI(long ptr, int[] pixels, int offset, int length) {
		System.arraycopy(buffers.get(ptr), offset, pixels, 0, length);
	}

	private int getPixelsJNI(long ptr, int startPosition) {
		return buffers.get(ptr)[startPosition];
	}

	private int getWidth(long ptr) {
		return sizes.get(ptr)[0];
	}

	/**
	 * Decodes at full size with no sampling and copies all pixels into a new buffer in one
	 * getPixels call with stride w; returns 0 if decoding fails.
	 */
	private long loadgifjni(String myimg) {
		Bitmap bitmap = BitmapFactory.decodeFile(myimg);
		if (bitmap == null)
			return 0;
		int w = bitmap.getWidth();
		long handle = initPixels(w, bitmap.getHeight());
		bitmap.getPixels(buffers.get(handle), 0, w, 0, 0, w, bitmap.getHeight());
		bitmap.recycle();
		return handle;
	}

	private void freePixels(long ptr) {
		synchronized (buffers) {
			buffers.remove(ptr);
			sizes.remove(ptr);
		}
	}

	private long initPixels(int width, int height) {
		synchronized (buffers) {
			long handle = nextHandle++;
			buffers.put(handle, new int[width * height]);
			sizes.put(handle, new int[] { width, height });
			return handle;
		}
	}

	private void setPixles(long handle, int offset, int[] pixels, int width) {
		System.arraycopy(pixels, 0, buffers.get(handle), offset, width);
	}

	/**
	 * Copies the block of width columns and rows rows starting at column x, row y, row after row.
	 */
	private void getRectJni(long bitmapPtr, int[] pixels, int x, int y, int width, int rows) {
		// Example: with stride 100, x 10, y 2 and width 5, row 1 copies buffer indices 310 to 314
		// into pixels 5 to 9.
		int[] data = buffers.get(bitmapPtr);
		int stride = getWidth(bitmapPtr);
		for (int r = 0; r < rows; r++)
			System.arraycopy(data, (y + r) * stride + x, pixels, r * width, width);
	}

	/**
	 * 0 for a row of background only, otherwise 1 plus the column of its first other pixel.
	 */
	private int getRowHeadBlank(long bitmapPtr, int y, int fore) {
		int[] data = buffers.get(bitmapPtr);
		int w = getWidth(bitmapPtr);
		int bg = getBgColor(bitmapPtr);
		// Example: if columns 0 to 2 are background and column 3 is not, the result is 4.
		for (int x = 0; x < w; x++)
			if (!isBackground(data[y * w + x], bg))
				return x + 1;
		return 0;
	}

	/**
	 * 0 when the column holds background only over rows rows from starty, otherwise 1.
	 */
	private int isBlankCol(long bitmapPtr, int x, int starty, int rows) {
		int[] data = buffers.get(bitmapPtr);
		int w = getWidth(bitmapPtr);
		int bg = getBgColor(bitmapPtr);
		// Rows at or past the image height are not read, so a range running off the bottom checks
		// only the rows that exist.
		for (int y = starty; y < starty + rows && y < getHight(bitmapPtr); y++)
			if (!isBackground(data[y * w + x], bg))
				return 1;
		return 0;
	}

	/** The background is the colour of the top left pixel. */
	private int getBgColor(long bitmapPtr) {
		return buffers.get(bitmapPtr)[0];
	}

	private static boolean isBackground(int pixel, int bg) {
		// Sums the absolute red, green and blue differences and ignores alpha. Against white,
		// (200, 230, 250) sums to 85 and counts as background, while (150, 255, 255) sums to 105
		// and does not.
		return Math.abs(Color.red(pixel) - Color.red(bg)) + Math.abs(Color.green(pixel) - Color.green(bg))
				+ Math.abs(Color.blue(pixel) - Color.blue(bg)) < 96;
	}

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
		// buffHandle is cleared before the free, so later calls on this instance see no image
		// instead of a removed handle.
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
		if (filename.toLowerCase().trim().contains(".gif")) {
			buffHandle=loadgifjni(filename);
			int width = getWidth();
			int height = getHight();
			// A failed decode leaves handle 0 and width 0, so any handle is freed and the sampled
			// loader runs instead.
			if (width == 0 || height == 0) {
				if (buffHandle != 0) {
					long temp = buffHandle;
					buffHandle = 0;
					dofree(temp);
				}
				loadjpg(filename);
			}
		} else {
			// If the sampled loader yields no bitmap, the full-size decode is tried; if that also
			// fails, buffHandle stays 0.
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
		// Copies one row at a time through a width-sized array; k advances by width, so row i
		// lands at offset i * width.
		buffHandle = initPixels(width, height);
		int[] temprows = new int[width];
		int k = 0;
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
			// The sample size doubles until the estimate at 4 bytes per pixel fits in a quarter of
			// the heap limit. A 4000 x 3000 image needs 48,000,000 bytes at size 1, so with a 64
			// MiB limit (quarter 16,777,216) size 2 is used, needing 12,000,000.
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

	public int getBlankCol(int x,int starty,int rows) {
		if (buffHandle == 0) {
			return 0;
		}
		return isBlankCol(buffHandle,x,starty,rows);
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

	public void getPixels(int[] pixels, int offset, int length) {
		getPixelsBuffJNI(buffHandle, pixels, offset, length);
	}
	
	public void getRect(int[] pixels,int x, int y, int width,int rows) {
		if (buffHandle == 0) {
			return;
		}
		getRectJni(buffHandle, pixels, x, y,width, rows);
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
