package com.torberix.shu;

import com.torberix.util.json.JsonObject;

/**
 * Told which entry of which group was tapped in the rankings.
 */
interface TopItemClickListener {
	/**
	 * book is the tapped child's JsonObject, and group is the TopListGroup that holds it.
	 */
	void onTopItemClick(TopListGroup group, JsonObject book);
}
