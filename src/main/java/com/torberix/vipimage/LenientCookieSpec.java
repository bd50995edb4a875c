/*
 * Cookie spec that keeps BrowserCompatSpec parsing but replaces validate with an empty method, so
 * validation never rejects a parsed cookie.
 */
package com.torberix.vipimage;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

// 解析异常的cookie时不抛出异常
class LenientCookieSpec extends BrowserCompatSpec {

    final EasyCookieSpecFactory factory;

    LenientCookieSpec(EasyCookieSpecFactory factory) {
        this.factory = factory;
    }


    @Override
    public void validate(Cookie cookie, CookieOrigin origin) {

    }
}
