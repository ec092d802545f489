/*
 * getTrustManager picks the first X509 trust manager from the platform's default factory, and
 * getSocketFactory builds a TLS context around that same manager, so callers can obtain a socket
 * factory together with the trust manager behind it.
 */
package app.vpnservice.util.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS with the platform's default trust.
 */
public final class SslConfig {

    public static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when the factory offers no X509 manager; getSocketFactory passes this
        // exception on to its caller.
        throw new GeneralSecurityException("no X509TrustManager");
    }

    public static SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{getTrustManager()}, null);
        return context.getSocketFactory();
    }
}
