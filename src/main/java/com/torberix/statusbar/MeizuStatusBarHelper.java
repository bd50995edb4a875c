/*
 * Switches the status bar icons between dark and light by toggling a vendor-specific bit in the
 * window's layout parameters through reflection. Returns true only after the updated attributes
 * are applied. If either field is missing or inaccessible, the error is printed and false is
 * returned.
 */
package com.torberix.statusbar;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class MeizuStatusBarHelper
{
    public MeizuStatusBarHelper()
    {
        
    }
    public static boolean setDarkStatusBarIcon(Window window, boolean dark)
    {
        boolean result = false;
        if (window != null)
        {
            try
            {
                WindowManager.LayoutParams lp = window.getAttributes();
                // meizuFlags reads the static constant that holds the bit, while darkFlag reads
                // and writes the flag word of this window's lp.
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                
                meizuFlags.setAccessible(true);
                darkFlag.setAccessible(true);
                
                int bit = meizuFlags.getInt(null);
                int value = darkFlag.getInt(lp);
                if (dark)
                {
                    value |= bit;
                }
                else
                {
                    value &= ~bit;
                }
                darkFlag.setInt(lp, value);
                // The edited parameters are passed back to the window with setAttributes.
                window.setAttributes(lp);
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
        return result;
    }
}
