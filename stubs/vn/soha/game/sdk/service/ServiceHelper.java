package vn.soha.game.sdk.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the publisher SDK's HTTP helper (not served by any registry). The system property
 * soha.sdk.host (e.g. http://127.0.0.1:8089) replaces the URL's scheme and host, so that runs and
 * tests reach this machine; without it the URL is used as given.
 */
public class ServiceHelper {
    public static final String HOST_PROPERTY = "soha.sdk.host";

    /** A GET; the body on a 2xx answer, null on any failure. */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            String host = System.getProperty(HOST_PROPERTY);
            if (host != null && !host.isEmpty()) {
                target = new URL(host + target.getFile());
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w("ServiceHelper", "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
