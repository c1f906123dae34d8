// Stand-in for the app's own backend (cm.service.example, api.backend.example and the other hosts the code names).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP server on loopback that answers the app's API calls from an in-memory store. Starting it sets
 * the "driefcase.server" property, which the app's API factories and the Remote Config stand-in read.
 */
public class StandInServer {

    public static final String PROPERTY = "driefcase.server";

    /** Every area of the app registers its endpoints here: one line per area. */
    private static final Endpoints[] AREAS = {
            new CoreEndpoints(),
            new HomeEndpoints(),
            new LoginEndpoints(),
            new AbhaEndpoints(),
            new DocsEndpoints(),
            new FamilyEndpoints(),
            new ConsentEndpoints(),
            new ApptEndpoints(),
            new VitalsEndpoints(),
            new ContentEndpoints(),
            new BloodEndpoints(),
            new PmjayEndpoints(),
            new VaccineEndpoints(),
            new PayEndpoints(),
            new TokenEndpoints(),
    };

    /** Handles one request; it answers through the exchange. */
    public interface Handler {
        void handle(Exchange ex) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Exchange> requests = new CopyOnWriteArrayList<>();
    private final Store store = new Store();
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final Map<String, String> validOtps = new ConcurrentHashMap<>();
    private final List<JsonObject> outbox = new CopyOnWriteArrayList<>();
    private final KeyPair keyPair;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        config.put("rsa_pvt_key", privateKeyBase64());
    }

    public static StandInServer start() {
        return start(0);
    }

