/*
 * Replacement of the weather server, for this machine only (not the real service). It listens on
 * port 80 of 127.0.0.3, where stubs/hosts puts the weather host names, and answers
 *   GET /v0/weather_kanon/developer_id/<id>/lat/<lat>/lon/<lon>  with the observation of the area
 *       nearest to the place, in the XML that WeatherRequestObject parses;
 *   GET /kanon/weather/end_message.xml  with the text of end_message.txt, while that file exists.
 * Both are read from its data folder (observations.csv, end_message.txt) at each request.
 * Start: java -cp target/classes weatherserver.WeatherServer [data folder, default stubs/weatherserver]
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    public static final String ADDRESS = "127.0.0.3";

    private static final String WEATHER_PATH = "/v0/weather_kanon/";
    private static final String[] UV_LEVEL_TEXTS = {"none", "low", "moderate", "high", "very high", "extreme"};

    private final HttpServer server;
    private final File dataDir;

    private WeatherServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        server.createContext(WEATHER_PATH, this::answerWeather);
        server.createContext("/kanon/weather/end_message.xml", this::answerEndMessage);
    }

    public static WeatherServer start(File dataDir) throws IOException {
        WeatherServer weatherServer = new WeatherServer(dataDir);
        weatherServer.server.start();
        return weatherServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/weatherserver");
        start(dataDir);
        System.out.println("Weather server on http://" + ADDRESS + ":80/ with " + dataDir.getAbsolutePath());
    }

    private void answerWeather(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String[] segments = exchange.getRequestURI().getPath().substring(WEATHER_PATH.length()).split("/");
        for (int i = 0; i + 1 < segments.length; i += 2) {
            params.put(segments[i], segments[i + 1]);
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lon = Double.parseDouble(params.get("lon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "<answer><http_status_code>400</http_status_code></answer>");
            return;
        }
        if (params.get("developer_id") == null) {
            send(exchange, 400, "<answer><http_status_code>400</http_status_code></answer>");
            return;
        }

        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        try {
            for (String line : Files.readAllLines(new File(dataDir, "observations.csv").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] area = line.split(",");
                double dLat = Double.parseDouble(area[1]) - lat;
                double dLon = (Double.parseDouble(area[2]) - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < nearestDistance) {
                    nearestDistance = dLat * dLat + dLon * dLon;
                    nearest = area;
                }
            }
        } catch (IOException | RuntimeException e) {
            nearest = null;
        }
        if (nearest == null) {
            send(exchange, 500, "<answer><http_status_code>500</http_status_code></answer>");
            return;
        }

        int uvIndex = Integer.parseInt(nearest[11]);
        int uvLevel = uvIndex == 0 ? 0 : uvIndex <= 2 ? 1 : uvIndex <= 5 ? 2 : uvIndex <= 7 ? 3 : uvIndex <= 10 ? 4 : 5;
        send(exchange, 200, "<answer><http_status_code>200</http_status_code>"
                + "<estimation_area>" + xml(nearest[0]) + "</estimation_area>"
                + "<forecast><area>" + xml(nearest[0]) + "</area><date>" + nearest[3] + "</date>"
                + "<weather>" + xml(nearest[4]) + "</weather><icon>" + nearest[5].replace(' ', ',') + "</icon></forecast>"
                + "<observation><obs_datetime>" + nearest[6] + "</obs_datetime><temperature>" + nearest[7]
                + "</temperature><rainfall>" + nearest[8] + "</rainfall><humidity>" + nearest[9]
                + "</humidity><windspeed>" + nearest[10] + "</windspeed></observation>"
                + "<uv><uv_index>" + uvIndex + "</uv_index><uv_level>" + uvLevel + "</uv_level>"
                + "<uv_level_text>" + UV_LEVEL_TEXTS[uvLevel] + "</uv_level_text></uv></answer>");
    }

    private void answerEndMessage(HttpExchange exchange) throws IOException {
        File endMessage = new File(dataDir, "end_message.txt");
        if (!endMessage.isFile()) {
            send(exchange, 404, "");
            return;
        }
        List<String> lines = Files.readAllLines(endMessage.toPath(), StandardCharsets.UTF_8);
        send(exchange, 200, "<end_message><message>" + xml(String.join(" ", lines).trim()) + "</message></end_message>");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
