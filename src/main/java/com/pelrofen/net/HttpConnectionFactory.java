package com.pelrofen.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the app's HTTP connections.
 */
public class HttpConnectionFactory {

    /** A server given in this system property takes the place of the one in each address. */
    public static final String SERVER_PROPERTY = "com.pelrofen.net.server";

    public static HttpURLConnection open(URL url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            url = new URL(server + url.getFile());
        }
        return (HttpURLConnection) url.openConnection();
    }
}
