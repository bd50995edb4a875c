/*
 * Screen that lists the sites' top lists in an expandable list. Each onResume starts a background
 * thread that runs HideSitesRunnable with this activity; results come back through sendmessage to
 * the handler, and initList moves the gathered listItems into the adapter. doConfig opens the app
 * settings screen and configSite opens the site rules screen.
 */
package com.torberix.toplist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.config.AppConfigActivity;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

/**
 * The top lists of the sites in use, one group per site; the sites' lists are gathered in the
 * background each time the screen shows.
 */
public class TopInfoActivity extends BaseActivity {
	/**
	 * Holds the entries of one gathering pass; initList empties it after copying, so the next pass
	 * does not add to old entries.
	 */
	final ArrayList listItems = new ArrayList();
	private ExpandableListView listView;
	private TopInfoAdapter adapter;
	private final Handler handler = new WeakActivityHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_info);
		((Button) findViewById(R.id.top_info_back)).setOnClickListener(new TopInfoFinishListener(this));
		((Button) findViewById(R.id.top_info_config)).setOnClickListener(new TopInfoConfigListener(this));
		((Button) findViewById(R.id.top_info_sites)).setOnClickListener(new TopInfoConfigSiteListener(this));
		listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setGroupIndicator(null);
		adapter = new TopInfoAdapter(this, new ArrayList());
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityWindow(this);
		new Thread(new HideSitesRunnable(this)).start();
	}

	final void sendmessage(int what, String obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * Shows the lists that the background pass gathered.
	 */
	final void initList() {
		// backData is the list the adapter was built with, so until the filter replaces lists,
		// refilling it also changes what is shown.
		adapter.backData.clear();
		adapter.backData.addAll(listItems);
		listItems.clear();
		adapter.notifyDataSetChanged();
	}

	final void doConfig() {
		startActivity(new Intent(this, AppConfigActivity.class));
	}

	final void configSite() {
		startActivity(new Intent(this, ConfigRuleActivity.class));
	}
}
