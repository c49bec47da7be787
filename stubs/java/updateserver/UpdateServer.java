/*
 * Stand-in for the app's update server (query_updates2): a small HTTP server on this machine. It
 * reads the request's parameters, compares the app's version (PV) with the latest version it is
 * given, and answers with the X-IS-* update headers; a posted gzip usage log is kept. Point the
 * app at it with the system property com.pelrofen.net.server = address().
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer implements HttpHandler {
    private final String latestVersion;
    private final String updateUrl;
    private final String note;
    private final HttpServer server;
    /** The parameters of the last request, and the last log posted. */
    public volatile Map<String, String> lastParams;
    public volatile byte[] lastLog;

    public UpdateServer(String latestVersion, String updateUrl, String note) throws IOException {
        this.latestVersion = latestVersion;
        this.updateUrl = updateUrl;
        this.note = note;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app/query_updates2", this);
        server.start();
    }

    public String address() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // The app encodes some values twice; both layers come off.
                    String value = URLDecoder.decode(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), "UTF-8");
                    params.put(pair.substring(0, eq), value);
                }
            }
        }
        lastParams = params;
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            lastLog = body.toByteArray();
        }
        String version = params.get("PV");
        if (version != null && compare(latestVersion, version) > 0) {
            exchange.getResponseHeaders().add("X-IS-Update-URL", updateUrl);
            exchange.getResponseHeaders().add("X-IS-Update-Version", latestVersion);
            exchange.getResponseHeaders().add("X-IS-Update-Note", note);
            exchange.getResponseHeaders().add("X-IS-Importance", "1");
        } else {
            exchange.getResponseHeaders().add("X-IS-Update-URL", "N/A");
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Compares dotted versions part by part as numbers: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
