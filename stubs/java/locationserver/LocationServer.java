/*
 * Stand-in for the location lookup that LocationFinder posts to (/loc/json): a small HTTP server
 * on this machine. It reads the request's cell_towers or wifi_towers and answers the position of
 * the first one found in its own table, as {"location":{latitude, longitude, accuracy}}; an
 * unknown tower gets an empty object. Point the app at it with the system property
 * com.pelrofen.net.server = address().
 */
package locationserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationServer implements HttpHandler {
    private final Map<String, double[]> positions = new ConcurrentHashMap<String, double[]>();
    private final HttpServer server;

    public LocationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/loc/json", this);
        server.start();
    }

    public String address() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addCell(String mcc, String mnc, int lac, int cellId, double latitude,
            double longitude, double accuracy) {
        positions.put("cell:" + mcc + "/" + mnc + "/" + lac + "/" + cellId,
                new double[] {latitude, longitude, accuracy});
    }

    public void addWifi(String macAddress, double latitude, double longitude, double accuracy) {
        positions.put("wifi:" + macAddress.toLowerCase(), new double[] {latitude, longitude, accuracy});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
        double[] position = null;
        if (request.has("cell_towers")) {
            for (JsonElement element : request.getAsJsonArray("cell_towers")) {
                JsonObject cell = element.getAsJsonObject();
                position = positions.get("cell:" + cell.get("mobile_country_code").getAsString() + "/"
                        + cell.get("mobile_network_code").getAsString() + "/"
                        + cell.get("location_area_code").getAsInt() + "/"
                        + cell.get("cell_id").getAsInt());
                if (position != null) {
                    break;
                }
            }
        }
        if (position == null && request.has("wifi_towers")) {
            JsonArray towers = request.getAsJsonArray("wifi_towers");
            for (JsonElement element : towers) {
                position = positions.get("wifi:"
                        + element.getAsJsonObject().get("mac_address").getAsString().toLowerCase());
                if (position != null) {
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (position != null) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", position[0]);
            location.addProperty("longitude", position[1]);
            location.addProperty("accuracy", position[2]);
            answer.add("location", location);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
