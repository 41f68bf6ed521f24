// Stand-in for the config (SPOC) server, which can't be had here: POST /config on 127.0.0.1 answers
// a domain's UI and PIN config from the domain files in stubs/server/ (<domain>.json: revision and
// data; "${server}" stands for this server's own base URL, so the identity-server addresses a
// config hands out point at this machine). It also stands in for the identify step of the
// domain's server (POST /ext/mobile/identify): the session of an identify link resolves to the
// case id that the tenant's file lists under "sessions", in a JSend envelope. The host and the
// tests start it and point the app at it with -Didport.server.
package com.zallador.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class ConfigServer {
    private final File domains;
    private HttpServer server;
    private String base;

    public ConfigServer(File domains) {
        this.domains = domains;
    }

    /** Starts on a free loopback port and returns the base URL the app is to use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::handle);
        server.createContext("/ext/mobile/identify", this::identify);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject answer = new JSONObject();
            JSONObject request = requestJson(exchange);
            JSONObject stored = domainFile(request.getString("domain"));
            if (!"POST".equals(exchange.getRequestMethod()) || request.getString("user").isEmpty()) {
                status = 400;
                answer.put("result", 400).put("message", "Bad request");
            } else if (stored == null) {
                status = 404;
                answer.put("result", 404).put("message", "Unknown domain " + request.getString("domain"));
            } else {
                answer.put("result", 0);
                // The client's revision is current: no data, nothing new to store.
                if (request.getInt("revision") < stored.getInt("revision")) {
                    answer.put("revision", stored.getInt("revision")).put("data", stored.getJSONObject("data"));
                }
            }
            body = answer.toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"result\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(exchange, status, body);
    }

    /** {"sessionId"} for the tenant in x-tenant-id: success with its caseId, or fail (JSend) for a session it doesn't know. */
    private void identify(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String sessionId = requestJson(exchange).getString("sessionId");
            JSONObject tenant = domainFile(exchange.getRequestHeaders().getFirst("x-tenant-id"));
            JSONObject sessions = tenant != null && "POST".equals(exchange.getRequestMethod()) ? tenant.optJSONObject("sessions") : null;
            if (sessions != null && sessions.has(sessionId)) {
                answer = new JSONObject().put("status", "success").put("data", new JSONObject().put("caseId", sessions.getString(sessionId))).toString();
            } else {
                status = 404;
                answer = unsuccess("fail", status, "Unknown session " + sessionId);
            }
        } catch (Exception e) {
            status = 400;
            answer = unsuccess("error", status, String.valueOf(e.getMessage()));
        }
        send(exchange, status, answer);
    }

    private static JSONObject requestJson(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The domain's file, "${server}" filled in, or null when there is none. */
    private JSONObject domainFile(String domain) throws IOException, JSONException {
        File file = new File(domains, domain + ".json");
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", base)) : null;
    }

    private static String unsuccess(String status, int code, String message) {
        return "{\"status\":\"" + status + "\",\"data\":{\"error\":{\"category\":\"identify\",\"code\":" + code
                + ",\"errorInstanceId\":\"" + UUID.randomUUID() + "\",\"message\":" + JSONObject.quote(message) + "}}}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
