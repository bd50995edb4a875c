/*
 * X509 trust manager whose client and server checks are handed to the platform's default trust
 * manager. Certificate chains are therefore verified against the system trust store, and failures
 * surface as CertificateException.
 */
package com.torberix.vipimage;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertsManager implements X509TrustManager {

    TrustAllCertsManager(TlsSocketFactory trustAllSocketFactory) {
        this.factory = trustAllSocketFactory;
    }

    // 取系统默认的证书校验器
    private static X509TrustManager systemTrustManager() throws CertificateException {
        // A new default factory is built on every check. Initializing it with a null KeyStore
        // selects the system trust store, and the first X509 manager it offers is used.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Setup errors are rethrown as CertificateException so that the check fails rather
            // than passes.
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException {
        systemTrustManager().checkClientTrusted(chain, authType);
    }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    final TlsSocketFactory factory;
}
