package com.torberix.lbook;

/**
 * Told how many chapters a search found once SearchThread finishes scanning.
 */
public interface SearchCallback {

	void onChaptersFound(int count);
}
