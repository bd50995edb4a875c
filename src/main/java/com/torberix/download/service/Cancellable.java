/*
 * Exposes a polled cancellation flag: ChapterDownloader implements it and ProgressCallback reads
 * it for download code.
 */
package com.torberix.download.service;

public interface Cancellable {
    boolean isCancelled();
}
