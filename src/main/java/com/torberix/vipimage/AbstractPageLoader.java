/*
 * Base for loaders that load for a given string and must be released afterwards; a
 * ProgressCallback may be set, and subclasses record their state in handle and loaded, which start
 * at 0 and false.
 */
package com.torberix.vipimage;

import android.app.Activity;

public abstract  class AbstractPageLoader {
	protected ProgressCallback callback;
	protected Activity activity;

	public AbstractPageLoader(Activity activity) {
		this.activity = activity;
	}


	protected boolean loaded = false;

	protected long handle = 0;
	public static int defaultCode=110;
	public long getHandle() {
		return handle;
	}
	public void setCallback(ProgressCallback callback) {
		this.callback = callback;
	}
	public abstract void load(final String mobile);
	public boolean isLoaded() {
		return loaded;
	}
	/**
	 * <p>
	 * title: 释放文档
	 * </p>
	 */
	public abstract void release();
}
