package com.torberix.ad;

import cn.waps.OffersWebView;

/**
 * 应用推荐界面View
 */
public class AppleftView extends OffersWebView {
}
