// Stand-in for the translation web service: a local HTTP server that translates through Debian's Apertium.
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET /translate_a/single?sl=..&tl=..&q=.. with [[["translation","source"]]], the shape the
 * app parses. A pair that Apertium has no mode for gets a 400 answer.
 */
public class TranslateServer {
    private static final Map<String, String> APERTIUM_CODES = new HashMap<>();

    static {
        APERTIUM_CODES.put("en", "eng");
        APERTIUM_CODES.put("es", "spa");
    }

    /**
     * Serves on 127.0.0.1:port until the JVM ends; a port already served is left as it is.
     */
    public static void start(int port) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/translate_a/single", TranslateServer::handle);
            server.start();
        } catch (BindException alreadyServed) {
            // another test class of this JVM started it
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String text = query.getOrDefault("q", "");
        String translation = translate(APERTIUM_CODES.get(query.get("sl")), APERTIUM_CODES.get(query.get("tl")), text);
        byte[] body;
        int status = 200;
        if (translation == null) {
            status = 400;
            body = "unsupported language pair".getBytes(StandardCharsets.UTF_8);
        } else {
            body = new JSONArray().put(new JSONArray().put(new JSONArray().put(translation).put(text)))
                    .toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs "apertium -u from-to" on the text; null when either language is unknown or Apertium
     * fails.
     */
    static String translate(String from, String to, String text) {
        if (from == null || to == null || from.equals(to)) return null;
        try {
            Process process = new ProcessBuilder("apertium", "-u", from + "-" + to).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(text.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream stdout = process.getInputStream()) {
                stdout.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toString(StandardCharsets.UTF_8).trim() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
