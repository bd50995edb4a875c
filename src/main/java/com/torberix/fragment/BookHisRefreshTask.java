/*
 * Loads the site rules from assets, then starts the fragment's sync task only if the network check
 * for its activity passes.
 */
package com.torberix.fragment;

import com.torberix.download.BookFileUtil;
import com.torberix.rule.SiteRuleManager;

class BookHisRefreshTask implements Runnable {
    final BookHisFragement fragment;

    BookHisRefreshTask (BookHisFragement parent) {
        fragment = parent;
    }

    @Override
    public void run () {
        SiteRuleManager.loadAssetRules();
        if (BookFileUtil.checkNetwork(fragment.getActivity()))
            fragment.runSyncTask();
    }
}
