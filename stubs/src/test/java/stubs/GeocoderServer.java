/*
 * Every request that names a location gets status 0 and one of four fixed addresses, whatever the
 * coordinates, and other query fields are ignored.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the reverse-geocoding service, which can't be reached here: an HTTP server on this
 * machine that the app reaches as its proxy (http.proxyHost, http.proxyPort). It reads
 * location=lat,lng and answers, in the service's JSONP form, with the address of the nearest
 * place in its table.
 */
public class GeocoderServer {
    private static final Object[][] PLACES = {
            {39.9087, 116.3975, "北京市东城区东长安街"},
            {31.2304, 121.4737, "上海市黄浦区人民大道"},
            {23.1291, 113.2644, "广东省广州市越秀区府前路"},
            {30.5728, 104.0668, "四川省成都市锦江区红星路"},
    };
    private static final Pattern LOCATION = Pattern.compile("location=(-?[0-9.]+),(-?[0-9.]+)");

    private final HttpServer server;

    /** Starts the server and points the JVM's HTTP proxy settings at it. */
    public GeocoderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Matcher m = LOCATION.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            byte[] body;
            if (m.find()) {
                double lat = Double.parseDouble(m.group(1));
                double lng = Double.parseDouble(m.group(2));
                body = ("renderReverse&&renderReverse({\"status\":0,\"result\":{\"location\":{\"lng\":" + lng
                        + ",\"lat\":" + lat + "},\"formatted_address\":\"" + nearest(lat, lng)
                        + "\",\"business\":\"\",\"cityCode\":0}})").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/javascript;charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
            } else {
                body = "{\"status\":2,\"message\":\"location is missing\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static String nearest(double lat, double lng) {
        Object[] best = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, lat, lng) < distance(best, lat, lng)) {
                best = place;
            }
        }
        return (String) best[2];
    }

    /**
     * Distance is measured in plain degrees, not on the earth's surface: at 30,110 the fourth
     * entry is 5.96 away and the third 7.61, so the fourth wins.
     */
    private static double distance(Object[] place, double lat, double lng) {
        return Math.hypot((Double) place[0] - lat, (Double) place[1] - lng);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
