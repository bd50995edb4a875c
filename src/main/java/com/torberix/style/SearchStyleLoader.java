package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class SearchStyleLoader extends StyleHelper {
    /**
     * Holds the lightStatus read by the latest successful apply; it stays true when the file omits
     * the key.
     */
    public static boolean lightStatus = true;

    public SearchStyleLoader() {}

    public static void apply(Context context, Window window) {
        AareadApp app = (AareadApp) context.getApplicationContext();
        if(app == null) return;

        // inExtend is true only for built-in themes, whose folder is the relative styleName/;
        // other themes resolve to an absolute folder under appPath/cache.
        String path = null;
        Boolean inExtend = false;
        if(AareadApp.isBuiltInStyle) {
            path = AareadApp.styleName + "/";
            inExtend = true;
        }
        else {
            path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
        }

        InputStream is = openStream(context, inExtend, path + "searchActivity.json");
        // One try covers parsing and all steps: if parsing throws, no view is touched and
        // lightStatus keeps its previous value.
        try {
            BufferedInputStream bis = new BufferedInputStream(is);
            JsonObject json = new JsonObject(bis);
            bis.close();
            is.close();

            lightStatus = json.optBoolean("lightStatus", true);

            View bodyView = window.findViewById(R.id.search_body);
            applyBackground(context, inExtend, path, json, bodyView);

            applyBottomBanner(context, window, json, inExtend, path);
            applyTopBanner(context, window, json, inExtend, path);
            applySearchBanner(context, window, json, inExtend, path);
            applyListBanner(context, window, json, inExtend, path);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the search_result_list view from the listBanner section; when the section is missing,
     * the list keeps its look.
     */
    private static void applyListBanner(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        ListView listView = null;
        try {
            listView = (ListView) window.findViewById(R.id.search_result_list);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            JsonObject tmpJson = json.optJsonObject("listBanner");
            if(tmpJson != null) {
                applyListStyle(context, null, listView, tmpJson, path);
            }
        }
        catch (Exception e) {
        }

    }

    /**
     * Applies each optional searchBanner entry to its own view: image styles to the search and
     * history buttons, a text style to the input, and one shared text style to all three scope
     * radio buttons.
     */
    private static void applySearchBanner(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        try {
            JsonObject tmpJson = json.optJsonObject("searchBanner");
            if (tmpJson != null) {
                JsonObject buttonStyle = tmpJson.optJsonObject("searchButton");
                if (buttonStyle != null) {
                    // Each view gets its own try, so a wrong view type or a styling error here
                    // does not stop the entries after it.
                    try {
                        ImageView textView = (ImageView) window.findViewById(R.id.search_button);
                        applyImageStyle(context, inExtend, textView, buttonStyle, path);
                    }
                    catch (Exception e) {
                    }
                }

                buttonStyle = tmpJson.optJsonObject("searchHisButton");
                if (buttonStyle != null) {
                    try {
                        ImageView textView = (ImageView) window.findViewById(R.id.search_history_button);
                        applyImageStyle(context, inExtend, textView, buttonStyle, path);
                    }
                    catch (Exception e) {
                    }
                }

                buttonStyle = tmpJson.optJsonObject("searchInput");
                if (buttonStyle != null) {
                    try {
                        EditText editText = (EditText) window.findViewById(R.id.search_input);
                        applyTextStyle(context, inExtend, editText, buttonStyle, path);
                    }
                    catch (Exception e) {
                    }
                }

                buttonStyle = tmpJson.optJsonObject("searchRadioButton");
                if (buttonStyle != null) {
                    try {
                        RadioButton radioButton0 = (RadioButton) window.findViewById(R.id.search_scope_radio_0);
                        applyTextStyle(context, inExtend, radioButton0, buttonStyle, path);
                    }
                    catch (Exception e) {
                    }
                    try {
                        RadioButton radioButton1 = (RadioButton) window.findViewById(R.id.search_scope_radio_1);
                        applyTextStyle(context, inExtend, radioButton1, buttonStyle, path);
                    }
                    catch (Exception e) {
                    }
                    // This third radio button has no inner try; a failure here reaches the outer
                    // catch, which simply ends the method because nothing follows.
                    RadioButton radioButton2 = (RadioButton) window.findViewById(R.id.search_scope_radio_2);
                    applyTextStyle(context, inExtend, radioButton2, buttonStyle, path);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Applies topBanner: its background goes to search_head and headTitle to search_title; a view
     * of the wrong type logs and returns before any styling.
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
     * Looks up the three bottom buttons and the bar first, then maps the buttons entries by index:
     * 0 to search_start, 1 to search_history, 2 to search_quit.
     */
    private static void applyBottomBanner(Context context, Window window, JsonObject json, Boolean inExtend, String path) {
        Button button0 = null;
        Button button1 = null;
        Button button2 = null;

        ViewGroup bottom = null;

        try {
            button0 = (Button) window.findViewById(R.id.search_start);
            button1 = (Button) window.findViewById(R.id.search_history);
            button2 = (Button) window.findViewById(R.id.search_quit);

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

                // A button is styled only if it was found and the array is long enough; e.g. a
                // two-entry array styles start and history and leaves quit unchanged.
                if(buttonStyle != null) {
                    if(button0 != null && buttonStyle.length() > 0) {
                        applyTextStyle(context, inExtend, button0, buttonStyle.optJsonObject(0), path);
                    }
                    if(button1 != null && buttonStyle.length() > 1) {
                        applyTextStyle(context, inExtend, button1, buttonStyle.optJsonObject(1), path);
                    }
                    if(button2 != null && buttonStyle.length() > 2) {
                        applyTextStyle(context, inExtend, button2, buttonStyle.optJsonObject(2), path);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }
}
