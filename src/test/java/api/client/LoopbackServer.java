/*
 * Runs a JDK HttpServer on a free loopback port. Every request, on any path, is first appended to
 * the public requests list and then passed to the test's handler. The Answer the handler returns
 * becomes the HTTP response. A test makes its client call and then inspects requests or last();
 * close() stops the server.
 */
package api.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Test fixture: captures each request on 127.0.0.1 and answers it with what the test's handler returns. */
public final class LoopbackServer implements AutoCloseable {

    /** One captured request. */
    public static final class Request {
        public final String path;
        public final String method;
        public final com.sun.net.httpserver.Headers headers;
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.path = exchange.getRequestURI().getPath();
            this.method = exchange.getRequestMethod();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        /**
         * Parses the body again on each call; an empty or non-JSON body throws JSONException.
         */
        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    /** One answer: status, body and an optional X-SESSIONID header. */
    public static final class Answer {
        final int status;
        final String body;
        final String sessionId;

        public Answer(int status, String body, String sessionId) {
            this.status = status;
            this.body = body;
            this.sessionId = sessionId;
        }
    }

    public final List<Request> requests = new ArrayList<>();
    private final HttpServer server;

    public LoopbackServer(Function<Request, Answer> handler) throws IOException {
        // Port 0 lets the system pick a free port; baseUrl reads the real port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any routing is done by the handler on
        // Request.path.
        server.createContext("/", exchange -> {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            // The server thread appends here and last() reads on the test thread; both hold the
            // list's monitor.
            synchronized (requests) {
                requests.add(request);
            }
            Answer answer;
            try {
                answer = handler.apply(request);
            } catch (RuntimeException e) {
                // A handler that throws still yields a response: status 599 with the exception's
                // text as the body, so the test sees the failure through its client.
                answer = new Answer(599, String.valueOf(e), null);
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            if (answer.sessionId != null) {
                exchange.getResponseHeaders().add("X-SESSIONID", answer.sessionId);
            }
            // HttpExchange takes -1 to mean no body and 0 to mean a chunked body, so an empty
            // answer such as the 404 with "" must send -1.
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The base URL the way ServiceFactory builds it: server + "/casems/v4.1/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/casems/v4.1/";
    }

    public Request last() {
        synchronized (requests) {
            // With no request recorded yet, size 0 gives index -1 and get throws
            // IndexOutOfBoundsException.
            return requests.get(requests.size() - 1);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still running.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies the body in 4096-byte chunks until read reports the end, then decodes it as UTF-8
        // whatever charset the request named.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
