package com.torberix.lbook;

/**
 * Told how many hits a search found once SearchThread finishes scanning.
 */
public interface SearchCallback {

	void onChaptersFound(int count);
}
