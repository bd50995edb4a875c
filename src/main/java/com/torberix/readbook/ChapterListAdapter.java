/*
 * Fills a chapter list. Each row shows a one-based number, the page count when it is above one,
 * and the title; a status button whose background tells whether the chapter has all pages for the
 * selected name; an optional checkbox for the chapter's finished flag; and highlight colours for
 * the selected position. Backgrounds come from ChapterStyle, with bundled drawables as fallback.
 * The setters only store values, so the list must be redrawn before a change shows.
 */
package com.torberix.readbook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.ChapterStyle;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;

import java.util.List;

/**
 * 章节列表的适配器。
 */
public class ChapterListAdapter extends ArrayAdapter {
	/**
	 * Row index to highlight; -1 matches no position, so by default no row is highlighted.
	 */
	private int selectedPosition = -1;
	/**
	 * Passed to hasAllPages to choose each status button's background.
	 */
	private String selectedName;

	// 是否显示复选框
	private boolean showCheckBoxes = false;

	private List items = null;
	private LayoutInflater inflater;

	private Drawable selectedBackground;
	private Drawable normalBackground;

	/**
	 * 构造函数，传入参数和基类相同。
	 * 
	 * @param context
	 *            应用程序上下文。
	 * @param textViewResourceId
	 *            布局文件ID。
	 * @param objects
	 *            数组或集合对象。
	 */
	public ChapterListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) LayoutInflater.from(context);

		items = objects;
		// 设置默认背景
		ChapterStyle.load(context);
		selectedBackground = ChapterStyle.fineBackground;// 被选中背景
		normalBackground = ChapterStyle.emptyBackground;// 普通背景

		// Either style background may be null, and a bundled drawable then takes its place, so
		// getView has one to draw.
		if (selectedBackground == null) {
			selectedBackground = ViewUtils.loadDrawable(getContext().getApplicationContext(), R.drawable.tart);
		}

		if (normalBackground == null) {
			normalBackground = ViewUtils.loadDrawable(getContext().getApplicationContext(), R.drawable.norm);
		}
	}

	/**
	 * Recycles both status-button backgrounds and ignores any exception raised while doing so.
	 */
	public void releaseDrawables() {
		try {
			ViewUtils.recycleDrawable(selectedBackground);
			ViewUtils.recycleDrawable(normalBackground);
		} catch (Exception e) {
		}
	}

	/**
	 * Only stores the value; the highlight moves when rows are next drawn.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public void setSelectedName(String name) {
		selectedName = name;
	}

	public void setShowCheckBoxes(boolean visible) {
		showCheckBoxes = visible;
	}

	/**
	 * Reads from the list passed to the constructor and casts to ChapterItem; an index outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public ChapterItem getChapter(int position) {
		return (ChapterItem) items.get(position);
	}

	/**
	 * 获取列表项的个数
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 获取与给定索引在数组绑定的项
	 */
	@Override
	public Object getItem(int position) {
		return getChapter(position);
	}

	/**
	 * 获取列表项的id。此处直接返回position参数。
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取视图。
	 * 
	 * @param position
	 *            项序号。
	 * @param convertView
	 *            当前的视图。
	 * @param parent
	 *            上级视图。
	 * @return 返回当前视图或新的视图。
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// convertView = builder_tv_chapter_item.xml（即：布局文件）
		if (convertView != null) {
			// A recycled row already carries its holder, so the view lookups below run only when a
			// row is inflated.
			holder = (ItemViewHolder) convertView.getTag();// 获取当前标签
		} else {
			convertView = inflater.inflate(R.layout.builder_tv_chapter_item, null);
			holder = new ItemViewHolder(this);
			holder.stateButton = (Button) convertView.findViewById(R.id.control_button);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkbox);
			holder.titleView = (TextView) convertView.findViewById(R.id.chapter_name);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.chapter_container);
			float ratio = AppSettings.listScale;
			// Text size is 16 sp times AppSettings.listScale, e.g. a scale of 1.5 gives 24 sp; it
			// is set only when the row is inflated.
			holder.titleView.setTextSize(16 * ratio);
			holder.checkBox.setChecked(false);
			convertView.setTag(holder);
		}

		ChapterItem chapter = getChapter(position);

		if (chapter != null) {
			/*
			 * 显示序号及标题
			 */
			holder.titleView.setText("");
			// Builds the label in pieces: for position 4, 12 pages and title "Intro" it reads "[5]
			// (12)Intro"; with one page the count is left out.
			holder.titleView.append("[");
			holder.titleView.append(Integer.toString(position + 1));
			holder.titleView.append("]  ");
			/*
			 * (1).章节页数
			 */
			int imgCnt = chapter.getPageCount();// 获取章节页数
			if (imgCnt > 1) {
				holder.titleView.append("(");
				holder.titleView.append(Integer.toString(imgCnt));
				holder.titleView.append(")");
			}

			if (chapter.title != null) {
				holder.titleView.append(chapter.title);
			}

			/*
			 * (2).设置状态按钮背景
			 */
			if (chapter.hasAllPages(selectedName)) {
				holder.stateButton.setBackgroundDrawable(selectedBackground);
			} else {
				holder.stateButton.setBackgroundDrawable(normalBackground);
			}

			// Hidden checkboxes are set GONE; when shown, the box mirrors the chapter's finished
			// flag.
			if (!showCheckBoxes) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setChecked(chapter.finished);
			}

			// When a ChapterStyle apply call returns false, a fixed look is used instead: the lace
			// drawable with white text for the selected row, and transparent with black text
			// otherwise.
			if (selectedPosition == position) {
				if (!ChapterStyle.applySelectedBackground(convertView)) {
					convertView.setBackgroundResource(R.drawable.lace);
				}

				if (!ChapterStyle.applySelectedText(holder.titleView)) {
					holder.titleView.setTextColor(Color.WHITE);
				}
			} else {
				if (!ChapterStyle.applyNotSelectedBackground(convertView)) {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}

				if (!ChapterStyle.applyNotSelectedText(holder.titleView)) {
					holder.titleView.setTextColor(Color.BLACK);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holder for the views of a chapter list item
	 */
	public static class ItemViewHolder {
		final ChapterListAdapter owner;
		public TextView titleView;
		public Button stateButton;
		public CheckBox checkBox;
		public RelativeLayout container;

		public ItemViewHolder(ChapterListAdapter holder) {
			owner = holder;
		}
	}
}
