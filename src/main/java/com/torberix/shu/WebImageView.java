package com.torberix.shu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torberix.vipimage.AppConfig;
import com.torberix.vipimage.AppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A picture of the store read by its address in the background. It is kept in the app folder's
 * cache/ under that address, where the book's cover is copied from.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		// A null or empty address leaves the current picture as it is.
		if (url == null || url.length() == 0)
			return;
		// The download and file access run off the main thread.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bm = loadImage(url);
				if (bm != null) {
					// setImageBitmap must run on the main thread, so the result is posted back to
					// this view.
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bm);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The cached picture, fetched first when missing; null when it can't be had or its name
	 * leads out of the cache folder.
	 */
	static Bitmap loadImage(String url) {
		try {
			File cacheDir = new File(AppSettings.appPath + "/cache/");
			File f = new File(cacheDir, url);
			// The canonical path must lie inside the cache folder. The separator is added so that
			// a sibling folder whose name only starts with "cache" is not taken as inside.
			if (!f.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator))
				return null;
			if (!f.exists()) {
				// Fetched only when no cached file exists; a cached file is never fetched again.
				HttpResponse response = AppConfig.getHttpClient().execute(new HttpGet(url));
				// Anything but 200, or a reply without a body, gives null and writes no file.
				if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null)
					return null;
				// The address can hold slashes, so the folders under cache/ have to be made first.
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				// Stays false if writing fails, so the partial file is deleted and the next call
				// fetches again instead of decoding a cut-off picture.
				boolean done = false;
				try {
					response.getEntity().writeTo(out);
					out.close();
					done = true;
				} finally {
					out.close();
					if (!done)
						f.delete();
				}
			}
			// Null when the saved bytes are not a picture the platform can decode.
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
