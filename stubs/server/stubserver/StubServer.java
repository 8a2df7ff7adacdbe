/*
 * A stand-in for the app's server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) holding users, groups, topics, comments, likes, follows,
 * notices, points and orders in memory (Store, seeded from stubs/server/seed.json) and
 * answering each endpoint the app calls from that state.
 *
 * The app's URLs name placeholder hosts; tests point the JVM proxy at this server
 * (useAsProxy), so requests are routed by the path after "/api/". The API is answered over
 * TLS only, as the app asks for it: https requests reach it through a CONNECT tunnel, with
 * the certificate of stubs/server/stub-tls.p12 (self-signed, naming the app's hosts; made with
 * keytool -genkeypair -ext SAN=dns:<host>,... -storepass stubserver). Uploaded files are kept
 * in memory and served back under /files/<name>, over plain HTTP too.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    public final Store store;
    /** The routes asked for, in order (e.g. "user/activateuser.json"). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;

    private StubServer(Store store) {
        this.store = store;
        new CoreApi(store).register(routes);
        new MainApi(store).register(routes);
        new PostsApi(store).register(routes);
        new GroupsApi(store).register(routes);
        new UsersApi(store).register(routes);
    }

    /** Starts a server on a free port of 127.0.0.1 with the state of the seed file. */
    public static StubServer start() {
        return start(Store.load());
    }

    public static StubServer start(Store store) {
        StubServer s = new StubServer(store);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        try {
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
            s.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.https.createContext("/", s::serve);
        s.https.start();
        Thread accept = new Thread(s::acceptTunnels, "stub server tunnel");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /** The stub's certificate: as the server's key (server), or as the one certificate trusted. */
    private static SSLContext tls(boolean server) {
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls", "stubs/server/stub-tls.p12"))) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(in, "stubserver".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "stubserver".toCharArray());
                ctx.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                ctx.init(null, tmf.getTrustManagers(), null);
            }
            return ctx;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The https proxy: answers each CONNECT, then joins the connection to the TLS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // skip the CONNECT request and its headers, up to the blank line
                int crlf = 0;
                for (int c; crlf < 4 && (c = in.read()) >= 0; ) {
                    crlf = c == '\r' || c == '\n' ? crlf + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
                pump(in, server.getOutputStream(), server);
                pump(server.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // the tunnel was closed by stop(), or one connection failed
            }
        }
    }

    private static void pump(InputStream from, OutputStream to, Socket closeAfter) {
        Thread t = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the other side closed
            }
            try {
                closeAfter.close();
            } catch (IOException e) {
                // already closed
            }
        }, "stub server pump");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Sends the JVM's HTTP and https traffic (the app's placeholder hosts) to this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
        return this;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b;
                String name = path.substring(7).trim();
                synchronized (store) {
                    b = store.files.get(name);
                }
                if (b == null && name.startsWith("seed-")) {
                    // the seed's pictures and voices: a blank picture, an empty AMR clip
                    b = name.endsWith(".png") ? java.util.Base64.getDecoder().decode(PNG)
                            : "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);
                }
                send(ex, b == null ? 404 : 200, "application/octet-stream", b == null ? new byte[0] : b);
                return;
            }
            int api = path.indexOf("/api/");
            String route = api < 0 ? path : path.substring(api + 5);
            while (route.startsWith("/")) {
                route = route.substring(1);
            }
            route = route.trim().toLowerCase();
            if (!(ex instanceof HttpsExchange)) {
                System.err.println("stub server: plain HTTP for " + route);
                send(ex, 403, "text/plain", ("TLS only: " + route).getBytes(StandardCharsets.UTF_8));
                return;
            }
            calls.add(route);
            Api.Handler h = routes.get(route);
            if (h == null) {
                System.err.println("stub server: no endpoint " + route);
                send(ex, 404, "text/plain", ("no endpoint " + route).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex.getRequestMethod(), route, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            JSONObject reply;
            synchronized (store) {
                reply = h.handle(r);
            }
            send(ex, 200, "application/json;charset=UTF-8",
                    com.alibaba.fastjson.JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                            .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone, for manual use: prints its port. */
    public static void main(String[] args) {
        StubServer s = start();
        System.out.println("stub server on 127.0.0.1:" + s.port() + " (http), " + s.tunnel.getLocalPort()
                + " (https proxy)");
    }
}
