// Stand-in for the game SDK's API server (its feedback and screenshot-folder endpoints), which cannot be had here.
// JDK only. Run from the project's root: java stubs/server/SdkApisServer.java [port, default 8089] [data folder, default stubs/server]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkApisServer {
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static Path dir;
    private static int submissions;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk-plugins/api/feedback", SdkApisServer::feedback);
        server.createContext("/sdk-plugins/api/exception", SdkApisServer::exception);
        server.start();
        System.out.println("SDK API server on http://127.0.0.1:" + port + ", data in " + dir.toAbsolutePath());
    }

    /** Stores the form's fields and file under feedback/N/; content and file are required. */
    private static synchronized void feedback(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            reply(exchange, "{\"code\":1,\"msg\":\"a multipart form is expected\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = DISPOSITION.matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (name.group(2) != null) {
                fileName = Paths.get(name.group(2)).getFileName().toString();
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fields.get("content") == null || fields.get("content").isEmpty() || file == null) {
            reply(exchange, "{\"code\":1,\"msg\":\"content and file are required\"}");
            return;
        }
        Path folder = dir.resolve("feedback").resolve(String.valueOf(++submissions));
        Files.createDirectories(folder);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        }
        Files.write(folder.resolve("fields.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve(fileName), file);
        System.out.println("feedback stored in " + folder);
        reply(exchange, "{\"code\":0}");
    }

    /** The rows of exceptions.tsv (exceptions_type, platform, dir) that match both query values. */
    private static void exception(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(dir.resolve("exceptions.tsv"), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (line.startsWith("#") || row.length < 3
                    || !row[0].equals(query.get("exceptions_type")) || !row[1].equals(query.get("platform"))) {
                continue;
            }
            data.append(data.length() == 0 ? "" : ",").append("{\"exceptions_type\":").append(json(row[0]))
                    .append(",\"platform\":").append(json(row[1])).append(",\"dir\":").append(json(row[2])).append('}');
        }
        reply(exchange, "{\"code\":0,\"data\":[" + data + "]}");
    }

    private static String json(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
