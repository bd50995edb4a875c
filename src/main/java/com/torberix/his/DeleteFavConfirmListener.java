/*
 * Confirm handler that cancels its dialog, removes the item at the position given at construction
 * from the owning listener's adapter list, redraws the list, and saves the shortened list.
 */
package com.torberix.his;

import android.content.DialogInterface;

import com.torberix.download.BookFileUtil;

class DeleteFavConfirmListener implements DialogInterface.OnClickListener {
    final BookFavDeleteClickListener listener;
    final int pos;
    
    DeleteFavConfirmListener(BookFavDeleteClickListener listener, int i) {
        this.listener = listener;
        pos = i;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
        listener.adapter.items.remove(pos);
        listener.adapter.notifyDataSetChanged();
        try {
        	// A failure in either save is only printed; the removal already made in memory is
        	// kept.
        	BookFileUtil.saveBookFav(listener.adapter.items);
            BookFileUtil.saveTxtFav(listener.adapter.items);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

}
