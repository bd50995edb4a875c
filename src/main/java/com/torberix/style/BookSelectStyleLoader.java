/*
 * Styles the book selection screen from the theme file bookSelectList.json. apply picks the theme
 * folder, parses the file and records lightStatus. It then styles the body background, the bottom
 * banner and its buttons, the top banner and its title, and the list, in that order. Each step
 * uses the inherited StyleHelper methods and gets the same folder path and inExtend flag, so every
 * file a step needs resolves against one theme.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BookSelectStyleLoader extends StyleHelper {
    /**
     * Holds the lightStatus read by the latest successful apply; it stays true until a theme file
     * sets it false, and it is also true when the key is absent.
     */
    public static boolean lightStatus = true;

    public BookSelectStyleLoader() {}

    public static void apply(Context context, Window window) {
        AareadApp app = (AareadApp) context.getApplicationContext();
        if(app == null) return;

        // Built-in themes use a relative folder and set inExtend; other themes live under the app
        // cache, e.g. styleName dark gives appPath/cache/dark/bookSelectList.json.
        String path = null;
        Boolean inExtend = false;
        if(AareadApp.isBuiltInStyle) {
            path = AareadApp.styleName + "/";
            inExtend = true;
        }
        else {
            path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
        }

        InputStream is = openStream(context, inExtend, path + "bookSelectList.json");
        // Parsing and every styling step share this try, so a parse failure leaves all views
        // untouched and lightStatus unchanged, and only prints the trace.
        try {
            BufferedInputStream bis = new BufferedInputStream(is);
            JsonObject json = new JsonObject(bis);
            bis.close();
            is.close();

            lightStatus = json.optBoolean("lightStatus", true);

            View bodyView = window.findViewById(R.id.book_select_body);
            applyBackground(context, inExtend, path, json, bodyView);

            applyBottomBanner(context, window, json, inExtend, path);
            applyTopBanner(context, window, json, inExtend, path);
            applyListView(context, window, json, inExtend, path);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the android.R.id.list view from the ListViewStyle section; when the section is
     * missing, the list keeps its look.
     */
    private static void applyListView(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        ListView listView = null;
        // Lookup and styling sit in separate try blocks: a view of the wrong type logs and
        // returns, while a styling error is dropped silently.
        try {
            listView = (ListView) window.findViewById(android.R.id.list);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            JsonObject tmpJson = json.optJsonObject("ListViewStyle");
            if(tmpJson != null) {
                applyListStyle(context, null, listView, tmpJson, path);
            }
        }
        catch (Exception e) {
        }

    }

    /**
     * Applies topBanner: its background goes to the search_head group and its headTitle object to
     * the search_title text, and each part is skipped when its key is missing.
     */
    private static void applyTopBanner(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        TextView titleView = null;
        ViewGroup banner = null;
        try {
            titleView = (TextView) window.findViewById(R.id.search_title);
            banner = (ViewGroup) window.findViewById(R.id.search_head);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            JsonObject tmpJson = json.optJsonObject("topBanner");
            if(tmpJson != null) {
                applyBackground(context, inExtend, path, tmpJson, banner);

                JsonObject titleStyle = tmpJson.optJsonObject("headTitle");
                if(titleStyle != null) {
                    applyTextStyle(context, inExtend, titleView, titleStyle, path);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Applies the bottomBanner background to search_bottom, then styles search_start and
     * search_quit from entries 0 and 1 of its buttons array.
     */
    private static void applyBottomBanner(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        ViewGroup bottom = null;

        try {
            bottom = (ViewGroup) window.findViewById(R.id.search_bottom);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            JsonObject tmpJson = json.optJsonObject("bottomBanner");
            if(tmpJson != null) {
                applyBackground(context, inExtend, path, tmpJson, bottom);

                JsonArray buttonStyle = tmpJson.optJsonArray("buttons");

                if(buttonStyle != null) {
                    if(json.length() > 0) {
                        Button button0 = (Button) window.findViewById(R.id.search_start);
                        applyTextStyle(context, inExtend, button0, buttonStyle.optJsonObject(0), path);
                    }
                    if(json.length() > 1) {
                        Button button1 = (Button) window.findViewById(R.id.search_quit);
                        applyTextStyle(context, inExtend, button1, buttonStyle.optJsonObject(1), path);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }
}
