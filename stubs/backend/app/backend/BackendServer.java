// Stand-in for the app's backend (BuildConfig.HOST), which can't be had here: a small working
// replacement on the JDK's own HTTP server. It registers installs, checks signed requests and keeps
// link reports and feedback in memory. Run: java stubs/backend/app/backend/BackendServer.java 8090
// and point the app at it with -Ddocbuilder.host=http://127.0.0.1:8090/ (see README.md).
package app.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** The paths of app.config.ApiEndpoints. */
    public static final String LOGIN_PATH = "/api/user/login";
    public static final String SUBMIT_PATH = "/api/doc/submit";
    public static final String DATA_PATH = "/api/feedback";

    private static final Pattern DEVICE_ID = Pattern.compile("\"device_id\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** device id -> [uid, access key, access token] */
    private final Map<String, String[]> devices = new HashMap<>();
    /** uid -> access key */
    private final Map<String, String> accessKeys = new HashMap<>();
    /** path -> the accepted requests' fields (at LOGIN_PATH, each new registration) */
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
        server.createContext(LOGIN_PATH, exchange -> handle(exchange, this::login));
        server.createContext(SUBMIT_PATH, exchange -> handle(exchange, f -> record(SUBMIT_PATH, f, "url", "title")));
        server.createContext(DATA_PATH, exchange -> handle(exchange, f -> record(DATA_PATH, f, "data")));
    }

    /** Listens on 127.0.0.1 at the port; 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What was accepted at the path, oldest first. */
    public synchronized List<Map<String, String>> records(String path) {
        return new ArrayList<>(records.getOrDefault(path, Collections.emptyList()));
    }

    private interface Handler {
        String answer(Map<String, String> fields);
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = error(1, "POST only");
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = handler.answer(parseForm(body));
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Registers the install by its device id; a known device gets its keys again. */
    private String login(Map<String, String> fields) {
        String data = fields.get("data");
        Matcher m = DEVICE_ID.matcher(data == null ? "" : data);
        if (!m.find() || m.group(1).isEmpty()) {
            return error(1, "missing field: data.device_id");
        }
        String[] user = devices.get(m.group(1));
        if (user == null) {
            user = new String[]{String.valueOf(10001 + devices.size()), randomHex(), randomHex()};
            devices.put(m.group(1), user);
            accessKeys.put(user[0], user[1]);
            records.computeIfAbsent(LOGIN_PATH, p -> new ArrayList<>()).add(fields);
        }
        return "{\"result\":0,\"msg\":\"ok\",\"uid\":\"" + user[0] + "\",\"points\":\"0\",\"access_key\":\""
                + user[1] + "\",\"access_token\":\"" + user[2] + "\"}";
    }

    /** Checks uid and sign, then keeps the request. */
    private String record(String path, Map<String, String> fields, String... required) {
        for (String name : required) {
            if (!fields.containsKey(name)) {
                return error(1, "missing field: " + name);
            }
        }
        String key = accessKeys.get(fields.get("uid"));
        if (key == null) {
            return error(2, "unknown uid");
        }
        if (!sign(key, fields).equals(fields.get("sign"))) {
            return error(3, "bad sign");
        }
        records.computeIfAbsent(path, p -> new ArrayList<>()).add(fields);
        return "{\"result\":0,\"msg\":\"" + (path.equals(DATA_PATH) ? "Thanks for your feedback" : "Received") + "\"}";
    }

    /** The app's rule: MD5 of the fields but sign, "k=v" in key order joined by '&', then the key. */
    static String sign(String key, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (field.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.append(key).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private String randomHex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    private static String error(int result, String msg) {
        return "{\"result\":" + result + ",\"msg\":\"" + msg + "\"}";
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }
}
