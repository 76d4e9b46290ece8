/*
 * Stand-in for Google's Translate v2 web service, which this machine can't reach. It hands each
 * text to Debian's apertium, so only the language pairs apertium has installed are served.
 */
package translate;

import com.github.cliftonlabs.json_simple.JsonArray;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Answers a POST of the form fields q, source and target at /language/translate/v2 with
 * {"data":{"translations":[{"translatedText":"..."}]}}, and a pair apertium lacks with HTTP 400.
 */
public class TranslateServer {

    public static final String PATH = "/language/translate/v2";

    /**
     * Usage: TranslateServer &lt;port&gt;
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Translating at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /**
     * Starts serving on 127.0.0.1. Port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, TranslateServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try ( InputStream in = exchange.getRequestBody()) {
            // Only the request body is read, so fields sent in the query string, which Google also
            // accepts, are ignored; a repeated q keeps only its last value, where Google returns
            // one translation for each q.
            for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            JsonObject translation = new JsonObject();
            // A missing source ends in HTTP 400 here, where Google detects the language, and the
            // key and format fields are never checked.
            translation.put("translatedText", apertium(form.get("q"), form.get("source"), form.get("target")));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.put("translations", translations);
            answer.put("data", data);
        } catch (IOException | RuntimeException ex) {
            status = 400;
            JsonObject error = new JsonObject();
            error.put("code", status);
            error.put("message", ex.getMessage());
            answer.put("error", error);
        }
        byte[] body = answer.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try ( OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs apertium -u on the pair named by the three-letter codes of source and target, so "en"
     * to "es" runs eng-spa.
     */
    static String apertium(String text, String source, String target) throws IOException {
        String pair;
        try {
            pair = new Locale(source).getISO3Language() + "-" + new Locale(target).getISO3Language();
        } catch (MissingResourceException ex) {
            throw new IOException("Unknown language: " + source + " or " + target);
        }
        Process process = new ProcessBuilder("apertium", "-u", pair).start();
        try ( OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if ( process.waitFor() != 0 ) {
                throw new IOException("apertium " + pair + ": " + err.trim());
            }
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
        return out;
    }
}
