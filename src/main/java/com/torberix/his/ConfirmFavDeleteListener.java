/*
 * Confirm button of the delete prompt that FavDeleteClickListener shows: it cancels the dialog,
 * removes the item at the position captured when the prompt opened, and refreshes the list.
 */
package com.torberix.his;

import android.content.DialogInterface;

import com.torberix.download.BookFileUtil;

class ConfirmFavDeleteListener implements DialogInterface.OnClickListener {
    final FavDeleteClickListener listener;
    final int pos;
    
    ConfirmFavDeleteListener(FavDeleteClickListener listener, int i) {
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
            // Both save calls get the shortened list; a save failure is only printed, and the item
            // stays removed in memory and on screen.
            BookFileUtil.saveBookFav(listener.adapter.items);
            BookFileUtil.saveTxtFav(listener.adapter.items);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
