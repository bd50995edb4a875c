/*
 * Lists the built-in styles from the app assets and the extended styles unpacked under the cache
 * folder, marking the one that matches the current style name. The list is rebuilt on every
 * resume, so styles installed through the StyleExplorer this screen opens show up on return.
 * selectStyle runs for a chosen item: if that item is the selected style, the first list entry
 * becomes the saved style, and a non-built-in item's folder is then deleted from disk.
 */
package com.torberix.style;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class StyleManageActivity extends BaseActivity
{
	private ListView listView=null;
	private StyleAdapter adapter=null;
	ArrayList styles;
	/**
	 * Written by the list listeners; loadStyles does not touch it.
	 */
	int currentIndex=0;
	private android.widget.AdapterView.OnItemSelectedListener itemSelectedListener=new ItemSelectListener(this);

	private android.widget.AdapterView.OnItemLongClickListener itemLongClickListener=new ItemLongClickListener(this);
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new StyleItemClickListener(this);
	private void loadStyles()
	{
		try
		{
			// The adapter is detached while the shared styles list is rebuilt and attached again
			// at the end.
			this.listView.setAdapter(null);
			styles.clear();
			String currentStyle=AppSettings.styleName;
			String[] files=this.getAssets().list("style");
			File file=new File(AppSettings.appPath+"/cache/extendstyle/");
			// The extended-style folder is created if missing so listing it returns entries rather
			// than failing.
			if (!file.exists())
				file.mkdirs();
			String[] exntends=file.list();
			int i=0;
			int size=0;
			if (exntends!=null)
			{
				size=exntends.length;
			}
			// Built-ins take indexes 0 to files.length-1 and extended styles follow, so with 3
			// built-ins and 2 extras count is 5 and the extras sit at 3 and 4.
			i=files.length;
			int count=size+i;
			for (i=0;i<files.length;i++)
			{
				StyleItem item=new StyleItem();
				String path="style/"+files[i]+"/content.json";
				InputStream input=StyleHelper.openStream(this,true,path);
				try
				{
					BufferedInputStream bis=new BufferedInputStream(input);
					JsonObject json=new JsonObject(bis);
					bis.close();
					input.close();
					// The display name comes from the "name" field of the style's content.json; if
					// reading or parsing fails, the folder name is used.
					item.name=json.getString("name");
				}
				catch (Exception e)
				{
					item.name=files[i];
					e.printStackTrace();
				}
				item.path="style/"+files[i];
				item.builtin=true;
				// Built-in paths look like "style/<folder>" and extended ones like
				// "extendstyle/<folder>", matching the form stored in AppSettings.styleName.
				if (item.path.equals(currentStyle))
					item.selected=true;
				else
					item.selected=false;
				styles.add(item);
			}
			if (exntends!=null)
			{
				for (i=files.length;i<count;i++)
				{
					StyleItem item=new StyleItem();
					item.name=exntends[i-files.length];
					item.path="extendstyle/"+exntends[i-files.length];
					item.builtin=false;
					if (item.path.equals(currentStyle))
						item.selected=true;
					else
						item.selected=false;
					styles.add(item);
				}
			}
			listView.setAdapter(adapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void deleteRecursive(File f)
	{
		if (!f.exists() || f == null)
			return;
		// Children are removed before the folder itself so the folder is empty when it is deleted.
		if (f.isDirectory())
		{
			File[] subFiles = AppSettings.listBookFiles(f);
			if (subFiles != null)
				for (File ded : subFiles)
					deleteRecursive(ded);
		}
		BookFileUtil.deleteBook(f.getPath());
	}

	final void openExplorer()
	{
		Intent intent = new Intent();
		intent.setClass(this,StyleExplorer.class);
		Bundle b = new Bundle();
		// The explorer starts in the parent of appPath, e.g. "/sdcard/app" gives "/sdcard".
		b.putString("filepath",AppSettings.appPath.substring(0,AppSettings.appPath.lastIndexOf('/')));
		intent.putExtras(b);
		this.startActivityForResult(intent,0);
	}

	public void selectStyle(StyleItem item)
	{
		// When the item is the current style, the first list entry (a built-in whenever the assets
		// hold any) becomes current, is saved under "style" in the "aareaderconfig" preferences
		// and reloaded.
		if (item.selected)
		{
			StyleItem styleItem=(StyleItem) styles.get(0);
			if (styleItem!=null)
			{
				SharedPreferences prefs =this.getSharedPreferences("aareaderconfig", 0);
				styleItem.selected=true;
				AppSettings.styleName=styleItem.path;
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("style",styleItem.path);
				edit.commit();
				adapter.notifyDataSetChanged();
				AareadApp app=(AareadApp)this.getApplicationContext();
				AareadApp.loadStyle();
			}
		}
		// Only extended styles are deleted; their folder is appPath/cache/ plus the item path,
		// e.g. appPath/cache/extendstyle/blue/, and built-in assets are never touched.
		if (!item.builtin)
		{
			deleteRecursive(new File(AppSettings.appPath+"/cache/"+item.path+"/"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_style);
		BookSelectStyleLoader.apply(this,this.getWindow());
		Button button=(Button) this.findViewById(R.id.btn_manage);
		button.setOnClickListener(new ManageClickListener(this));
		button=(Button) this.findViewById(R.id.btn_close);
		button.setOnClickListener(new FinishClickListener(this));
		// The list is left empty here and filled in onResume through loadStyles.
		this.styles=new ArrayList();
		this.listView=(ListView) findViewById(R.id.style_list);
		this.listView.setDrawingCacheEnabled(false);
		this.adapter=new StyleAdapter(this, R.layout.style_list_item, styles);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setOnItemSelectedListener(this.itemSelectedListener);
		this.listView.setOnItemLongClickListener(this.itemLongClickListener);

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		AppSettings.applyActivitySettings(this,BookSelectStyleLoader.lightStatus);
		this.loadStyles();
	}
}
