/*
 * ApiServer: a stand-in for the vendor's API servers (api.example and api.vendor.example) for
 * local runs. It is NOT the real service: all state lives in memory and is lost on exit, the
 * licence check always refuses, and pushes (GCM) and mails are only queued and printed.
 *
 * Start it from the project root; it binds 127.0.0.1 only:
 *     java stubs/server/ApiServer.java PORT
 *
 * The app keeps each URI path and only swaps scheme and host, so both hosts are served on one
 * port: /v2/... (api.example) and /app/thshield/... (api.vendor.example). Requests are form
 * posts. Every answer is HTTP 200 with a JSON object holding a boolean "status"; unknown paths
 * get {"status":false}. The notice for /v2/n is read from stubs/server/notes/LANG.html, whose
 * first line is the date as an HTML comment, e.g. <!-- 20261217 -->.
 *
 * Pushes for a device and mail-command replies for an address are queued under that serial key
 * or address, and handed out (and cleared) by
 *     GET /push?serial_key=SERIAL_OR_ADDRESS   ->   {"status":true,"list":[{...}, ...]}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final Path NOTES = Files.isDirectory(Path.of("stubs/server/notes"))
            ? Path.of("stubs/server/notes") : Path.of("notes");
    private static final Pattern NOTE_DATE = Pattern.compile("\\s*<!--\\s*(\\d{8})\\s*-->[ \\t]*\\r?\\n?");
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int CRAWL_INTERVAL = 3600;

    /** Invite rewards this server offers: reached once this many friends posted one's code. */
    private static final List<Reward> REWARDS = List.of(
            new Reward("thshield-remote", 1, "Invite 1 friend", "Remote control of your other devices"),
            new Reward("thshield-supporter", 3, "Invite 3 friends", "Supporter badge"));

    private record Reward(String type, int friends, String subject, String description) {}

    private record Pair(String host, String client, String name) {}

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> gcmIds = new HashMap<>();          // serial -> register_id
    private final Map<String, Integer> crawls = new HashMap<>();         // serial -> calls
    private final Map<String, String> codes = new HashMap<>();           // serial -> own code
    private final Map<String, String> codeOwners = new HashMap<>();      // code -> serial
    private final Map<String, String> invitedBy = new HashMap<>();       // serial -> inviter serial
    private final Map<Integer, Pair> pairs = new TreeMap<>();            // pair id -> pair
    private int lastPairId = 0;
    private final Map<String, Set<String>> mails = new HashMap<>();      // client serial -> addresses
    private final Map<String, List<Object>> queues = new HashMap<>();    // serial or address -> queue

    public static void main(String[] args) throws IOException {
        if (args.length != 1 || !args[0].matches("\\d{1,5}") || Integer.parseInt(args[0]) > 65535) {
            System.err.println("usage: java stubs/server/ApiServer.java PORT");
            System.exit(2);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", new ApiServer()::handle);
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> answer;
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            answer = route(path, p);
        } catch (Exception e) {
            System.err.println("error on " + path + ": " + e);
            answer = fail();
        }
        byte[] body = json(answer).getBytes(UTF_8);
        // The charset matters: without it Volley decodes the body as ISO-8859-1.
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) throws IOException {
        return switch (path) {
            case "/v2/c" -> fail();  // licence check: always refused, whatever is sent
            case "/v2/n" -> note(get(p, "lang"));
            case "/v2/gcm/regist" -> gcmRegist(get(p, "app_id"), get(p, "app_version"), get(p, "serial_key"), get(p, "register_id"));
            case "/v2/invite/code/get" -> inviteGet(get(p, "serial_key"));
            case "/v2/invite/code/add" -> inviteAdd(get(p, "serial_key"), get(p, "friend_code"));
            case "/v2/crawl" -> crawl(get(p, "app_id"), get(p, "serial_key"));
            case "/app/thshield/remote/regist" -> remoteRegist(get(p, "host"), get(p, "client"));
            case "/app/thshield/remote/get" -> remoteGet(get(p, "host"));
            case "/app/thshield/remote/release" -> remoteRelease(parseId(get(p, "id")), get(p, "host"));
            case "/app/thshield/remote/send" -> relay(p, true);
            case "/app/thshield/remote/reply" -> relay(p, false);
            case "/app/thshield/remote/mail/list" -> mailList(get(p, "client"));
            case "/app/thshield/remote/mail/add2" -> mailAdd(get(p, "client"), get(p, "mail").trim());
            case "/app/thshield/remote/mail/delete" -> mailDelete(get(p, "client"), get(p, "mail").trim());
            case "/app/thshield/cli/mail-cmd-reply" -> mailCmdReply(p);
            case "/push" -> takeQueue(get(p, "serial_key"));
            default -> fail();
        };
    }

    // api.example/v2

    private Map<String, Object> note(String lang) throws IOException {
        Path file = NOTES.resolve("en.html");
        if (lang.matches("[A-Za-z_-]{1,16}") && Files.isRegularFile(NOTES.resolve(lang + ".html"))) {
            file = NOTES.resolve(lang + ".html");
        }
        if (!Files.isRegularFile(file)) {
            return fail();
        }
        String text = Files.readString(file);
        Matcher m = NOTE_DATE.matcher(text);
        if (!m.lookingAt()) {
            return fail();
        }
        LocalDate.parse(m.group(1), DateTimeFormatter.BASIC_ISO_DATE);  // throws on a bad date
        return ok("note_update", Integer.parseInt(m.group(1)), "note", text.substring(m.end()));
    }

    private Map<String, Object> gcmRegist(String appId, String appVersion, String serial, String registerId) {
        if (appId.isEmpty() || appVersion.isEmpty() || serial.isEmpty() || registerId.isEmpty()) {
            return fail();
        }
        gcmIds.put(serial, registerId);
        System.out.println("gcm: " + serial + " -> " + registerId);
        return ok();
    }

    private Map<String, Object> inviteGet(String serial) {
        if (serial.isEmpty()) {
            return fail();
        }
        String code = codes.computeIfAbsent(serial, this::newCode);
        long friends = invitedBy.values().stream().filter(serial::equals).count();
        List<Object> conditions = new ArrayList<>();
        List<Object> achieve = new ArrayList<>();
        for (Reward r : REWARDS) {
            conditions.add(obj("subject", r.subject(), "type", r.type(), "type_desc", r.description()));
            if (friends >= r.friends()) {
                achieve.add(r.type());
            }
        }
        return ok("code", code, "invited", invitedBy.containsKey(serial),
                "reward", obj("condition", conditions, "achieve", achieve));
    }

    private String newCode(String serial) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = b.toString();
        } while (codeOwners.containsKey(code));
        codeOwners.put(code, serial);
        return code;
    }

    /** Errors: 0 no serial_key, 1 unknown code, 2 one's own code, 3 already invited. */
    private Map<String, Object> inviteAdd(String serial, String friendCode) {
        if (serial.isEmpty()) {
            return obj("status", false, "error", 0);
        }
        String owner = codeOwners.get(friendCode.trim().toUpperCase(Locale.ROOT));
        if (owner == null) {
            return obj("status", false, "error", 1);
        }
        if (owner.equals(serial)) {
            return obj("status", false, "error", 2);
        }
        if (invitedBy.containsKey(serial)) {
            return obj("status", false, "error", 3);
        }
        invitedBy.put(serial, owner);
        System.out.println("invite: " + serial + " invited by " + owner);
        return ok();
    }

    private Map<String, Object> crawl(String appId, String serial) {
        if (serial.isEmpty()) {
            return fail();
        }
        int count = crawls.merge(serial, 1, Integer::sum);
        System.out.println("crawl: app_id=" + appId + " serial_key=" + serial + " (call " + count + ")");
        return ok("interval", CRAWL_INTERVAL);
    }

    // api.vendor.example/app/thshield

    /** client is the other device's QR text "NAME|serial"; registering a known pair renames it. */
    private Map<String, Object> remoteRegist(String host, String client) {
        int bar = client.lastIndexOf('|');
        if (host.isEmpty() || bar < 0) {
            return fail();
        }
        String name = client.substring(0, bar);
        String serial = client.substring(bar + 1);
        if (name.isEmpty() || serial.isEmpty() || serial.equals(host)) {
            return fail();
        }
        int id = pairs.entrySet().stream()
                .filter(e -> e.getValue().host().equals(host) && e.getValue().client().equals(serial))
                .map(Map.Entry::getKey).findFirst().orElseGet(() -> ++lastPairId);
        pairs.put(id, new Pair(host, serial, name));
        System.out.println("pair " + id + ": host " + host + ", client " + serial + " (" + name + ")");
        return ok();
    }

    private Map<String, Object> remoteGet(String host) {
        if (host.isEmpty()) {
            return fail();
        }
        List<Object> list = new ArrayList<>();
        pairs.forEach((id, pair) -> {
            if (pair.host().equals(host)) {
                list.add(obj("id", id, "name", pair.name()));
            }
        });
        return ok("list", list);
    }

    private Map<String, Object> remoteRelease(int id, String host) {
        Pair pair = pairs.get(id);
        if (pair == null || !pair.host().equals(host)) {
            return fail();
        }
        pairs.remove(id);
        System.out.println("pair " + id + " released");
        return ok();
    }

    /**
     * send: the pair's host pushes to its client. reply: the client pushes back to the host, and
     * then the "host" field carries the client's own serial.
     */
    private Map<String, Object> relay(Map<String, String> p, boolean toClient) {
        int id = parseId(get(p, "id"));
        String sender = get(p, "host");
        String action = get(p, "action");
        Pair pair = pairs.get(id);
        if (pair == null || action.isEmpty() || !sender.equals(toClient ? pair.host() : pair.client())) {
            return fail();
        }
        queue(toClient ? pair.client() : pair.host(),
                obj("action", action, "pair", String.valueOf(id), "message", get(p, "message")));
        return ok();
    }

    private Map<String, Object> mailList(String client) {
        if (client.isEmpty()) {
            return fail();
        }
        return ok("list", new ArrayList<>(mails.getOrDefault(client, Set.of())));
    }

    private Map<String, Object> mailAdd(String client, String mail) {
        if (client.isEmpty() || !MAIL.matcher(mail).matches()) {
            return fail();
        }
        mails.computeIfAbsent(client, k -> new LinkedHashSet<>()).add(mail);
        return ok();
    }

    private Map<String, Object> mailDelete(String client, String mail) {
        Set<String> set = mails.get(client);
        if (set == null || !set.remove(mail)) {
            return fail();
        }
        return ok();
    }

    /** The mail is not sent: it is queued under the address like a push. */
    private Map<String, Object> mailCmdReply(Map<String, String> p) {
        String client = get(p, "client");
        String email = get(p, "email").trim();
        if (!mails.getOrDefault(client, Set.of()).contains(email)) {
            return fail();
        }
        queue(email, obj("cmd", get(p, "cmd"), "client", client, "email", email, "message", get(p, "message")));
        return ok();
    }

    // Queues handed out by GET /push

    private void queue(String target, Map<String, Object> message) {
        queues.computeIfAbsent(target, k -> new ArrayList<>()).add(message);
        System.out.println("queued for " + target + ": " + json(message));
    }

    private Map<String, Object> takeQueue(String target) {
        if (target.isEmpty()) {
            return fail();
        }
        List<Object> list = queues.remove(target);
        return ok("list", list == null ? List.of() : list);
    }

    // Helpers

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int parseId(String s) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            if (!key.isEmpty()) {
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return map;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = obj("status", true);
        map.putAll(obj(keysAndValues));
        return map;
    }

    private static Map<String, Object> fail() {
        return obj("status", false);
    }

    private static String json(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object value) {
        if (value instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (value instanceof Collection<?> list) {
            b.append('[');
            String sep = "";
            for (Object item : list) {
                b.append(sep);
                write(b, item);
                sep = ",";
            }
            b.append(']');
        } else if (value instanceof String s) {
            quote(b, s);
        } else {
            b.append(value);  // Boolean, Integer, Long
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> {
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
            }
        }
        b.append('"');
    }
}
