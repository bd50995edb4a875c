/*
 * Callback for the end of a page animation: it drops the view's tunecall reference, then fires the
 * page-end event.
 */
package com.torberix.lbook;

import com.torberix.vipimage.TuneCallback;

class TuneEndListener implements TuneCallback
{

    final ReadView view;

    TuneEndListener(ReadView readview)
    {
 
    	super();
    	view = readview;
    }

    @Override
    public void onTuneEnd()
    {
        view.tunecall = null;
        view.firePageEndEvent();
    }
}
