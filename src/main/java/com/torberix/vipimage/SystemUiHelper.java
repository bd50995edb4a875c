/*
 * Sets system UI visibility and status-bar appearance for a view or window, choosing paths by API
 * level. Flag constants and the newer View and Window methods are reached through reflection, so
 * each lookup can fail at runtime. Such failures are printed and swallowed rather than thrown.
 * applySystemUi chooses immersive or low-profile mode from AppSettings.deepInMode.
 * applyStatusBarStyle chooses the KitKat or Lollipop translucent path, and both paths also call
 * two vendor status-bar helpers for dark icons.
 */
package com.torberix.vipimage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torberix.statusbar.MeizuStatusBarHelper;
import com.torberix.statusbar.MiuiStatusBarHelper;

import java.lang.reflect.Method;

public class SystemUiHelper {
	private static int hideDelayMillis = 2000;
	private static Handler handler = new Handler();

	public static void applySystemUi(View view) {
		if (Build.VERSION.SDK_INT < 14)
			return;
		if (AppSettings.deepInMode) {
			setImmersiveFlags(view);
		} else {
			setLowProfile(view);
		}
	}

	public static void setSystemUiFlags(View contentView,
			int systemUiFlags) {
		// Any failure, including a missing method, is only printed, so callers get no signal that
		// the flags were not applied.
		try {
			Method method = View.class.getMethod("setSystemUiVisibility",
					int.class);
			method.invoke(contentView, systemUiFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFullscreenFlags(View contentView,
			boolean systemBarLightMode) {
		try {
			// Starts from the layout-fullscreen bit alone. The light-status-bar bit is added only
			// when requested and when the field resolves.
			int systemUiFlags = View.class.getDeclaredField(
					"SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(null);
			View.class.getDeclaredField(
					"SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(null);
			if (systemBarLightMode) {
				// Has its own try block so that a missing light-status-bar field drops only that
				// bit and the fullscreen flag is still applied.
				try {
					systemUiFlags |= View.class.getDeclaredField(
							"SYSTEM_UI_FLAG_LIGHT_STATUS_BAR").getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			setSystemUiFlags(contentView, systemUiFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearTranslucentFlags(Window window) {
		// API 19 and 20 clear only the translucent-status flag, while 21 and above also clear
		// system-bar background drawing and translucent navigation.
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			// 透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (Build.VERSION.SDK_INT >= 21) {
			// 透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	public static void setStatusBarColor(Window window, int color) {
		try {
			Method method = Window.class.getMethod("setStatusBarColor",
					int.class);
			method.invoke(window, color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyStatusBarStyle(Window window, boolean dark) {
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			setTranslucentKitKat(window, dark);
		} else if (Build.VERSION.SDK_INT >= 21) {
			setTranslucentLollipop(window, dark);
		}
	}

	private static void setImmersiveFlags(View decorView) {
		try {
			// Reads the current flags so the write can be skipped when they already hold every
			// wanted bit.
			int uiOptions = (Integer) View.class.getMethod(
					"getSystemUiVisibility").invoke(decorView);
			int newUiOptions = View.class.getDeclaredField(
					"SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null);

			if (Build.VERSION.SDK_INT >= 16) {
				View.class.getDeclaredField(
						"SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(null);
				newUiOptions |= View.class.getDeclaredField(
								"SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(null)
						| View.class.getDeclaredField(
								"SYSTEM_UI_FLAG_FULLSCREEN").getInt(null);
			}

			if (Build.VERSION.SDK_INT >= 19) {
				newUiOptions |= View.class.getDeclaredField(
						"SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null)
						| View.class.getDeclaredField(
								"SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null);
			}
			// Writes only if some wanted bit is missing, because when the current flags already
			// contain all of them, OR-ing changes nothing. The write uses newUiOptions alone, so
			// bits that were set before but are not wanted here are cleared.
			if ((uiOptions | newUiOptions) != uiOptions)
				setSystemUiFlags(decorView, newUiOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 4.4透明状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucentKitKat(final Window window, boolean dark) {
		View decorView = window.getDecorView();
		try {
			// 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// On API 19 and 20 Window has no setStatusBarColor, so this reflective call fails and
			// is only printed there.
			setStatusBarColor(window, 0);
			setFullscreenFlags(decorView, dark);

			// Each vendor helper sits in its own try block so that one failing does not skip the
			// other.
			try {
				MeizuStatusBarHelper.setDarkStatusBarIcon(window, dark);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				MiuiStatusBarHelper.setDarkStatusBarIcon(window, dark);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setLowProfile(View rootView) {
		try {
			// Low-profile mode dims the system bars instead of hiding them.
			setSystemUiFlags(
					rootView,
					View.class.getDeclaredField("SYSTEM_UI_FLAG_LOW_PROFILE")
							.getInt(null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 5.0及以上透明状态栏，并由窗口绘制系统栏背景
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setTranslucentLollipop(final Window window, boolean dark) {
		View decorView = window.getDecorView();
		try {
			// 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(0x80000000);
			setStatusBarColor(window, 0);
			setFullscreenFlags(decorView, dark);
			try {
				MeizuStatusBarHelper.setDarkStatusBarIcon(window, dark);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				MiuiStatusBarHelper.setDarkStatusBarIcon(window, dark);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
