/*
 * Thread body that runs the owning list's loadList away from the calling thread.
 */
package com.torberix.fragment;

class BookHistoryLoaderRunnable implements Runnable {
    final BookHistoryList owner;
    BookHistoryLoaderRunnable(BookHistoryList ff){
        this.owner = ff;
    }
    @Override
    public void run() {
        owner.loadList();
    }
}
