package com.torberix.download.service;

import com.torberix.vipimage.AppSettings;

/**
 * Passes each client call on to the service's download queue.
 */
class UpdateBinderImpl extends UpdateServiceStub {
	final UpdateService service;

	UpdateBinderImpl(UpdateService service) {
		this.service = service;
	}

	@Override
	public void addTaskWithOptions(String saveDir, String name, String url, int mode, int startIndex, int stopAfter) {
		service.updateManager.enqueueRange(saveDir, name, url, mode, startIndex, stopAfter);
	}

	@Override
	public void addTask(String saveDir, String name, String url) {
		service.updateManager.enqueueUpdate(saveDir, name, url);
	}

	@Override
	public void clearTasks() {
		// Does the same as cancelAll.
		service.updateManager.cancelAll();
	}

	/**
	 * Runs the queued tasks. With none queued and no run going (the home screen's update clears
	 * the queue first), the shelf's books marked for update are queued.
	 */
	@Override
	public void start() {
		// The shelf is queued only into an idle, empty queue, so tasks that are already queued are
		// never mixed with it.
		if (!service.updateManager.isRunning() && !service.updateManager.hasTasks()) {
			service.updateManager.enqueueLocalBooks();
		}
		// Called even when nothing is queued.
		service.updateManager.startDelayed();
	}

	@Override
	public String getTaskInfo(String saveDir, int index) {
		return service.updateManager.getChapterText(saveDir, index);
	}

	@Override
	public void cancelAll() {
		service.updateManager.cancelAll();
	}

	@Override
	public boolean isRunning() {
		return service.updateManager.isRunning();
	}

	/**
	 * Stops the book being downloaded; the queue goes on with the next one.
	 */
	@Override
	public void pause() {
		service.updateManager.abortCurrent();
	}

	@Override
	public void resume() {
		// Only restarts the queue. The book that pause stopped is not picked up again here.
		service.updateManager.startDelayed();
	}

	/**
	 * Clients call this once bound: while no download runs, the service leaves the foreground.
	 */
	@Override
	public void shutdown() {
		// While a download runs, the notification stays up.
		if (!service.updateManager.isRunning()) {
			service.hideNotify();
		}
	}

	/**
	 * Queues an update of every book on the shelf.
	 */
	@Override
	public void refresh() {
		// Unlike start, this queues the shelf even while a run is going or tasks are waiting.
		service.updateManager.enqueueLocalBooks();
	}

	@Override
	public void registerCallback(TaskCallback taskCallback) {
		service.updateManager.registerCallback(taskCallback);
	}

	@Override
	public void setNotifyEnabled(boolean enabled) {
		// A global setting, so it applies to every client, not only the caller.
		AppSettings.downloadProgressActive = enabled;
	}

	@Override
	public void setAutoDownload(boolean enabled) {
		AppSettings.autoUpdate = enabled;
	}

	/**
	 * Nothing in the app keeps a wifi-only setting, so this changes nothing.
	 */
	@Override
	public void setWifiOnly(boolean enabled) {
	}

	@Override
	public void unregisterCallback(TaskCallback taskCallback) {
		service.updateManager.unregisterCallback(taskCallback);
	}
}
