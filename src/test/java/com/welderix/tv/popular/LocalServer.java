/*
 * Runs one shared pair of local servers for the Robolectric tests and lets each test choose the
 * bodies they return. start makes a throwaway key pair with the running JDK's keytool and loads it
 * into one TLS context that is both key source and trust source. It installs that context as the
 * HttpsURLConnection default, so the app's https requests accept the local certificate. Both
 * servers send every request to answer, which looks the path up in the pages map that serve fills.
 * await drives the main looper until an asynchronous result appears.
 */
package com.welderix.tv.popular;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Servers on this machine for the tests: https on port 443 with a certificate made here and
 * trusted by this JVM, and http on port 80. src/test/resources/hosts sends the app's host names
 * to them. They answer the paths a test gives, whatever the host.
 */
public final class LocalServer {
    /**
     * Maps a path to its UTF-8 body. It is concurrent because server executor threads read it
     * while the test thread writes it.
     */
    private static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Guarded by the class lock of start. Once it is true, later calls only clear pages, so the
     * servers and their ports last for the whole JVM.
     */
    private static boolean started;

    private LocalServer() {
    }

    public static synchronized void start() throws Exception {
        // Cleared before the started check, so each test begins with no pages left from an earlier
        // test even though the servers keep running.
        pages.clear();
        if (started) return;
        Path store = Files.createTempDirectory("cert").resolve("server.p12");
        // Uses the keytool of the running JVM. The SAN extension lists every host name the
        // certificate must cover, so hostname checks pass for a request to any of them.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret",
                "-ext", "SAN=dns:localhost,dns:app.tvstream.example,dns:app.streaming.example,dns:api.themoviedb.org,dns:image.tmdb.org,dns:iptv-org.github.io")
                .inheritIO().start();
        // A nonzero exit means there is no usable store, so start stops here rather than failing
        // later on load.
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            keyStore.load(in, "secret".toCharArray());
        }
        // The same store gives the server its key and the client its trust, so the self-generated
        // certificate is its own trust anchor.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // This is process-wide: HttpsURLConnections created afterwards, including the app's, use
        // this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Binds to loopback only. A backlog of 0 means the system default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", LocalServer::answer);
            // A cached pool answers several requests at once, such as a playlist and its variant
            // playlists.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        // Set only after both servers have started; if any step throws, it stays false and the
        // next call tries again.
        started = true;
    }

    /** Serves body at path (the query is ignored); any other path answers 404. */
    public static void serve(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // Only the path is matched, so /tv.m3u?x=1 and /tv.m3u give the same page, whatever the
        // host.
        byte[] body = pages.get(exchange.getRequestURI().getPath());
        // A length of -1 sends the 404 with no body. For a found page the exact length is declared
        // first, but an empty page has length 0, which HttpServer treats as a chunked response.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        // Ends the exchange in both cases; a 404 opened no response stream.
        exchange.close();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because idleFor moves the looper's own clock
        // separately.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass moves the paused main looper 50 ms, which runs due and delayed main-thread
            // tasks. The 20 ms real sleep gives server and player threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
