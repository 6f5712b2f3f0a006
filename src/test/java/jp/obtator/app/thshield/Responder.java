package jp.obtator.app.thshield;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' own API responder on 127.0.0.1 (the port that obtator.api.base names): answers each
 * path with the JSON a test set, {"status":false} otherwise, and records every form it receives.
 * Like stubs/server/ApiServer, it always refuses the licence check (/v2/c): a test may only choose
 * how.
 */
public class Responder {
    public static final Responder INSTANCE = new Responder();

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private Responder() {
        try {
            int port = Integer.parseInt(System.getProperty("obtator.api.base").replaceAll(".*:", ""));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void reset() {
        answers.clear();
        requests.clear();
    }

    public void answer(String path, String json) {
        if (path.equals("/v2/c") && accepts(json)) {
            throw new IllegalArgumentException("the licence check is always refused");
        }
        answers.put(path, json);
    }

    /** The forms posted to a path, oldest first; "_path" is not among the keys. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (path.equals(r.get("_path"))) {
                Map<String, String> form = new HashMap<>(r);
                form.remove("_path");
                list.add(form);
            }
        }
        return list;
    }

    /** Whether License.init would take this answer's status as accepted. */
    private static boolean accepts(String json) {
        try {
            return new JSONObject(json).optBoolean("status");
        } catch (JSONException e) {
            return false;
        }
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        form.put("_path", path);
        requests.add(form);
        byte[] out = answers.getOrDefault(path, "{\"status\":false}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
