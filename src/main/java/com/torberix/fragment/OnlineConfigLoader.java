/*
 * Imports a site list into SiteRuleManager from two sources in turn: first the "siteindex" online
 * config parameter, read after refreshing online config for the fragment's activity, then text
 * downloaded from a fixed HTTPS address.
 */
package com.torberix.fragment;

import com.torberix.download.BookFileUtil;
import com.torberix.rule.SiteRuleManager;
import com.umeng.analytics.MobclickAgent;

class OnlineConfigLoader implements Runnable {
    final BookHisFragement fragment;

    OnlineConfigLoader(BookHisFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Each source has its own try block, so an exception in the config step is only printed
        // and the download step still runs.
        try {
            MobclickAgent.updateOnlineConfig(fragment.getActivity());
            String value = MobclickAgent.getConfigParams(fragment.getActivity(), "siteindex");
            SiteRuleManager.importSiteList(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String siteIndex = BookFileUtil.downloadText("https://www.config-host.example/site/forcelist.txt");
            SiteRuleManager.importSiteList(siteIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
