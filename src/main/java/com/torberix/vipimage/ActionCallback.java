/*
 * Single-method callback interface; implementers put the action to run in onAction.
 */
package com.torberix.vipimage;

public interface ActionCallback {
	public void onAction();
}
