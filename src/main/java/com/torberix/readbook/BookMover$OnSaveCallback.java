package com.torberix.readbook;

/**
 * Called when the user says the book has already been saved.
 */
public interface BookMover$OnSaveCallback {
	public void onSaveChosen();
}
