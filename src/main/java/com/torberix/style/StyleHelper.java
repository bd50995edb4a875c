/*
 * Turns JSON style descriptors into drawables, colour lists, padding and sizes, and applies them
 * to views. Each resource comes from the app's assets or from the filesystem, chosen by the
 * fromAssets flag passed through every call; for assets only the file name is opened.
 * applyTextStyle, applyImageStyle and applyListStyle each begin with applyBackground. Background,
 * compound, front-image and divider entries all become StateListDrawables through
 * createStateDrawable, which loads each image with loadDensityDrawable. Most failures yield null
 * or a skipped property rather than an exception.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class StyleHelper {
	/**
	 * Reads colours from the "checked" and "normal" keys; a value that doesn't parse falls back to
	 * opaque white for checked and #ff555555 for normal. For example, {"checked":"#ff0000"} gives
	 * red when checked and #ff555555 otherwise.
	 */
	protected static ColorStateList createColorStateList(JsonObject colors) {
		String checkStr = colors.optString("checked", "#ffffffff");
		String uncheckStr = colors.optString("normal", "#ff555555");
		int checked = Color.parseColor("#ffffffff");
		try {
			checked = Color.parseColor(checkStr);
		} catch (Exception e) {
			checked = Color.parseColor("#ffffffff");
		}
		int unchecked = Color.parseColor("#ff555555");
		try {
			unchecked = Color.parseColor(uncheckStr);
		} catch (Exception e) {
			unchecked = Color.parseColor("#ff555555");
		}
		// States are matched in order, so the empty set comes last as a catch-all and reuses the
		// normal colour.
		int[] colorIn = { unchecked, checked, unchecked };
		int[][] stateIn = new int[3][];
		// A negated attribute matches views where that state is not set.
		stateIn[0] = new int[] { -android.R.attr.state_checked };
		stateIn[1] = new int[] { android.R.attr.state_checked };
		stateIn[2] = new int[] {};
		ColorStateList colorState = new ColorStateList(stateIn, colorIn);
		return colorState;
	}

	/**
	 * Decodes at half width and height (inSampleSize 2), so a 200x100 image becomes 100x50, in
	 * RGB_565, which drops alpha. Null is returned when the file is absent, is a directory or
	 * fails to decode. Any Throwable, OutOfMemoryError included, also gives null, and finally
	 * closes the stream in every case.
	 */
	protected static Bitmap loadBitmap(Context context, Boolean fromAssets, String path, String fileName) {
		InputStream inStream = null;
		try {
			if (fromAssets) {
				inStream = context.getAssets().open(fileName);
			} else {
				File file = new File(path + fileName);
				if (file.exists()) {
					if (file.isDirectory()) {
						return null;
					}
					inStream = new FileInputStream(file);
				} else {
					return null;
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bm = BitmapFactory.decodeStream(inStream, null, options);
			return bm;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Decodes like loadBitmap and wraps the bitmap in a BitmapDrawable tied to the application's
	 * resources.
	 */
	public static Drawable loadDrawable(Context context, Boolean fromAssets, String density, String path, String fileName) {
		InputStream inStream = null;
		try {
			// only exceptions while opening are handled here; errors are passed on
			try {
				if (fromAssets) {
					inStream = context.getAssets().open(fileName);
				} else {
					String fileStr = path + fileName;
					File file = new File(fileStr);
					if (file.exists()) {
						if (file.isDirectory()) {
							return null;
						}
						inStream = new FileInputStream(file);
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bm = BitmapFactory.decodeStream(inStream, null, options);

				// A failed or already recycled decode yields null rather than an empty drawable.
				if (bm == null) {
					return null;
				} else if (bm.isRecycled()) {
					return null;
				} else {
					BitmapDrawable bmDrawable = new BitmapDrawable(context.getApplicationContext().getResources(), bm);
					return bmDrawable;
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError e) {
				// Out of memory asks for garbage collection and finalization, then returns null
				// without printing a trace.
				System.gc();
				System.runFinalization();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Builds a state drawable from image names under "normal", "checked", "pressed" and "focused",
	 * plus optional "density" and "bounds". A null descriptor yields an empty drawable. When no
	 * image named by "normal" loads, the name is tried as a colour string such as "#ff00ff00"; if
	 * that fails too, the normal layer is transparent.
	 */
	protected static StateListDrawable createStateDrawable(Context context, Boolean fromAssets, String path, JsonObject json) {
		StateListDrawable stateDrawable = new StateListDrawable();
		if (json == null) {
			return stateDrawable;
		}
		String drawableName = "";
		String density = json.optString("density", "");
		drawableName = json.optString("normal", "");
		Drawable normalDrawable = null;
		if (drawableName != null && drawableName.length() != 0) {
			normalDrawable = loadDensityDrawable(context, fromAssets, density, path, drawableName);
			if (normalDrawable == null) {// could it be color string?
				try {
					int color = Color.parseColor(drawableName);
					normalDrawable = new ColorDrawable(color);
				} catch (Exception exc) {

				}
			}
			if (normalDrawable == null) {
				normalDrawable = new ColorDrawable(0x00000000);
			}
		} else {
			normalDrawable = new ColorDrawable(0x00000000);
		}
		Drawable pressDrawable = null;

		drawableName = json.optString("checked", "");
		if (drawableName != null && drawableName.length() > 0) {
			pressDrawable = loadDensityDrawable(context, fromAssets, density, path, drawableName);
			// Adds whatever loadDensityDrawable returned for this state, null included.
			stateDrawable.addState(new int[] { android.R.attr.state_checked }, pressDrawable);
		}
		drawableName = json.optString("pressed", "");
		if (drawableName != null && drawableName.length() > 0) {
			pressDrawable = loadDensityDrawable(context, fromAssets, density, path, drawableName);
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
		}
		drawableName = json.optString("focused", "");
		if (drawableName != null && drawableName.length() > 0) {
			pressDrawable = loadDensityDrawable(context, fromAssets, density, path, drawableName);
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, pressDrawable);
		}

		// The empty state set matches any state, and StateListDrawable uses the first matching
		// entry. Adding this entry earlier would hide the checked, pressed and focused entries.
		stateDrawable.addState(new int[] {}, normalDrawable);
		JsonObject bounds = json.optJsonObject("bounds");
		if (bounds != null) {
			try {
				// Missing sides default to 0, so a "bounds" object with only right and bottom,
				// such as 32 and 32, gives a 32x32 box at the origin.
				stateDrawable.setBounds(bounds.optInt("left", 0), bounds.optInt("top", 0), bounds.optInt("right", 0), bounds.optInt("bottom", 0));
			} catch (Exception exc) {
			}
		}
		return stateDrawable;
	}

	/**
	 * Opens a whole path, asset-relative when fromAssets is set. It returns null instead of
	 * throwing when the file is missing, is a directory or can't be opened. The caller must close
	 * the returned stream.
	 */
	public static InputStream openStream(Context context, Boolean fromAssets, String path) {
		InputStream inStream = null;
		try {
			if (fromAssets) {
				inStream = context.getAssets().open(path);
			} else {
				File file = new File(path);
				if (file.exists()) {
					if (file.isDirectory()) {
						return null;
					}
					inStream = new FileInputStream(file);
				} else {
					return null;
				}
			}
			if (inStream == null) {
				return null;
			} else {
				return inStream;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Changes size only when both "width" and "height" are present. Values are raw ints, so -1 and
	 * -2 mean MATCH_PARENT and WRAP_CONTENT and other numbers are pixels. A view without layout
	 * params throws inside the try and keeps its size.
	 */
	protected static void applyLayout(Context context, Boolean fromAssets, View view, JsonObject json, String path) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}
		if (json.isNull("height") == false) {
			if (json.isNull("width") == false) {
				try {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.width = json.optInt("width", 0);
					params.height = json.optInt("height", 0);
					view.setLayoutParams(params);
				} catch (Exception exc) {
				}
			}
		}
	}

	/**
	 * Applies the background, then a "frontImage" state drawable as the image content, then
	 * padding and size.
	 */
	protected static void applyImageStyle(Context context, Boolean fromAssets, ImageView view, JsonObject json, String path) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}

		applyBackground(context, fromAssets, path, json, view);
		JsonObject imageJson = json.optJsonObject("frontImage");
		if (imageJson != null) {
			StateListDrawable imageState = createStateDrawable(context, fromAssets, path, imageJson);
			if (imageState != null) {
				view.setImageDrawable(imageState);
			}
		}
		applyPadding(context, fromAssets, path, json, view);
		applyLayout(context, fromAssets, view, json, path);
	}

	protected static void applyListStyle(Context context, Boolean fromAssets, ListView view, JsonObject json, String path) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}

		applyBackground(context, fromAssets, path, json, view);
		String cacheColor = json.getString("cacheColorHint");
		// A blank or unparseable "cacheColorHint" leaves the list's hint unchanged.
		if (cacheColor != null) {
			if (cacheColor.trim().length() > 0) {
				try {
					view.setCacheColorHint(Color.parseColor(cacheColor));
				} catch (Exception e) {
				}
			}
		}
		JsonObject imageJson = json.optJsonObject("divider");
		if (imageJson != null) {
			StateListDrawable imageState = createStateDrawable(context, fromAssets, path, imageJson);
			try {
				if (imageState != null) {
					view.setDivider(imageState);
				}
			} catch (Exception exc) {
			}
		}
		// This runs after setDivider because ListView resets the divider height to the new
		// drawable's intrinsic height there; an explicit "dividerHeight" has to come later to take
		// effect.
		if (json.isNull("dividerHeight") == false) {
			try {
				view.setDividerHeight(json.optInt("dividerHeight", 0));
			} catch (Exception exc) {
			}
		}
		applyPadding(context, fromAssets, path, json, view);
		applyLayout(context, fromAssets, view, json, path);
	}

	/**
	 * Steps run in this order: background, compound padding, compound drawables, padding, text,
	 * size, colour list and finally layout size.
	 */
	protected static void applyTextStyle(Context context, Boolean fromAssets, TextView view, JsonObject json, String path) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}
		applyBackground(context, fromAssets, path, json, view);

		if (json.isNull("DrawablePadding") == false) {
			try {
				view.setCompoundDrawablePadding(json.optInt("DrawablePadding", 0));
			} catch (Exception exc) {
			}
		}
		// All four compound drawables are set in one call, and only if at least one side key
		// exists; sides left out are passed as null and so cleared.
		if (json.isNull("leftDrawable") == false || json.isNull("rightDrawable") == false || json.isNull("topDrawable") == false || json.isNull("bottomDrawable") == false) {
			StateListDrawable leftDrawable = null;
			StateListDrawable rightDrawable = null;
			StateListDrawable topDrawable = null;
			StateListDrawable bottomDrawable = null;
			JsonObject leftJson = json.optJsonObject("leftDrawable");
			if (leftJson != null) {
				leftDrawable = createStateDrawable(context, fromAssets, path, leftJson);
			}
			JsonObject rightJson = json.optJsonObject("rightDrawable");
			if (rightJson != null) {
				rightDrawable = createStateDrawable(context, fromAssets, path, rightJson);
			}
			JsonObject topJson = json.optJsonObject("topDrawable");
			if (topJson != null) {
				topDrawable = createStateDrawable(context, fromAssets, path, topJson);
			}
			JsonObject bottomJson = json.optJsonObject("bottomDrawable");
			if (bottomJson != null) {
				bottomDrawable = createStateDrawable(context, fromAssets, path, bottomJson);
			}
			// With useBounds, each drawable keeps the bounds set from its own "bounds" entry,
			// which is zero-sized when absent; otherwise each side is sized to its intrinsic
			// dimensions.
			boolean useBounds = json.optBoolean("useBounds", false);
			if (useBounds) {
				view.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
			} else {
				view.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
			}
		}
		applyPadding(context, fromAssets, path, json, view);
		if (json.isNull("txt") == false) {
			try {
				view.setText(json.optString("txt", ""));
			} catch (Exception exc) {
			}
		}
		if (json.isNull("txtSize") == false) {
			try {
				// The one-argument setTextSize takes scaled pixels, so 16 gives 16sp; a
				// non-numeric value leaves the size unchanged.
				view.setTextSize((float) json.getDouble("txtSize"));
			} catch (Exception exc) {
			}
		}
		// A "txtColor" object gives a checked/normal pair, so checkable views change text colour
		// with their state.
		JsonObject imageJson = json.optJsonObject("txtColor");
		if (imageJson != null) {
			ColorStateList stateList = createColorStateList(imageJson);
			if (stateList != null) {
				view.setTextColor(stateList);
			}
		}
		applyLayout(context, fromAssets, view, json, path);

	}

	/**
	 * Looks up the "backGround" key, with a capital G. The state drawable replaces any background
	 * the view had.
	 */
	protected static void applyBackground(Context context, Boolean fromAssets, String path, JsonObject json, View view) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}

		JsonObject backJson = json.optJsonObject("backGround");
		if (backJson != null) {
			StateListDrawable backState = createStateDrawable(context, fromAssets, path, backJson);
			if (backState != null) {
				view.setBackgroundDrawable(backState);
			}
		}

	}

	/**
	 * Clears the callback and recycles the bitmap of a BitmapDrawable. A null or non-bitmap
	 * drawable throws inside the try and nothing happens. Once the bitmap is recycled, the
	 * drawable can't be drawn again.
	 */
	public static void recycleDrawable(Drawable drawable) {
		try {
			BitmapDrawable bmDraw = (BitmapDrawable) drawable;
			bmDraw.setCallback(null);
			Bitmap bmp = bmDraw.getBitmap();
			if (bmp != null) {
				if (bmp.isRecycled() == false) {
					bmp.recycle();
				}
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Unlike loadBitmap, decodes at full size with alpha (sample size 1, ARGB_8888) and gives the
	 * image a density from the descriptor. On a 160 dpi screen, "DENSITY_HIGH" (240) draws it at
	 * two-thirds of its pixel size.
	 */
	private static Drawable loadDensityDrawable(Context context, Boolean fromAssets, String density, String path, String fileName) {
		InputStream inStream = null;
		try {
			if (fromAssets) {
				inStream = context.getAssets().open(fileName);
			} else {
				File file = new File(path + fileName);
				if (file.exists()) {
					if (file.isDirectory()) {
						return null;
					}
					inStream = new FileInputStream(file);
				} else {
					return null;
				}
			}
			// Below the ECLAIR level, the image is decoded from the stream with no density
			// information.
			if (AppSettings.sdkLevel < Build.VERSION_CODES.ECLAIR) {
				Drawable bm = Drawable.createFromStream(inStream, null);
				return bm;
			} else {
				Drawable bm;
				TypedValue value = new TypedValue();
				// 0 stays for a null or empty density name; any other unknown name maps to
				// DENSITY_DEFAULT.
				value.density = 0;

				if (density != null) {
					if (density.length() > 0) {
						if (density.equals("DENSITY_LOW")) {
							value.density = DisplayMetrics.DENSITY_LOW;
						} else if (density.equals("DENSITY_MEDIUM")) {
							value.density = DisplayMetrics.DENSITY_MEDIUM;
						} else if (density.equals("DENSITY_HIGH")) {
							value.density = DisplayMetrics.DENSITY_HIGH;
						} else if (density.equals("DENSITY_TV")) {
							value.density = DisplayMetrics.DENSITY_TV;
						} else if (density.equals("DENSITY_XHIGH")) {
							value.density = DisplayMetrics.DENSITY_XHIGH;
						} else if (density.equals("DENSITY_XXHIGH")) {
							value.density = DisplayMetrics.DENSITY_XXHIGH;
						} else if (density.equals("DENSITY_XXXHIGH")) {
							value.density = DisplayMetrics.DENSITY_XXXHIGH;
						} else {
							value.density = DisplayMetrics.DENSITY_DEFAULT;
						}
					}
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				options.inPurgeable = true;
				options.inInputShareable = true;
				try {
					Class drawableClass = Class.forName("android.graphics.drawable.Drawable");
					// createFromResourceStream with an Options argument is found by reflection and
					// invoked as a static method. Any lookup or invocation failure gives null.
					Method m = drawableClass.getMethod("createFromResourceStream", new Class[] { Resources.class, TypedValue.class, InputStream.class, String.class, BitmapFactory.Options.class });
					bm = (Drawable) m.invoke(null, new Object[] { context.getResources(), value, inStream, "src", options });
					return bm;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Reads the four keys from a "padding" object and treats missing ones as 0, so
	 * {"paddingLeft":8} sets 8,0,0,0 and clears the view's other padding.
	 */
	protected static void applyPadding(Context context, Boolean fromAssets, String path, JsonObject json, View view) {
		if (view == null) {
			return;
		}
		if (json == null) {
			return;
		}
		JsonObject padJs = json.optJsonObject("padding");
		if (padJs != null) {
			int padLeft = padJs.optInt("paddingLeft", 0);
			int padBottom = padJs.optInt("paddingBottom", 0);
			int padRight = padJs.optInt("paddingRight", 0);
			int padTop = padJs.optInt("paddingTop", 0);
			view.setPadding(padLeft, padTop, padRight, padBottom);
		}
	}
}
