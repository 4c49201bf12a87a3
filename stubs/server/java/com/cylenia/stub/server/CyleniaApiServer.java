/*
 * Stand-in for the Cylenia API server (https://api.cylenia.com, paths /api/2.0/... and /api/3.0/account.unified),
 * which runs monitoring on probe machines and can't be had here. A plain HTTPS server on 127.0.0.1:443 (the test JVM
 * maps api.cylenia.com there with a hosts file and trusts its certificate) whose replies are computed from a JSON data
 * file given at start and from the request; changes persist for the run, and the requests it got are recorded.
 * Endpoints are small methods registered with route(); ApiEndpoints holds those of the app's existing calls.
 * It also stands in for the Kissmetrics tracking host (https://trk.kissmetrics.com/e), mapped there the same way.
 */
package com.cylenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CyleniaApiServer {

    public interface Endpoint {
        JsonElement handle(Call call);
    }

    /** One request as received; tests read them back from requests(). */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The numeric path segments, in order (check id, analysis id, contact id...). */
        public final List<Long> ids = new ArrayList<>();
        /** The authenticated user and the account selected for the call (both null on an anonymous call). */
        public JsonObject user;
        public JsonObject account;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public long param(String name, long defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
        }
    }

    /** Ends a call with an HTTP error status and the API's error JSON. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final String KEYSTORE_PASSWORD = "cylenia";

    private final JsonObject data;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> anonymousRoutes = new HashSet<>();
    private final Set<String> openRoutes = new HashSet<>();
    private final List<Call> requests = Collections.synchronizedList(new ArrayList<Call>());
    private HttpsServer server;

    public CyleniaApiServer(String json) {
        data = new JsonParser().parse(json).getAsJsonObject();
        new ApiEndpoints(this).register();
    }

    public static String load(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** Start command: serves the data file given as the only argument until the process is ended. */
    public static void main(String[] args) throws Exception {
        new CyleniaApiServer(load(args[0])).start();
        System.out.println("Cylenia API stand-in on https://api.cylenia.com (127.0.0.1:443), data " + args[0]);
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/api/", this::exchange);
        server.createContext("/e", this::exchange);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's state, with the changes made so far. */
    public JsonObject data() {
        return data;
    }

    public List<Call> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Registers an endpoint; the pattern is "METHOD /path" with {id} for each numeric segment. */
    public void route(String pattern, Endpoint endpoint) {
        routes.put(pattern, endpoint);
    }

    /** Registers an endpoint that also accepts the app's anonymous:anonymous credentials. */
    public void anonymousRoute(String pattern, Endpoint endpoint) {
        route(pattern, endpoint);
        anonymousRoutes.add(pattern);
    }

    /** Registers an endpoint that takes no credentials (another host's API, e.g. the tracking host). */
    public void openRoute(String pattern, Endpoint endpoint) {
        route(pattern, endpoint);
        openRoutes.add(pattern);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("cylenia.stub.keystore", "target/api-server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name, values.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        try (InputStream body = exchange.getRequestBody()) {
            parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), call.params);
        }
        requests.add(call);
        int status = 200;
        JsonElement reply;
        try {
            synchronized (this) {
                reply = dispatch(call);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = error(status, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error(status, String.valueOf(e));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(Call call) {
        StringBuilder pattern = new StringBuilder(call.method + " ");
        for (String segment : call.path.substring(1).split("/")) {
            boolean id = segment.matches("-?\\d+");
            if (id) {
                call.ids.add(Long.parseLong(segment));
            }
            pattern.append('/').append(id ? "{id}" : segment);
        }
        String key = pattern.toString();
        String[] credentials = credentials(call.headers.get("Authorization"));
        boolean anonymous = anonymousRoutes.contains(key) && credentials != null
                && credentials[0].equals("anonymous") && credentials[1].equals("anonymous");
        if (!anonymous && !openRoutes.contains(key)) {
            call.user = user(credentials);
            call.account = selectAccount(call.user, call.headers.get("account-id"));
        }
        Endpoint endpoint = routes.get(key);
        if (endpoint == null) {
            throw new ApiError(404, "No such resource: " + call.method + " " + call.path);
        }
        return endpoint.handle(call);
    }

    private static String[] credentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private JsonObject user(String[] credentials) {
        JsonObject user = credentials == null ? null : userByEmail(credentials[0]);
        if (user == null || !credentials[1].equals(string(user, "password", null))) {
            throw new ApiError(401, "Invalid username or password");
        }
        return user;
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject user : objects(array(data, "users"))) {
            if (email.equalsIgnoreCase(string(user, "email", ""))) {
                return user;
            }
        }
        return null;
    }

    /** The account named by the account-id header, else the user's owner account, else the user's first. */
    private JsonObject selectAccount(JsonObject user, String accountId) {
        JsonObject access = user.getAsJsonObject("accounts");
        if (accountId == null) {
            for (Map.Entry<String, JsonElement> entry : access.entrySet()) {
                accountId = accountId == null ? entry.getKey() : accountId;
                if (entry.getValue().getAsString().equals("owner")) {
                    accountId = entry.getKey();
                    break;
                }
            }
        }
        if (accountId == null || !access.has(accountId)) {
            throw new ApiError(403, "No access to account " + accountId);
        }
        return account(Long.parseLong(accountId));
    }

    public JsonObject account(long id) {
        return find(array(data, "accounts"), "account_id", id);
    }

    private static JsonObject error(int status, String message) {
        String description = status == 400 ? "Bad Request" : status == 401 ? "Unauthorized" : status == 403
                ? "Forbidden" : status == 404 ? "Not Found" : "Internal Server Error";
        JsonObject error = new JsonObject();
        error.addProperty("statuscode", status);
        error.addProperty("statusdesc", description);
        error.addProperty("errormessage", message);
        return object("error", error);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // JSON helpers for the endpoints (Gson 2.2 has no JsonArray.remove/JsonObject.keySet)

    /** The named array of the object, created empty (and kept) when missing. */
    public static JsonArray array(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    public static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    public static JsonObject find(JsonArray array, String idKey, long id) {
        for (JsonObject object : objects(array)) {
            if (number(object, idKey, Long.MIN_VALUE) == id) {
                return object;
            }
        }
        return null;
    }

    public static long number(JsonObject object, String name, long defaultValue) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? defaultValue : value.getAsLong();
    }

    public static String string(JsonObject object, String name, String defaultValue) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? defaultValue : value.getAsString();
    }

    /** A copy of the object's plain (primitive) members, less the skipped names. */
    public static JsonObject fields(JsonObject object, String... skip) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && !List.of(skip).contains(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    /** An object of the given name/value pairs. */
    public static JsonObject object(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            String name = (String) namesAndValues[i];
            if (value instanceof JsonElement) {
                object.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(name, (Boolean) value);
            } else {
                object.addProperty(name, (String) value);
            }
        }
        return object;
    }
}
