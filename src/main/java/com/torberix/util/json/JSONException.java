package com.torberix.util.json;

/**
 * Thrown when a text is not valid JSON, or when a get method finds no value of the asked type.
 */
public class JSONException extends RuntimeException {
	/**
	 * This is unchecked, so parse and get calls need no throws clause.
	 */
	public JSONException(String message) {
		super(message);
	}
}
