/*
 * Lets the user reorder, by dragging, the twelve buttons whose order keys start with
 * show_loc_button_. loadItems reads the stored orders into AppSettings and fills the list slot by
 * slot from 0 to 11, and a DragListAdapter displays it. On every pause, each row's list position
 * is written back as that button's order, so saved values run from 0 to one less than the row
 * count.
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

public class SortLocButtonActivity extends BaseActivity {
     private DragListAdapter adapter = null;
     /**
      * Rows in display order. saveOrder reads this list, so whatever order it holds at pause time
      * is the order that gets stored.
      */
     ArrayList items = new ArrayList();
     /**
      * Appends every button whose loaded order equals the given slot, testing the buttons in a
      * fixed sequence. If two buttons share a slot both are added, in this code's order (dec
      * before add, and so on). A button whose order is outside 0 to 11 is never added. Each item
      * carries its icon, title and the key its position is saved under.
      */
     private void addButtonItem(ArrayList aItems, int order) {
      
      if (order == AppSettings.locDecOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgja;
       item.title = AareadApp.getResourceString(R.string.f_jian_cpg);
       item.prefKey = "show_loc_button_dec_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locAddOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgjb;
       item.title = AareadApp.getResourceString(R.string.f_jia_cpg);
       item.prefKey = "show_loc_button_add_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locPlayOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.op;
       item.title = AareadApp.getResourceString(R.string.pb_modes);
       item.prefKey = "show_loc_button_play_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locSearchOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.search;
       item.title = AareadApp.getResourceString(R.string.m_search);
       item.prefKey = "show_loc_button_search_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locPrevOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgja_l;
       item.title = AareadApp.getResourceString(R.string.bt_prev_chapter);
       item.prefKey = "show_loc_button_prev_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locNextOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pgjb_l;
       item.title = AareadApp.getResourceString(R.string.bt_next_chapter);
       item.prefKey = "show_loc_button_next_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locMenuOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.pr;
       item.title = AareadApp.getResourceString(R.string.m_menu);
       item.prefKey = "show_loc_button_menu_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locProgressOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.op_p;
       item.title = AareadApp.getResourceString(R.string.bt_load_progress);
       item.prefKey = "show_loc_button_progress_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locFavOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.yjj;
       item.title = AareadApp.getResourceString(R.string.md_fav);
       item.prefKey = "show_loc_button_fav_order";
       aItems.add(item);
      }
      
      if (order == AppSettings.locShareOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.gx;
       item.title = AareadApp.getResourceString(R.string.bt_jiaf_upfd);
       item.prefKey = "show_loc_button_share_order";
       aItems.add(item);
      }
      if (order == AppSettings.locBookFavOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.book_fav;
       item.title = AareadApp.getResourceString(R.string.book_fav_action);
       item.prefKey = "show_loc_button_bookfav_order";
       aItems.add(item);
      }      
      if (order == AppSettings.locRetOrder) {
       ItemInfo item = new ItemInfo();
       item.iconRes = R.drawable.ret;
       item.title = AareadApp.getResourceString(R.string.return_lib);
       item.prefKey = "show_loc_button_ret_order";
       aItems.add(item);
      }   
      
      
     }
     /**
      * Stores each row's index as that row's order. For example, if search moved from slot 3 to
      * the top, it saves show_loc_button_search_order=0, and the rows that were at 0 to 2 save as
      * 1 to 3. Buttons not in the list keep their old stored values, and commit writes
      * synchronously.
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
      * Appends to items without clearing it, so it runs once per instance, from onCreate. The loop
      * bound of 12 matches the twelve buttons tested in addButtonItem, and the list ends up with
      * one row per button whose order is in 0 to 11.
      */
     public void loadItems() {
      AppSettings.loadLocButtons(getSharedPreferences("aareaderconfig",0));
      for (int idx = 0; idx < 12; idx++) {
       addButtonItem(items, idx);
      }
      
     }
     @Override
     public void onCreate(Bundle savedInstanceState) {
      // The theme must be applied before super.onCreate to take effect on this window.
      AppSettings.applyTheme(this);
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.drag_list_activity);
      ConfigActivityStyle.apply(this, getWindow());
      Button back_btn = (Button) findViewById(R.id.back_button);
      back_btn.setOnClickListener(new SortLocButtonCloseListener(this));
      // Items are loaded before the adapter is built, so the list is complete when first shown.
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
