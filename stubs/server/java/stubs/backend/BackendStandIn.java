// Plain stand-in for the app's backend (the real one commands docks and locks): answers each GraphQL
// operation the app sends from seed data it ships (seed.json), keeps what the app changes in memory,
// and answers the REST configuration endpoint. It also serves the payment provider's card and
// checkout page (BackendState.PAYMENT_PAGE_PATH), which reports its result to the app's JavaScript
// bridge (Android.purchaseFlowCompleted). Loopback only.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendStandIn implements AutoCloseable {

    public static final String GRAPHQL_PATH = "/public/api/v1/graphql";
    public static final String CONFIGURATION_PATH = "/public/nativeclient/configuration";

    private final HttpServer server;
    private final Map<String, String> persistedDocuments = new ConcurrentHashMap<>();
    public final BackendState state;
    /** The operations answered, in order: each GraphQL operationName, and "configuration" for the config endpoint. */
    public final java.util.List<String> operations = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    private BackendStandIn(HttpServer server, BackendState state) {
        this.server = server;
        this.state = state;
    }

    /** Starts on the loopback address; port 0 picks a free one. */
    public static BackendStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendStandIn standIn = new BackendStandIn(server, BackendState.fromSeed());
        server.createContext(GRAPHQL_PATH, standIn::handleGraphQl);
        server.createContext(CONFIGURATION_PATH, standIn::handleConfiguration);
        server.createContext(BackendState.PAYMENT_PAGE_PATH, standIn::handlePaymentPage);
        server.start();
        standIn.state.baseUrl = standIn.baseUrl();
        return standIn;
    }

    /** The base address the app's backend setting takes, e.g. http://127.0.0.1:4711 */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handleGraphQl(HttpExchange exchange) throws IOException {
        JsonObject request;
        if ("GET".equals(exchange.getRequestMethod())) {
            request = new JsonObject();
            for (Map.Entry<String, String> p : queryParameters(exchange.getRequestURI().getRawQuery()).entrySet()) {
                boolean json = p.getKey().equals("variables") || p.getKey().equals("extensions");
                request.add(p.getKey(), json ? JsonParser.parseString(p.getValue()) : new Gson().toJsonTree(p.getValue()));
            }
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject response = answer(request, token);
        send(exchange, 200, response.toString());
    }

    /** One GraphQL request: {query?, operationName, variables, extensions}. */
    JsonObject answer(JsonObject request, String authorization) {
        String hash = null;
        JsonElement extensions = request.get("extensions");
        if (extensions != null && extensions.isJsonObject() && extensions.getAsJsonObject().has("persistedQuery")) {
            hash = extensions.getAsJsonObject().getAsJsonObject("persistedQuery").get("sha256Hash").getAsString();
        }
        String document = request.has("query") && !request.get("query").isJsonNull() ? request.get("query").getAsString() : null;
        if (document == null && hash != null) document = persistedDocuments.get(hash);
        JsonObject response = new JsonObject();
        if (document == null) {
            response.add("errors", error("PersistedQueryNotFound"));
            return response;
        }
        // The hash is stored under whatever the client sends and never compared with the document;
        // the automatic persisted-query protocol has the server hash the document with SHA-256 and
        // refuse a mismatch.
        if (hash != null) persistedDocuments.put(hash, document);
        String operationName = request.has("operationName") && !request.get("operationName").isJsonNull()
                ? request.get("operationName").getAsString() : null;
        operations.add(String.valueOf(operationName));
        JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                ? request.getAsJsonObject("variables") : new JsonObject();
        try {
            // No schema validation runs first, unlike the validation step of the GraphQL spec: an
            // unknown field fails only when BackendState.resolve reaches it, as ERR_GENERIC.
            GraphQl.Document doc = GraphQl.parse(document);
            synchronized (state) {
                state.authorization = authorization;
                response.add("data", GraphQl.execute(doc, operationName, variables, state::resolve));
            }
        } catch (BackendState.GraphQlError e) {
            response.add("data", null);
            response.add("errors", error(e.getMessage(), e.code));
        } catch (RuntimeException e) {
            response.add("data", null);
            response.add("errors", error(String.valueOf(e), "ERR_GENERIC"));
        }
        return response;
    }

    private void handleConfiguration(HttpExchange exchange) throws IOException {
        operations.add("configuration");
        JsonObject body = new JsonObject();
        body.addProperty("valid", state.configurationValid);
        send(exchange, 200, body.toString());
    }

    /**
     * The card (add or replace) and checkout page the payment links point at: a plain page whose
     * script hands the result to the app's bridge, {"paymentStatus":"success"} or "failed".
     */
    private void handlePaymentPage(HttpExchange exchange) throws IOException {
        // Merely opening the page completes the session; unlike a payment provider's page it asks
        // for no card details, and a session is removed when used, so opening it again answers
        // failed.
        String status = state.completePaymentSession(queryParameters(exchange.getRequestURI().getRawQuery()).get("session"));
        String result = new Gson().toJson(java.util.Collections.singletonMap("paymentStatus", status));
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Payment</title></head>\n<body>\n"
                + "<p>Payment stand-in: " + status + "</p>\n"
                + "<script>\nvar result = " + result + ";\n"
                + "if (window.Android) window.Android.purchaseFlowCompleted(JSON.stringify(result));\n</script>\n"
                + "</body></html>\n";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static com.google.gson.JsonArray error(String message) {
        return error(message, null);
    }

    private static com.google.gson.JsonArray error(String message, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        if (code != null) e.addProperty("code", code);
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(e);
        return errors;
    }

    private static Map<String, String> queryParameters(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
