/*
 * A stand-in for the app's server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) holding users, groups, topics, comments, likes, follows,
 * notices, points and orders in memory (Store, seeded from stubs/server/seed.json) and
 * answering each endpoint the app calls from that state.
 *
 * The app's URLs name placeholder hosts; tests point the JVM proxy at this server
 * (useAsProxy), so requests arrive with absolute URLs and are routed by the path after
 * "/api/". Uploaded files are kept in memory and served back under /files/<name>.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    public final Store store;
    /** The routes asked for, in order (e.g. "user/activateuser.json"). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private HttpServer http;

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
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Sends the JVM's plain-HTTP traffic (the app's placeholder hosts) to this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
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
        System.out.println("stub server on 127.0.0.1:" + s.port());
    }
}
