/*
 * Builds the OkHttp client that NetworkAgent uses. createClient loads the platform's default trust
 * managers on its first call and keeps them in a static field. Each call then initialises a new
 * SSL context with those trust managers and hands its socket factory to a new client.
 */
package com.mp.sharedandroid.net;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    /**
     * One shared empty array is returned by every call to getAcceptedIssuers.
     */
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
    private static TrustManager[] trustManagers;

    public static OkHttpClient createClient() {
        OkHttpClient okClient = null;

        try {
            // Trust managers are computed only once and reused by every later call.
            if (trustManagers == null) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust store.
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
            }

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            okClient = (new OkHttpClient.Builder()).sslSocketFactory(sslSocketFactory).build();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // When a GeneralSecurityException occurs, okClient is never assigned and callers receive
        // null.
        return okClient;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }
}
