/*
 * Contract for reporting progress of some work as a percentage and for signalling that it has
 * finished.
 */
package com.torberix.vipimage;

public interface ProgressCallback
{
	void onProgress(int percent);

	void onFinish();
}
