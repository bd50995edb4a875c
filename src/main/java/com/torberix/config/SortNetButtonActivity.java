/*
 * Same drag-to-reorder screen for the ten buttons whose order keys start with show_net_button_.
 * AppSettings.loadNetButtons supplies the stored orders, and the list is filled slot by slot from
 * 0 to 9 and shown by a DragListAdapter. When the screen pauses, each row's current position is
 * saved as its order.
 */
package com.torberix.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.DragListAdapter;
import com.torberix.widget.DragListView;
import com.torberix.widget.ItemInfo;

import java.util.ArrayList;

public class SortNetButtonActivity extends BaseActivity {
     private DragListAdapter adapter = null;
     /**
      * Backing rows in display order; saveOrder stores exactly the order this list has when the
      * screen pauses.
      */
     ArrayList items = new ArrayList();
     /**
      * Adds each button whose order loaded by loadNetButtons equals the slot, checking them in a
      * fixed sequence. Shared slots add several rows in that sequence, and orders outside 0 to 9
      * add none. prefKey names the stored int that saveOrder later overwrites with the row's
      * position.
      */
     private void addButtonItem(ArrayList aItems, int order) {
      
      if (order == AppSettings.netDecOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgja;
       item.title = AareadApp.getResourceString(R.string.f_jian_cpg);
       item.prefKey = "show_net_button_dec_order";
       aItems.add(item);
      }
      if (order == AppSettings.netAddOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgjb;
       item.title = AareadApp.getResourceString(R.string.f_jia_cpg);
       item.prefKey = "show_net_button_add_order";
       aItems.add(item);
      }
      if (order == AppSettings.netShareOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.gx;
       item.title = AareadApp.getResourceString(R.string.bt_jiaf_upfd);
       item.prefKey = "show_net_button_share_order";
       aItems.add(item);
      }
      if (order == AppSettings.netPrevOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgja_l;
       item.title = AareadApp.getResourceString(R.string.bt_cancel_dow);
       item.prefKey = "show_net_button_prev_order";
       aItems.add(item);
      }
      if (order == AppSettings.netNextOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgjb_l;
       item.title = AareadApp.getResourceString(R.string.pb_cancel_dow);
       item.prefKey = "show_net_button_next_order";
       aItems.add(item);
      }
      if (order == AppSettings.netPlayOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.op;
       item.title = AareadApp.getResourceString(R.string.pb_modes);
       item.prefKey = "show_net_button_play_order";
       aItems.add(item);
      }
      if (order == AppSettings.netFavOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.yjj;
       item.title = AareadApp.getResourceString(R.string.md_fav);
       item.prefKey = "show_net_button_fav_order";
       aItems.add(item);
      }
      if (order == AppSettings.netProgressOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.op_p;
       item.title = AareadApp.getResourceString(R.string.bt_load_progress);
       item.prefKey = "show_net_button_progress_order";
       aItems.add(item);
      }
      if (order == AppSettings.netBooksOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.books;
       item.title = AareadApp.getResourceString(R.string.lb_books);
       item.prefKey = "show_net_button_books_order";
       aItems.add(item);
      }
      if (order == AppSettings.netMenuOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pr;
       item.title = AareadApp.getResourceString(R.string.m_menu);
       item.prefKey = "show_net_button_menu_order";
       aItems.add(item);
      }      
      
      
     }
     /**
      * Writes index as order for each row. For example, a list of ten rows saves values 0 through
      * 9, even if duplicates were loaded. Buttons never listed keep their previous values, and
      * commit writes before returning.
      */
     private void saveOrder() {
      SharedPreferences.Editor editor = getSharedPreferences("aareaderconfig",0).edit();
      for (int idx = 0; idx < items.size(); idx++) {
       ItemInfo item = (ItemInfo) items.get(idx);
       editor.putInt(item.prefKey, idx);
      }
      editor.commit();
     }
     /**
      * Appends without clearing, so it is called once per instance from onCreate. The bound of 10
      * equals the number of buttons addButtonItem knows, so each slot 0 to 9 is checked once.
      */
     public void loadItems() {
      AppSettings.loadNetButtons(getSharedPreferences("aareaderconfig",0));
      for (int idx = 0; idx < 10; idx++) {
       addButtonItem(items, idx);
      }
      
     }
     @Override
     public void onCreate(Bundle savedInstanceState) {
      // Applying the theme ahead of super.onCreate lets the window pick it up.
      AppSettings.applyTheme(this);
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.drag_list_activity);
      ConfigActivityStyle.apply(this, getWindow());
      Button back_btn = (Button) findViewById(R.id.back_button);
      back_btn.setOnClickListener(new SortNetButtonCloseListener(this));
      // The list is filled before the adapter is created, so the adapter gets every row.
      loadItems();
      DragListView lv = (DragListView) findViewById(android.R.id.list);
      adapter = new DragListAdapter(this, items);
      lv.setAdapter(adapter);
     }
     @Override
     protected void onPause() {
      super.onPause();
      saveOrder();
     }
     @Override
     protected void onResume() {
      super.onResume();
      AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
     }
}
