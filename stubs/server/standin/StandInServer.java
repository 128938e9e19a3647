/*
 * Stand-in for the app's outside servers (backend JSON API, client API, PAS, geolocation, jackpot feeds,
 * credit-slip deposit API, push server, images, App Center's ingestion): one HTTP server on this machine,
 * JDK only, that the app's BuildConfig URLs point at (pom properties server.url and, over TLS,
 * secure.url). Each outside service is one Route below;
 * its state lives in memory while the server runs, seeded from the data folder stubs/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTP server and one HTTPS server share a single dispatch. The first route whose prefix
 * starts the path gets the request, with that prefix cut off. If that route declines, the answer
 * is 404 and no other route is tried. An exception inside a route becomes 500.
 */
public final class StandInServer {

    /** One outside service: answers the requests under its path prefix. */
    public interface Route {
        String prefix();

        /** Returns false when the request is not one it serves (answered 404). */
        boolean handle(Exchange exchange) throws IOException;
    }

    /** A request and its answer. */
    public static final class Exchange {
        public final HttpExchange http;
        public final String method;
        /** The path below the route's prefix, without the query. */
        public final String path;
        public final String query;
        public final String body;

        Exchange(HttpExchange http, String path) throws IOException {
            this.http = http;
            this.method = http.getRequestMethod();
            this.path = path;
            this.query = http.getRequestURI().getRawQuery();
            // a gzip body (App Center's larger batches) is read unzipped
            InputStream in = "gzip".equals(header("Content-Encoding")) ? new GZIPInputStream(http.getRequestBody()) : http.getRequestBody();
            this.body = new String(readAll(in), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        /** Every value of a query parameter, decoded. */
        public List<String> params(String name) {
            List<String> values = new ArrayList<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name))
                    values.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return values;
        }

        public String param(String name) {
            List<String> values = params(name);
            return values.isEmpty() ? null : values.get(0);
        }

        public String cookie(String name) {
            String header = header("Cookie");
            for (String c : header == null ? new String[0] : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(name) && kv.length > 1) return kv[1];
            }
            return null;
        }

        /** Sets a cookie for the whole host; a null value removes it. */
        public void setCookie(String name, String value) {
            http.getResponseHeaders().add("Set-Cookie",
                    name + "=" + (value == null ? "; Max-Age=0" : value) + "; Path=/");
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            http.getResponseHeaders().set("Content-Type", contentType);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void json(int status, String json) throws IOException {
            send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public void html(String title, String body) throws IOException {
            send(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final int PORT = 8089;
    /** This server as the app's BuildConfig names it; "{{server}}" in a data file stands for it. */
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    public static final int SECURE_PORT = 8443;
    /** The same routes over TLS, for clients that take https only; "{{secure}}" in a data file. */
    public static final String SECURE_URL = "https://127.0.0.1:" + SECURE_PORT + "/";

    private static StandInServer running;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> put = new HashMap<>();
    private final Map<String, Object> state = new HashMap<>();
    public final File data;

    private StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts the server once per JVM (tests share it), with fresh state for each call of reset(). */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT, dataFolder());
            // the outside services, one Route each
            running.add(new PushRoute(running));
            running.add(new DepositRoute(running));
            running.add(new BackendApi(running));
            running.add(new Pas(running));
            running.add(new Geo(running));
            running.add(new Jackpots(running));
            running.add(new Images(running));
            running.add(new Downloads(running));
            running.add(new AppCenterIngestion(running));
            running.server.start();
            running.startSecure();
        }
        return running;
    }

    public static File dataFolder() {
        File dir = new File(System.getProperty("standin.data", "stubs/data"));
        return dir.isDirectory() ? dir : new File(new File(System.getProperty("user.dir")), "stubs/data");
    }

    /** Reads a file of the data folder (or what a test put in its place) as text. */
    public synchronized String read(String name) {
        try {
            String text = put.containsKey(name) ? put.get(name)
                    : new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
            // Placeholders are replaced on every read, so a text given to put() may use them too.
            return text.replace("{{server}}", URL).replace("{{secure}}", SECURE_URL);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers with text in place of a data file until reset(), e.g. another version.json. */
    public synchronized StandInServer put(String name, String text) {
        put.put(name, text);
        return this;
    }

    /** What the routes keep while the server runs (accounts, sessions), made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T state(String key, Supplier<T> make) {
        return (T) state.computeIfAbsent(key, k -> make.get());
    }

    /** Forgets what the routes changed and what tests put: all is read again from the data folder. */
    public synchronized void reset() {
        put.clear();
        state.clear();
    }

    /** The running route of a type, e.g. to see what the app sent the push server. */
    public synchronized <R extends Route> R route(Class<R> type) {
        return type.cast(routes.stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    public synchronized StandInServer add(Route route) {
        // A route with the same prefix replaces the older one. Dispatch takes the first prefix
        // that matches, so a shorter prefix added before a longer one would take the longer one's
        // requests.
        routes.removeIf(r -> r.prefix().equals(route.prefix()));
        routes.add(route);
        return this;
    }

    /**
     * Serves the routes over TLS with a certificate made for 127.0.0.1 at start, which this JVM's
     * https clients are told to trust, as a device trusts the real servers' certificates.
     */
    private void startSecure() throws IOException {
        try {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30")
                    .redirectErrorStream(true).start();
            // keytool's output is drained so that the process cannot block on a full pipe before
            // waitFor returns.
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            // The keystore file is deleted once it is loaded, so the key lives only in this JVM
            // and a new certificate is made on each start.
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same keystore serves as the trust store, so this context trusts only its own
            // self-made certificate. Setting it as the default https socket factory below makes
            // HttpsURLConnection in this JVM accept the server.
            trustManagers.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            // The JDK's TLS sets up its EC groups on its first socket, from the first security provider;
            // Robolectric puts Conscrypt first when a test starts, and the JDK's TLS can't take Conscrypt's
            // EC parameters. A server started before that (the start command's) runs the JDK's TLS: set up now.
            if (tls.getProvider().getName().equals("SunJSSE")) tls.getSocketFactory().createSocket().close();
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", SECURE_PORT), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            secure.createContext("/", this::dispatch);
            secure.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void dispatch(HttpExchange http) throws IOException {
        String path = http.getRequestURI().getPath();
        try {
            for (Route route : routes) {
                if (path.startsWith(route.prefix())) {
                    Exchange exchange = new Exchange(http, path.substring(route.prefix().length()));
                    if (route.handle(exchange)) return;
                    break;
                }
            }
            http.sendResponseHeaders(404, -1);
        } catch (RuntimeException | IOException e) {
            http.sendResponseHeaders(500, -1);
        } finally {
            http.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on " + URL + " and " + SECURE_URL);
    }
}
