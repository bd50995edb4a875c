/*
 * Sets or clears a vendor dark-status-bar flag through reflection. The flag value is read from a
 * vendor LayoutParams class and passed to the window's setExtraFlags, as both arguments for dark
 * icons and as 0 plus the flag for light icons. Returns false after printing the error if the
 * class, field or method is missing.
 */
package com.torberix.statusbar;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBarHelper
{
    
    public MiuiStatusBarHelper()
    {
        
    }
    public static boolean setDarkStatusBarIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return result;
    }
}