    /** Port 0 takes any free port. */
    public static StandInServer start(int port) {
        StandInServer server = new StandInServer();
        for (Endpoints area : AREAS) {
            area.register(server);
        }
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ========================= ROUTING =========================

    /** path is exact, ends with "/*" (prefix) or holds {name} segments; method "*" takes any. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Every request the app sent, in order, including those no route took. */
    public List<Exchange> requests() {
        return requests;
    }

    public Store store() {
        return store;
    }

    /** Values served at GET /remote-config. */
    public Map<String, String> config() {
        return config;
    }

    private void dispatch(HttpExchange he) throws IOException {
        Exchange ex = new Exchange(he);
        requests.add(ex);
        try {
            Handler handler = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(ex.method, ex.path);
                if (params != null) {
                    ex.params.putAll(params);
                    handler = route.handler;
                    break;
                }
            }
            if (handler == null) {
                ex.json(404, error("no route for " + ex.method + " " + ex.path));
                return;
            }
            handler.handle(ex);
            if (!ex.responded) {
                ex.json(500, error("handler sent no response"));
            }
        } catch (Exception e) {
            if (!ex.responded) {
                ex.json(500, error(String.valueOf(e)));
            }
        } finally {
            he.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.prefix = path.endsWith("/*");
            this.segments = (prefix ? path.substring(0, path.length() - 2) : path).split("/");
            this.handler = handler;
        }

        /** Path params when the request matches, else null. */
        Map<String, String> match(String reqMethod, String path) {
            if (!method.equals("*") && !method.equalsIgnoreCase(reqMethod)) {
                return null;
            }
            String[] parts = path.split("/");
            if (prefix ? parts.length < segments.length : parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), parts[i]);
                } else if (!s.equalsIgnoreCase(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** One request and its answer. */
    /** A field of a request or record as text: "" when the object, the field or its value is missing or not plain. */
    static String text(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** The app's usual answer envelope: no error, the message, and the result when there is one. */
    static JsonObject ok(JsonElement result, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", false);
        body.addProperty("ErrorCode", 0);
        body.addProperty("Message", message);
        if (result != null) {
            body.add("Result", result);
        }
        return body;
    }

    /** The same envelope for a refusal. */
    static JsonObject fail(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", true);
        body.addProperty("ErrorCode", 1);
        body.addProperty("Message", message);
        return body;
    }

    public static final class Exchange {
        private final HttpExchange he;
        private final String method;
        private final String path;
        private final Map<String, String> query = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();
        private final byte[] bytes;
        private boolean responded;

        Exchange(HttpExchange he) throws IOException {
            this.he = he;
            this.method = he.getRequestMethod();
            this.path = he.getRequestURI().getRawPath();
            String raw = he.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            this.bytes = readAll(he.getRequestBody());
        }

        public String method() {
            return method;
        }

        public String path() {
            return path;
        }

        public String query(String name) {
            return query.get(name);
        }

        public Map<String, String> query() {
            return Collections.unmodifiableMap(query);
        }

        /** A {name} segment of the route. */
        public String param(String name) {
            return params.get(name);
        }

        /** First value of a header; names are case-insensitive. */
        public String header(String name) {
            return he.getRequestHeaders().getFirst(name);
        }

        /** Raw body, e.g. a multipart document upload. */
        public byte[] bytes() {
            return bytes.clone();
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or null when it is not one. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body());
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (Exception e) {
                return null;
            }
        }

        /** body is a JsonElement, or any object Gson writes. */
        public void json(int status, Object body) throws IOException {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            bytes(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void text(int status, String body) throws IOException {
            bytes(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public void bytes(int status, String contentType, byte[] body) throws IOException {
            responded = true;
            he.getResponseHeaders().set("Content-Type", contentType);
            he.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = he.getResponseBody()) {
                out.write(body);
            }
        }

        /** A 307 to location: the client asks there again with the same method and headers. */
        public void redirect(String location) throws IOException {
            he.getResponseHeaders().set("Location", location);
            bytes(307, "text/plain; charset=utf-8", new byte[0]);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ========================= OTP =========================

    /** Makes a random 6-digit OTP for a mobile number, email or transaction id and sends it to the outbox. */
    public String sendOtp(String destination) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        validOtps.put(destination, otp);
        JsonObject message = new JsonObject();
        message.addProperty("to", destination);
        message.addProperty("otp", otp);
        outbox.add(message);
        return otp;
    }

    /** True when otp is the one last sent to destination; a matched OTP is used up. */
    public boolean checkOtp(String destination, String otp) {
        return otp != null && validOtps.remove(destination, otp);
    }

    /** Messages sent, each {to, otp}. */
    public List<JsonObject> outbox() {
        return outbox;
    }

    public String lastOtp(String to) {
        List<JsonObject> sent = new ArrayList<>(outbox);
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).get("to").getAsString().equals(to)) {
                return sent.get(i).get("otp").getAsString();
            }
        }
        return null;
    }

    // ========================= PAYLOAD ENCRYPTION =========================

    /** PKCS#8 DER, Base64: what RsaUtility reads from Remote Config "rsa_pvt_key". */
    public String privateKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    /** X.509 DER, Base64: the form RsaUtility.encryptRsa takes as the public key. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * "RSA(AES key)##DFC##IV##DFC##AES-CBC(text)", each part Base64: the AES key (32 bytes) wrapped with
     * RSA/ECB/PKCS1Padding, then AES/CBC/PKCS5Padding with a random 16-byte IV.
     */
    public String encryptPayload(String plainJson) {
        try {
            byte[] aesKey = new byte[32];
            byte[] iv = new byte[16];
            RANDOM.nextBytes(aesKey);
            RANDOM.nextBytes(iv);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            Base64.Encoder b64 = Base64.getEncoder();
            return b64.encodeToString(rsa.doFinal(aesKey)) + "##DFC##" + b64.encodeToString(iv) + "##DFC##"
                    + b64.encodeToString(aes.doFinal(plainJson.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of an encrypted request body: RSA/ECB/PKCS1Padding with publicKeyBase64() (Base64, may hold
     * line breaks), or the app's fallback when it has no public key: Base64 with each '=' sent as "EQUAL"
     * (header encKey "basedfc"). A body sent as a JSON string is unquoted first.
     */
    public String decryptRequest(String body) {
        String text = body.trim();
        if (text.startsWith("\"")) {
            text = JsonParser.parseString(text).getAsString();
        }
        byte[] data = Base64.getMimeDecoder().decode(text.replace("EQUAL", "="));
        if (data.length == 256) {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                return new String(rsa.doFinal(data), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Not RSA: plain Base64 that happens to be 256 bytes long.
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The request body as a JSON object, decrypting it when it is not plain JSON. */
    public JsonObject readJson(Exchange ex) {
        JsonObject plain = ex.json();
        return plain != null ? plain : JsonParser.parseString(decryptRequest(ex.body())).getAsJsonObject();
    }
}
