/*
 * Hands out a new LenientCookieSpec on every newInstance call and ignores the HTTP params given.
 */
package com.torberix.vipimage;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class EasyCookieSpecFactory implements CookieSpecFactory {

    public CookieSpec newInstance(HttpParams params) {
        return new LenientCookieSpec(this);
    }
}
