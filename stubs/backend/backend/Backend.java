/*
 * Stand-in for the app's HTTP backend: a small server on this machine (the JDK's HttpServer) that
 * does the real work on data held in memory, seeded from the seed files (SEEDS). Endpoints answer
 * under /api/ with the envelope {"status", "msg", "data"} (0 success, 3 session not valid, else a message);
 * uploaded and seeded files are served under /upload/.
 * Run alone: java backend.Backend [port] (default 8080), then point the app's setting
 * police.server at http://127.0.0.1:<port>/.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {
    /** A failed call: its status and message go back in the envelope. */
    public static class Fail extends Exception {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** An endpoint's answer that is a web page or a file rather than an envelope. */
    public static class Page {
        final String type;
        final byte[] body;

        public Page(String html) {
            this("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A successful answer that carries its own message. */
    public static class Reply {
        final String msg;
        final Object data;

        public Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    public interface Endpoint {
        Object handle(Call call) throws Fail;
    }

    /** One request: its parameters (query, form or multipart fields), files and token. */
    public class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> files = new HashMap<>();
        String token;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The stored path of an uploaded file, or null. */
        public String file(String name) {
            return files.get(name);
        }

        /** The user the token belongs to; an unknown token means the session is not valid. */
        public JSONObject user() throws Fail {
            Integer id = token == null ? null : tokens.get(token);
            if (id == null) {
                throw new Fail(3, "登录已失效，请重新登录");
            }
            return find("users", "id", id);
        }
    }

    /** The seed files, one per area of the app; each holds its own tables. */
    static final String[] SEEDS = {"seed.json", "seed-services.json", "seed-business.json", "seed-interact.json", "seed-study.json",
            "seed-home.json", "seed-foreigner.json"};

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    private final Path uploads;
    public JSONObject db;
    /** How many API calls reached the server. */
    public volatile int calls;

    public Backend(int port) throws IOException {
        uploads = Files.createTempDirectory("police-uploads");
        reset();
        Accounts.register(this);
        Business.register(this);
        Investigate.register(this);
        Services.register(this);
        Study.register(this);
        Interact.register(this);
        Home.register(this);
        Foreigner.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/upload/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + backend.baseUrl() + " (files at " + backend.imgUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String imgUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/";
    }

    /** Back to the seed data, with no sessions and no codes. */
    public synchronized void reset() throws IOException {
        db = new JSONObject();
        for (String seed : SEEDS) {
            try (InputStream in = Backend.class.getResourceAsStream("/" + seed)) {
                db.putAll(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
            }
        }
        tokens.clear();
        codes.clear();
    }

    /** A seeded file of the upload folder. */
    static byte[] seeded(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/upload/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    /** The verification code last sent to a phone (an SMS on a real server). */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    JSONArray table(String name) {
        return db.getJSONArray(name);
    }

    JSONObject find(String table, String key, Object value) {
        for (Object row : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) row).get(key)))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    String newToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** One page of rows: the caller's list under listName, with pageIndex and pageCount. */
    static JSONObject page(Call call, List<?> rows, String listName) {
        int size = Math.max(1, call.intParam("pageSize", 10));
        int index = Math.max(1, call.intParam("pageIndex", 1));
        int from = Math.min(rows.size(), (index - 1) * size);
        JSONObject data = new JSONObject();
        data.put(listName, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        data.put("pageIndex", index);
        data.put("pageCount", Math.max(1, (rows.size() + size - 1) / size));
        return data;
    }

    private void api(HttpExchange exchange) throws IOException {
        calls++;
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            Call call = read(exchange);
            Object data;
            synchronized (this) {
                data = endpoint.handle(call);
            }
            if (data instanceof Page) {
                send(exchange, 200, ((Page) data).type, ((Page) data).body);
                return;
            }
            answer.put("status", 0);
            answer.put("msg", data instanceof Reply ? ((Reply) data).msg : "成功");
            answer.put("data", data instanceof Reply ? ((Reply) data).data : data);
        } catch (Fail fail) {
            answer.put("status", fail.status);
            answer.put("msg", fail.getMessage());
        }
        // A row may appear twice in one answer (a headline that is also in the list): both are
        // written out in full, as the app reads plain JSON.
        send(exchange, 200, "application/json;charset=utf-8", JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/upload/".length());
        Path uploaded = uploads.resolve(name).normalize();
        byte[] body = null;
        if (uploaded.startsWith(uploads) && Files.isRegularFile(uploaded)) {
            body = Files.readAllBytes(uploaded);
        } else if (!name.contains("..")) {
            body = seeded(name);
        }
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String type = java.net.URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type == null ? "application/octet-stream" : type, body);
        }
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.toLowerCase().startsWith("bearer ")) {
            call.token = auth.substring("bearer ".length()).trim();
        }
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), call);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Form fields become parameters; files are stored and their path kept under the field name. */
    private void parseMultipart(byte[] body, String boundary, Call call) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename == null) {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String stored = UUID.randomUUID().toString().substring(0, 8) + "_" + filename.replaceAll("[^\\w.]", "_");
                Files.write(uploads.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
                call.files.put(name, stored);
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
