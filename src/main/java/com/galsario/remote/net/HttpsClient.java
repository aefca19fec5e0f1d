/*
 * Opens an HTTPS connection to the given URL and returns the whole response body as a string.
 */
package com.galsario.remote.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches one page over HTTPS.
 */
public class HttpsClient {
    private final String mUrl;

    public HttpsClient(String url) {
        mUrl = url;
    }

    /**
     * The page's body as text.
     */
    public String run() throws Exception {
        // An HTTP error status makes getInputStream throw, so run ends with an exception instead
        // of a body.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(mUrl).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops at -1, the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
