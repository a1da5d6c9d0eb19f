// Stand-in for the SDK's HTTP server, which can't be had here (stubs/). It answers every "api" that ApiComm and
// CatchLocAPI post to api.php, from state kept in memory and built by the earlier calls; it also serves the
// attachment files, the short links and the reverse geocoder's path (nearest place from stubs/places.tsv).
// The licence check always refuses (license_sn 0), and a direct buy stays unpaid unless a test's own call marked the
// order paid. Run on its own: java -cp target/classes stubserver.StubServer PORT
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    private final HttpServer server;
    final StubApi api;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new StubApi(this, loadPlaces());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets everything stored, as a fresh server. */
    public void reset() {
        api.reset();
    }

    /** Test hook of the billing stand-in: the order with this id is paid. */
    public void markOrderPaid(String orderId) {
        api.markOrderPaid(orderId);
    }

    /** Test hook: the location option schedule (0, 1 or 2) that get_location_option gives the member. */
    public void setLocationOption(int usn, String schedule) {
        api.setLocationOption(usn, schedule);
    }

    /** Test hook: the location engine (CLIENT or MANAGER) that get_server_settings gives first. */
    public void setLocationEngine(String engine) {
        api.setLocationEngine(engine);
    }

    /** What the server holds, for a run to read: a JSON text of its state. */
    public String dump() {
        return api.dump();
    }

    private static List<String[]> loadPlaces() throws IOException {
        List<String[]> places = new ArrayList<String[]>();
        File file = new File(System.getProperty("stubserver.places", "stubs/places.tsv"));
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.trim().length() > 0) places.add(line.split("\t"));
        }
        return places;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/api.php")) {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                Map<String, String> names = new HashMap<String, String>();
                readBody(exchange, params, files, names);
                body = api.handle(params, files, names).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/maps/api/geocode/json")) {
                body = api.geocode(parseQuery(exchange.getRequestURI().getRawQuery()).get("latlng")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/s/") && api.shortUrl(path) != null) {
                exchange.getResponseHeaders().add("Location", api.shortUrl(path));
                status = 302;
                body = new byte[0];
            } else {
                body = api.file(path);
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files,
                                 Map<String, String> names) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) > 0) buffer.write(chunk, 0, read);
        byte[] data = buffer.toByteArray();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            params.putAll(parseQuery(new String(data, StandardCharsets.UTF_8)));
            return;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(data, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(data, boundary, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String header = new String(data, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(data, headerEnd + 4, next - 2);
            String name = between(header, "name=\"", "\"");
            String fileName = header.contains("filename=\"") ? between(header, "filename=\"", "\"") : null;
            if (fileName == null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            } else {
                files.put(name, value);
                names.put(name, fileName);
            }
            start = next;
        }
    }

    private static String between(String text, String from, String to) {
        int i = text.indexOf(from) + from.length();
        return text.substring(i, text.indexOf(to, i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
