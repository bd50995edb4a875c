package com.torberix.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep their keys in the order they were loaded, so a page's values are read back
 * in page order.
 */
public class OrderedProperties extends Properties {
	private final LinkedHashSet<Object> keys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		// Properties.load stores each entry through put, which records load order here; a repeated
		// key keeps its first position.
		keys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(keys);
	}

	@Override
	public Set<String> stringPropertyNames() {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		// Non-String keys are skipped, as in Properties.
		for (Object key : keys)
			if (key instanceof String)
				names.add((String) key);
		return names;
	}
}
