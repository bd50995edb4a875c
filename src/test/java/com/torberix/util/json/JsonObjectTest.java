/*
 * Exercises JsonObject's parser and writer. Nested objects and arrays are read through the get and
 * opt accessors and serialise back to the exact input text. The opt methods return defaults for
 * missing or mistyped keys, while get throws JSONException on a null value, and an unbalanced
 * array is rejected.
 */
package com.torberix.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectTest {

	@Test
	public void parsesNestedObjectsAndArraysAndWritesThemBack() {
		String text = "{\"searchrule\":{\"siteindex\":\"book.site\",\"isinuse\":true},"
				+ "\"replacelist\":[{\"key\":\"a\",\"val\":\"b\"},{\"key\":\"c\",\"val\":\"d\"}],\"arrayx\":[1,2]}";
		JsonObject json = new JsonObject(text);

		assertEquals("book.site", json.getJsonObject("searchrule").getString("siteindex"));
		assertEquals(true, json.optJsonObject("searchrule").optBoolean("isinuse", false));
		assertEquals("d", json.optJsonArray("replacelist").optJsonObject(1).optString("val"));
		assertEquals(2, json.getJsonArray("arrayx").getInt(1));
		// An exact match means key order and formatting are kept, with no spaces added.
		assertEquals(text, json.toString());
	}

	@Test
	public void missingValuesFallBackForOptAndThrowForGet() {
		JsonObject json = new JsonObject("{\"n\":null,\"s\":\"x\"}");

		assertEquals("", json.optString("none"));
		// The key s holds a non-number, so the default 7 comes back rather than an exception.
		assertEquals(7, json.optInt("s", 7));
		assertNull(json.optJsonObject("s"));
		try {
			json.getJsonObject("n");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test(expected = JSONException.class)
	public void malformedTextThrows() {
		// The array is closed by } instead of ], so parsing must throw.
		new JsonObject("{\"a\":[1,2}");
	}
}
