/*
 * Parses JSON text with org.json's tokenizer, then copies the result recursively into this
 * package's types, so the rest of the app works only with JsonObject, JsonArray, Java null and
 * plain values. The name-value pairs live in a LinkedHashMap that convert fills directly and that
 * toString walks in the same order. Typed reads go through toNumber and toBoolean, which also
 * accept numeric and true/false strings. A JSON null and a missing name look alike to the get, opt
 * and isNull methods.
 */
package com.torberix.util.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose names keep the order they were read or put in. The get methods throw
 * JSONException for a missing or mistyped value; the opt methods return a fallback instead.
 */
public class JsonObject {
	/**
	 * Package-private so convert can fill it; a null value stands for JSON null.
	 */
	final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JsonObject() {
	}

	public JsonObject(String json) {
		this(toJsonObject(parse(json)));
	}

	/** Reads the stream to its end as UTF-8 text; the caller closes it. */
	public JsonObject(InputStream in) {
		this(readText(in));
	}

	private JsonObject(JsonObject parsed) {
		// Only the top-level entries are copied; nested objects and arrays are shared with the
		// parsed result.
		map.putAll(parsed.map);
	}

	private static JsonObject toJsonObject(Object value) {
		if (!(value instanceof JsonObject)) {
			throw new JSONException("not a JSON object");
		}
		return (JsonObject) value;
	}

	static String readText(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Decoding only after the whole stream is read keeps a multi-byte character that
			// straddles two buffers intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}

	/** Parses a JSON text with org.json and copies it into JsonObject, JsonArray and plain values. */
	static Object parse(String json) {
		try {
			// A top-level string or number comes back as a plain value, so callers check the type,
			// as toJsonObject does.
			return convert(new org.json.JSONTokener(json).nextValue());
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	private static Object convert(Object value) throws org.json.JSONException {
		if (value instanceof org.json.JSONObject) {
			org.json.JSONObject from = (org.json.JSONObject) value;
			JsonObject to = new JsonObject();
			for (Iterator<String> it = from.keys(); it.hasNext();) {
				String key = it.next();
				// Nested values convert by recursion; names are added in the order from.keys()
				// yields them.
				to.map.put(key, convert(from.get(key)));
			}
			return to;
		}
		if (value instanceof org.json.JSONArray) {
			org.json.JSONArray from = (org.json.JSONArray) value;
			JsonArray to = new JsonArray();
			for (int i = 0; i < from.length(); i++) {
				to.list.add(convert(from.get(i)));
			}
			return to;
		}
		// JSONObject.NULL becomes Java null, which is why isNull, opt and get cannot tell a JSON
		// null from a missing name.
		return value == org.json.JSONObject.NULL ? null : value;
	}

	public int length() {
		return map.size();
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public boolean isNull(String key) {
		return map.get(key) == null;
	}

	public Object opt(String key) {
		return map.get(key);
	}

	public Object remove(String key) {
		return map.remove(key);
	}

	public JsonObject put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	public JsonObject putInt(String key, int value) {
		return put(key, Integer.valueOf(value));
	}

	public JsonObject putLong(String key, long value) {
		return put(key, Long.valueOf(value));
	}

	public JsonObject putBoolean(String key, boolean value) {
		return put(key, Boolean.valueOf(value));
	}

	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String fallback) {
		Object value = map.get(key);
		// Any value type is turned into text: an Integer 5 gives "5", and a nested object gives
		// its JSON text.
		return value == null ? fallback : value.toString();
	}

	public String getString(String key) {
		return get(key).toString();
	}

	public String getString(String key, String fallback) {
		return optString(key, fallback);
	}

	public boolean optBoolean(String key) {
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean fallback) {
		// The strings "true" and "false" count in any letter case; other values give the fallback.
		Boolean value = toBoolean(map.get(key));
		return value == null ? fallback : value.booleanValue();
	}

	public boolean getBoolean(String key) {
		Boolean value = toBoolean(get(key));
		if (value == null) {
			throw new JSONException(key + " is not a boolean");
		}
		return value.booleanValue();
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int fallback) {
		// intValue truncates, so "12.9" or 12.9 gives 12; a non-numeric value gives the fallback.
		Number value = toNumber(map.get(key));
		return value == null ? fallback : value.intValue();
	}

	public int getInt(String key) {
		return getNumber(key).intValue();
	}

	public int getInt(String key, int fallback) {
		return optInt(key, fallback);
	}

	public long optLong(String key) {
		Number value = toNumber(map.get(key));
		return value == null ? 0 : value.longValue();
	}

	public long getLong(String key) {
		return getNumber(key).longValue();
	}

	public double optDouble(String key) {
		Number value = toNumber(map.get(key));
		// Missing or non-numeric values give NaN, which a caller tests with Double.isNaN.
		return value == null ? Double.NaN : value.doubleValue();
	}

	public double getDouble(String key) {
		return getNumber(key).doubleValue();
	}

	public JsonObject optJsonObject(String key) {
		Object value = map.get(key);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	public JsonObject getJsonObject(String key) {
		Object value = get(key);
		if (!(value instanceof JsonObject)) {
			throw new JSONException(key + " is not a JSON object");
		}
		return (JsonObject) value;
	}

	public JsonArray optJsonArray(String key) {
		Object value = map.get(key);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public JsonArray getJsonArray(String key) {
		Object value = get(key);
		if (!(value instanceof JsonArray)) {
			throw new JSONException(key + " is not a JSON array");
		}
		return (JsonArray) value;
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	private Object get(String key) {
		Object value = map.get(key);
		// A stored null throws here as well, so every get method fails on a JSON null.
		if (value == null) {
			throw new JSONException("no value for " + key);
		}
		return value;
	}

	private Number getNumber(String key) {
		Number value = toNumber(get(key));
		if (value == null) {
			throw new JSONException(key + " is not a number");
		}
		return value;
	}

	static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			if ("true".equalsIgnoreCase((String) value)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase((String) value)) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof String) {
			try {
				// Surrounding spaces are trimmed, so " 42 " gives 42.0; a numeric string always
				// becomes a Double.
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** JSON text of a value as it stands in an object or array. */
	static String valueToString(Object value) {
		if (value == null) {
			return "null";
		}
		// Nested values print through their own toString, which recurses down the tree.
		if (value instanceof JsonObject || value instanceof JsonArray || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Number) {
			try {
				// numberToString fails on NaN and infinite values; that failure is rethrown as
				// this package's unchecked JSONException.
				return org.json.JSONObject.numberToString((Number) value);
			} catch (org.json.JSONException e) {
				throw new JSONException(e.getMessage());
			}
		}
		// Everything else, strings included, is written as the quoted, escaped text of its
		// toString.
		return org.json.JSONObject.quote(value.toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// A length above 1 means an entry already follows the opening brace, so a comma is
			// needed.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(org.json.JSONObject.quote(e.getKey())).append(':').append(valueToString(e.getValue()));
		}
		return sb.append('}').toString();
	}
}
