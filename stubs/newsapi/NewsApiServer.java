/*
 * Stand-in for the news API server that the app reads, which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers .../api-noticias/api/archivo/fuente1.json and
 * fuente3_<id>.json with that source's articles from its own data file, noticias.json beside it,
 * and 404 for any other path or source.
 */
package newsapi;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsApiServer {

    /** Source 1 has fuente1.json only; every other source has fuente3_<id>.json. */
    private static final Pattern PATH = Pattern.compile("/api-noticias/api/archivo/fuente(1|3_(?!1\\.)(\\d+))\\.json");
    private final HttpServer server;

    /**
     * Starts on a free port of 127.0.0.1, answering from noticias.json.
     */
    public NewsApiServer() throws IOException, JSONException {
        this(leerDatos());
    }

    /**
     * Starts on a free port of 127.0.0.1, answering from these articles, keyed by source id.
     */
    public NewsApiServer(final JSONObject articulosPorFuente) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            JSONArray articulos = !m.matches() ? null
                    : articulosPorFuente.optJSONArray(m.group(2) != null ? m.group(2) : m.group(1));
            if (articulos == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = articulos.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    private static JSONObject leerDatos() throws IOException, JSONException {
        try (InputStream in = NewsApiServer.class.getResourceAsStream("noticias.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The address to give NoticiasApplication's API setting, e.g. "http://127.0.0.1:41234".
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
