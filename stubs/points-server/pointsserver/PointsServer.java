/*
 * Stand-in for the points server at http://points.example/ar/ws.php, which can't be had here. It
 * serves the files under its data folder, one folder an area id: type=getAllPoints gives
 * points.xml, getSubAreas gives subarea.xml and getCurrentVersion gives the version attribute of
 * points.xml. An unknown type or area id is refused.
 * Run: java stubs/points-server/pointsserver/PointsServer.java PORT stubs/points-server/data
 */
package pointsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class PointsServer {
    private final HttpServer server;
    private final File dataFolder;

    public PointsServer(int port, File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ar/ws.php", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String aid = query.getOrDefault("aid", "");
        File area = new File(dataFolder, aid);
        String type = query.getOrDefault("type", "");
        if (!aid.matches("\\d+") || !area.isDirectory()) {
            send(exchange, 404, "Unknown area: " + aid);
        } else if (type.equals("getAllPoints")) {
            send(exchange, 200, Files.readString(new File(area, "points.xml").toPath()));
        } else if (type.equals("getSubAreas")) {
            send(exchange, 200, Files.readString(new File(area, "subarea.xml").toPath()));
        } else if (type.equals("getCurrentVersion")) {
            send(exchange, 200, "<Version><id>" + version(new File(area, "points.xml")) + "</id></Version>");
        } else {
            send(exchange, 400, "Unknown type: " + type);
        }
    }

    private static String version(File points) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(points).getDocumentElement().getAttribute("version");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PointsServer server = new PointsServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Points server on 127.0.0.1:" + server.getPort());
    }
}
