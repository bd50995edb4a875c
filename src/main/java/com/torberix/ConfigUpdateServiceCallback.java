/*
 * Task callback that the service connection registers with the update service; its update and
 * error hooks take no action.
 */
package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

class ConfigUpdateServiceCallback extends TaskCallbackStub {
	final ConfigUpdateActivity a;

	ConfigUpdateServiceCallback(ConfigUpdateActivity a) {
		this.a = a;
	}

	@Override
	public void onTaskUpdate(int index, String msg) {

	}

	@Override
	public void onTaskError(int code, String message) {

	}
}
