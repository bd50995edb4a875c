/*
 * Detects an rk30 board from Build.HARDWARE and supplies a singleton controller for its e-ink
 * screen. The controller looks up the hidden enum View$EINK_MODE and the View method
 * requestEpdMode by reflection once. It then turns update modes and EPD modes into enum constant
 * names and invokes that method on a view. Storage paths, feature flags and touch type are fixed
 * values, and the system and per-view default-mode calls return null or false.
 */
package com.vallezo.android.sdk.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;

public class RK3001Factory implements IDeviceFactory {
   final static private String TAG = "RK30Controller";

   @Override
   public IDeviceController createController() {
       return  RK30Controller.createController();
   }

   @Override
   @TargetApi(Build.VERSION_CODES.FROYO)
   public boolean isPresent() {
       return Build.HARDWARE.contentEquals("rk30board");
   }

   @Override
   public String name() {
       return "rk30";
   }

   public static class RK30Controller implements IDeviceFactory.IDeviceController {
       final static private int DEFAULT_MODE = 0;
       static private Method requestEpdMode = null;
       static private Class eInkEnum = null;
       static private int sModeAuto, sModeAutoPart, sModeAutoBlackWhite, sModeText, sModeFull;
       static private RK30Controller sInstance = null;

       private Context mContext = null;
       private Object mEpdManagerInstance = null;

       private RK30Controller() {
       }

       /**
        * The lookup runs until one call succeeds. If either reflective lookup fails, the stack
        * trace is printed, null is returned and sInstance stays null, so the next call tries
        * again.
        */
       public static RK30Controller createController() {

           if (sInstance == null) {
               try {
                   eInkEnum = Class.forName("android.view.View$EINK_MODE");
                   requestEpdMode = View.class.getMethod("requestEpdMode", eInkEnum);
                   sInstance = new RK30Controller();
               } catch (Exception e) {
                   e.printStackTrace();
                   return null;
               }

               return sInstance;
           }

           return sInstance;
       }

       /**
        * Maps update modes to constant names: A2 to EPD_A2, DU and DU4 to EPD_PART, GC to
        * EPD_FULL, and any other mode to EPD_NULL. Enum.valueOf throws if the name is not a
        * constant of eInkEnum.
        */
       private static Object getmode(EpdController.UpdateMode mode) {
           String enumElementName = null;
           switch (mode) {
               case A2:
                   enumElementName = "EPD_A2";
                   break;
               case DU:
                   enumElementName = "EPD_PART";
                   break;
               case DU4:
                   enumElementName = "EPD_PART";
                   break;
               case GC:
                   enumElementName = "EPD_FULL";
                   break;
               default:
                   enumElementName = "EPD_NULL";
           }
           return Enum.valueOf(eInkEnum, enumElementName);
       }

       @Override
       public File getExternalStorageDirectory() {
           return Environment.getExternalStorageDirectory();
       }

       @Override
       public File getRemovableSDCardDirectory() {
           return new File("/mnt/external_sd");
       }

       @Override
       public boolean isFileOnRemovableSDCard(File file) {
           // A plain string prefix test, so /mnt/external_sd/books/a.epub gives true.
           return file.getAbsolutePath().startsWith(getRemovableSDCardDirectory().getAbsolutePath());
       }

       @Override
       public boolean isEInkScreen() {
           return true;
       }

       /**
        * No system default mode is read here; callers get null, and the setters below report
        * false.
        */
       @Override
       public EpdController.UpdateMode getSystemDefaultUpdateMode() {
           return null;
       }

       @Override
       public boolean setSystemDefaultUpdateMode(EpdController.UpdateMode defaultMode) {
           return false;
       }

       @Override
       public EpdController.UpdateMode getViewDefaultUpdateMode(View v) {
           return null;
       }

       @Override
       public boolean setViewDefaultUpdateMode(View v, EpdController.UpdateMode defaultMode) {
           return false;
       }

       @Override
       public boolean hasFrontLight(Context context) {
           return false;
       }

       @Override
       public boolean hasWifi(Context context) {
           return true;
       }

       @Override
       public boolean hasAudio(Context context) {
           return false;
       }

       @Override
       public void postInvalidate(View v, EpdController.UpdateMode mode) {
           // Runs invalidate directly on the calling thread.
           invalidate(v, mode);
       }

       @Override
       public void invalidate(View v, EpdController.UpdateMode mode) {
           // getmode is called outside the try, so an exception from Enum.valueOf reaches the
           // caller, while failures of the reflective call itself are printed and swallowed.
           Object RK_EPDmode = getmode(mode);

           try {
               requestEpdMode.invoke(v, RK_EPDmode);
           } catch (Exception e) {
               e.printStackTrace();
           }

       }

       public final boolean setEpdMode(View v, EpdController.EPDMode mode) {
           // AUTO gives EPD_FULL; AUTO_PART, AUTO_PART_AUTODISMISS and AUTO_BLACK_WHITE give
           // EPD_PART; AUTO_BLACK_WHITE_AUTODISMISS and TEXT give EPD_A2; any other mode keeps
           // EPD_NULL.
           String modeName = "EPD_NULL";
           switch (mode) {
               case AUTO:
                   modeName = "EPD_FULL";
                   break;
               case AUTO_PART:
                   modeName = "EPD_PART";
                   break;
               case AUTO_PART_AUTODISMISS:
                   modeName = "EPD_PART";
                   break;
               case AUTO_BLACK_WHITE:
                   modeName = "EPD_PART";
                   break;
               case AUTO_BLACK_WHITE_AUTODISMISS:
                   modeName = "EPD_A2";
                   break;
               case TEXT:
                   modeName = "EPD_A2";
                   break;
           }

           // Unlike invalidate, the constant lookup is inside the try, so any failure yields false
           // with a printed stack trace instead of an exception.
           try {
               Enum RK_EPDmode = Enum.valueOf(eInkEnum, modeName);
               requestEpdMode.invoke(v, RK_EPDmode);
               return true;
           } catch (Exception e) {
               e.printStackTrace();
               return false;
           }
       }

       @Override
       public EpdController.EPDMode getEpdMode() {
           return null;
       }

       @Override
       public boolean setEpdMode(Context context, EpdController.EPDMode mode) {
           return false;
       }

       @Override
       public TouchType getTouchType(Context context) {
           // The touch type is always reported as IR, whatever the context.
           return TouchType.IR;
       }

   }
}
