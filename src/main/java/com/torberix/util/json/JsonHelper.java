package com.torberix.util.json;

/**
 * Turns parsed JSON back into text, for the site rules that read a JSON page as text.
 */
public class JsonHelper {
	/**
	 * The output is compact JSON with names in stored order.
	 */
	public static String jsobjToJsonString(JsonObject json) {
		return json.toString();
	}

	public static String jsarrayToJsonString(JsonArray json) {
		return json.toString();
	}
}
