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
        return (HttpURLConnection) new URL(address(url.toString())).openConnection();
    }

    /** The address to use for url: its own, or its path on the server of SERVER_PROPERTY. */
    public static String address(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Keeps everything from the first slash after the host onward. The address must have a
        // path after its host.
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
