package com.torberix.his;

import com.torberix.lbook.FavoriteRecord;

/**
 * One entry of the reading history (bookhis.xml) or of the favourites (bookfav.xml, txtfav.xml).
 * type 0 is a fixed entry (funId 2 the online store, 1 the text reader), 1 an image/online book whose
 * folder under the app path is title, 2 a local text book. index is the chapter (text books: the
 * read position), path the page inside it (text books: the file), lineId the line (text
 * favourites: the read percent), filePos the offset; desc is the user's note; funId 3 marks a chm
 * book; record is the local book's row; checked is the row's tool bar shown.
 */
public class BookHis {
	public int type;
	public String title;
	public String desc;
	public String chapter;
	/**
	 * Kept as text; readers parse it as a number.
	 */
	public String index;
	public String path;
	public String lineId;
	public int filePos;
	public String date;
	public int funId;
	public int unreadCount;
	public int iconRes;
	public FavoriteRecord record;
	public boolean checked;

	/**
	 * Only type is set here; every other field starts at null, 0 or false.
	 */
	public BookHis(int type) {
		this.type = type;
	}
}
