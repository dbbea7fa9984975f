/*
 * Shared helpers for copying a stream, hiding the soft keyboard and building an Apache HTTP
 * client. The two static helpers stand alone, but getNewHttpClient is an instance method and needs
 * a Utils object. It sets the protocol and timeouts first, then registers plain and TLS schemes on
 * one registry, and the same params object feeds both the connection manager and the client.
 */
package com.cydeza.cydeza.imageutils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Utils {

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy without being
     * reported, and neither stream is closed here, so the caller owns both.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Read byte from input stream
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) break;
                // Write byte from output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Hide soft keyboard from screen.
     * @param mActivity Activity instance.
     */
    public static void hideSoftKeyboard(Activity mActivity) {
        // Uses the window token of the decor view, so the activity must already have a window;
        // flag 0 passes no hide flags.
        InputMethodManager inputMethodManager =
                (InputMethodManager) mActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Both timeouts are in milliseconds, so 500000 allows 500 seconds for connecting and for each
     * socket read.
     */
    private static final int SO_TIME_OUT = 500000;
    private static final int CONNECTION_TIME_OUT = 500000;
    public DefaultHttpClient getNewHttpClient() {
        try {
            SchemeRegistry registry = new SchemeRegistry();
            HttpParams params = new BasicHttpParams();

            params.setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);

            X509HostnameVerifier mHostNameVerifier =
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            // A key store of the platform default type, loaded with no stream and no password, so
            // it starts empty before it is handed to the socket factory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            CustomSSLSocketFactory sslFactory = new CustomSSLSocketFactory(trustStore);
            sslFactory.setHostnameVerifier(mHostNameVerifier);

            ClientConnectionManager connManager;

            // Plain sockets serve http on port 80, and the custom factory with the
            // browser-compatible hostname check serves https on 443.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslFactory, 443));

            connManager = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(connManager, params);

        } catch (Exception e) {

            // Any failure while building the key store or registry returns a default client
            // without these timeouts or the custom https scheme.
            return new DefaultHttpClient();

        }
    }
}
