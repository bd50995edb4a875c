package com.torberix.readbook;

import com.torberix.lbook.FavoriteRecord;

/**
 * 列表项对象。
 */
public class ListItem {
	/**
	 * 序号。
	 */
	public int index;

	/**
	 * 关键字。
	 */
	public String key;

	/**
	 * 第一个数字。
	 */
	public int firstNumber;

	/**
	 * 第二个数字。
	 */
	public int secondNumber;

	/**
	 * 书籍标题。
	 */
	public String title;

	/**
	 * 书籍作者。
	 */
	public String author;

	/**
	 * 书籍副标题。
	 */
	public String subtitle;

	/**
	 * 书籍备注。
	 */
	public String note;

	/**
	 * 书籍摘要。
	 */
	public String summary;

	/**
	 * 数量。
	 */
	public int count;

	/**
	 * 是否可见。
	 */
	public boolean visible;

	/**
	 * 是否选中。
	 */
	public boolean selected;

	/**
	 * 是否已打勾。
	 */
	public boolean checked;

	/**
	 * 是否等待中。
	 */
	public boolean pending;

	/**
	 * 关联书籍信息。
	 */
	public FavoriteRecord bookInfo;

	/**
	 * 网络站点ID。
	 */
	public String siteId;

	/**
	 * 网络地址。
	 */
	public String url;

	/**
	 * 构造函数。
	 * 
	 * @param index
	 *            项序号。
	 */
	public ListItem(int index) {
		// Every text field except title and key starts as an empty string, so only those two can
		// be null.
		this.index = 0;
		author = "";
		subtitle = "";
		note = "";
		summary = "";
		count = 0;
		visible = true;
		selected = false;
		checked = false;
		pending = false;

		// The index argument overrides the 0 assigned above.
		this.index = index;
	}
}
