package com.torberix.shu;

import java.util.ArrayList;

/**
 * A ranking or category with its entries (JsonObject, each with its "name").
 */
class TopListGroup {
	String id;
	String name;
	/**
	 * Entries as JsonObject; the adapter shows each one's name, or empty text when there is none.
	 */
	ArrayList children;
}
