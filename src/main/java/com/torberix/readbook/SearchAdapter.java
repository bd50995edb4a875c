/*
 * Shows search results as one text row each: a one-based number and title, optionally the site's
 * display name, and an indented second line with the note and subtitle. getView hands off to
 * buildView, which reuses a row's holder when present and applies CommonStyle only when a row is
 * inflated.
 */
package com.torberix.readbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.CommonStyle;

import java.util.List;

/**
 * 书籍搜索界面中搜索结果列表的适配器。
 */
public class SearchAdapter extends ArrayAdapter {

	/**
	 * Off by default; when on, buildView looks up each item's site by siteId.
	 */
	private boolean showSiteInfo = false; // 是否显示站点名称

	/**
	 * 和基类相同。
	 */
	public SearchAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);

		CommonStyle.load(context);
	}

	public View buildView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity, since its layout inflater is used.
		Activity context = (Activity) this.getContext();
		ListItem item = (ListItem) getItem(position);
		SearchItemHolder holder = null;
		// 只有可复用的视图带有 SearchItemHolder 标签
		if (convertView != null && convertView.getTag() instanceof SearchItemHolder) {
			holder = (SearchItemHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.simple_search_item, null);
			holder = new SearchItemHolder();

			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			CommonStyle.applyBackground(convertView);
			CommonStyle.applyTextColor(holder.title);
			convertView.setTag(holder);
		}

		/*
		 * (1).添加书名,序列号等，比如:[1]xxxx书籍名称
		 */
		String title = "  [" + (position + 1) + "]  " + item.title;

		if (showSiteInfo) {
			/*
			 * (2).查找站点信息，未找到时为null
			 */
			SiteInfo site = Sitemanager.findSiteInfo(item.siteId);
			if (site != null) {
				/*
				 * 根据站点的显示名称添加title
				 */
				title += "  " + site.getName();
			}
		}

		/*
		 * (3).如果存在备注，或者，书籍副标题，则在下一行显示
		 */
		if ((item.note != null) || (item.subtitle != null)) {
			// Reached when either note or subtitle is non-null. ListItem starts both as empty
			// strings, so unless one is set to null this line is added; e.g. title "Tides", note
			// "done" and subtitle "vol 2" at position 0 give "  [1]  Tides\n    done   vol 2".
			title += "\n    ";
			if (item.note != null) {
				title += item.note + "   ";
			}

			if (item.subtitle != null) {
				title += item.subtitle;
			}
		}

		holder.title.setText(title);

		return convertView;
	}

	/**
	 * 设置是否在标题后显示站点名称。
	 */
	public void setShowSiteInfo(boolean showId) {
		showSiteInfo = showId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) getItem(position);
		return buildView(position, convertView, parent);
	}
}
