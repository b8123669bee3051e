/*
 * Stand-in for every web server the app reads (quote feed, forum, news and analytics host, news
 * RSS feeds, chart images). It is not the real service: one in-process HTTP server on
 * 127.0.0.1:80 and HTTPS server on 127.0.0.1:443 that routes each request by its Host header to
 * the stand-in of that host. The JVM resolves the app's host names to 127.0.0.1 through
 * stubs/server/hosts (-Djdk.net.hosts.file) and trusts the certificate that the build makes in
 * target/stub-tls.p12 (javax.net.ssl.trustStore).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Set JVM-wide, so that a second start from another Robolectric sandbox does nothing. */
    private static final String STARTED = "stubserver.started";

    private StubServer() {
    }

    /** Starts the stand-in once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            Map<String, HttpHandler> hosts = routes();
            HttpHandler router = exchange -> route(hosts, exchange);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", router);
            http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", router);
            https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
            https.start();
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    }

    /** Which stand-in answers each host name of stubs/server/hosts. */
    private static Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> hosts = new LinkedHashMap<>();
        hosts.put("forum.example", new ForumService());
        hosts.put("quotes-feed.example", new QuoteFeed());
        hosts.put("www.reuters.wallst.com", new ChartImage());
        hosts.put("chart.finance.yahoo.com", new ChartImage());
        hosts.put("www.eleconomista.es", new ChartImage());
        // Keep last: on a host shared with another stand-in (finance.yahoo.com, www.eleconomista.es)
        // the news handler answers its own paths and hands every other request to the earlier one.
        for (String host : NewsFeeds.HOSTS) hosts.put(host, NewsFeeds.handler(hosts.get(host)));
        return hosts;
    }

    private static void route(Map<String, HttpHandler> hosts, HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            HttpHandler handler = hosts.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", "Error 404", StandardCharsets.UTF_8);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Error 500 " + e, StandardCharsets.UTF_8);
        } finally {
            exchange.close();
        }
    }

    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- helpers shared by the stand-ins ----

    /** Sends a whole text body in the given charset. */
    public static void send(HttpExchange exchange, int status, String type, String body, Charset charset)
            throws IOException {
        send(exchange, status, type + "; charset=" + charset.name(), body.getBytes(charset));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The query string's parameters, decoded (a repeated name keeps its last value). */
    public static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    /** The parameters of a POST body in application/x-www-form-urlencoded form. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
