/*
 * Stores array values in the public list with the same value model as JsonObject: nested
 * JsonObject and JsonArray, null for JSON null, and plain values; parsing goes through
 * JsonObject.parse and printing through JsonObject.valueToString. The opt methods return a
 * fallback for a bad index, while the get methods throw JSONException.
 */
package com.torberix.util.json;

import java.util.ArrayList;

/**
 * A JSON array; its values stand in the public list, in order.
 */
public class JsonArray {
	public ArrayList<Object> list = new ArrayList<Object>();

	public JsonArray() {
	}

	public JsonArray(String json) {
		Object value = JsonObject.parse(json);
		if (!(value instanceof JsonArray)) {
			throw new JSONException("not a JSON array");
		}
		// The parsed array's list is taken over as is; a text whose top value is not an array has
		// already thrown above.
		list = ((JsonArray) value).list;
	}

	public int length() {
		return list.size();
	}

	public JsonArray put(Object value) {
		list.add(value);
		return this;
	}

	public Object remove(int index) {
		return list.remove(index);
	}

	public void clear() {
		list.clear();
	}

	public String optString(int index) {
		Object value = index >= 0 && index < list.size() ? list.get(index) : null;
		return value == null ? "" : value.toString();
	}

	public int getInt(int index) {
		// A numeric string counts too: "7.9" becomes the Double 7.9, then 7.
		Number value = JsonObject.toNumber(get(index));
		if (value == null) {
			throw new JSONException("value " + index + " is not a number");
		}
		return value.intValue();
	}

	public JsonObject optJsonObject(int index) {
		Object value = index >= 0 && index < list.size() ? list.get(index) : null;
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	public JsonObject getJsonObject(int index) {
		Object value = get(index);
		if (!(value instanceof JsonObject)) {
			throw new JSONException("value " + index + " is not a JSON object");
		}
		return (JsonObject) value;
	}

	private Object get(int index) {
		// A null entry counts as missing, as in JsonObject.get.
		if (index < 0 || index >= list.size() || list.get(index) == null) {
			throw new JSONException("no value at " + index);
		}
		return list.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JsonObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
