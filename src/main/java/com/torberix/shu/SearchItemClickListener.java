package com.torberix.shu;

import com.torberix.util.json.JsonObject;

/**
 * Told which entry of a grid was tapped; type tells the grids apart.
 */
interface SearchItemClickListener {
	/**
	 * type is the value given to setItemClickListener of the tapped grid.
	 */
	void onItemClick(JsonObject book, int type);
}
