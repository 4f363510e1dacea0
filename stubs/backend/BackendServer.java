// Replacement, written for this build, of the app's backend server (which can't be had here): the
// HTTP server on one port of this machine, its data seeded from stubs/backend/seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement, written for this build, of the app's backend server, which can't be had here. It
 * serves on one port of this machine: the *.aspx JSON API under /interface/v3/ (ApiEndpoints),
 * content and uploaded files under /files/, the two upload endpoints, the privacy page and the
 * sign-in page of the web identity provider, document sync under /docs/ (DocumentEndpoints) and
 * the pinning lists (PinningEndpoints). Its data (channels, users, sessions, content and files,
 * comments, likes, bookmarks, inbox, submissions, uploads) lives in memory, seeded from
 * stubs/backend/seed.json; every reply is computed from that data and the request.
 * Start: {@code BackendServer.start(port)}, or main with the port (default 8311).
 */
public class BackendServer {

    public final HttpServer http;
    /** All data, as seeded and then changed by the requests; guarded by synchronizing on it. */
    public final JSONObject data;
    public long nextId = 5000;

    public BackendServer(int port, JSONObject data) throws IOException, JSONException {
        this.data = data;
        fillDefaults();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/interface/v3/", new ApiEndpoints(this));
        http.createContext("/files/", new FileHandler());
        http.createContext("/privacy", new PrivacyHandler());
        http.createContext("/idp/login", new IdentityProviderHandler());
        http.createContext("/docs/", new DocumentEndpoints(this));
        PinningEndpoints pinning = new PinningEndpoints(this);
        http.createContext("/pinning/", pinning);
        // The app names its pinning lists https://pinning.example/pinning.json and
        // /partner_pinning.json; resolveUrl keeps those paths.
        http.createContext("/pinning.json", pinning);
        http.createContext("/partner_pinning.json", pinning);
        http.createContext("/", new NotFoundHandler());
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port, loadSeed());
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend replacement could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Puts the seed's data back in place of the current data (the same object, for the handlers). */
    public void reset() {
        try {
            JSONObject seed = loadSeed();
            synchronized (data) {
                Iterator<String> keys = seed.keys();
                java.util.List<String> old = new java.util.ArrayList<>();
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    old.add(it.next());
                }
                for (String key : old) {
                    data.remove(key);
                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, seed.get(key));
                }
                fillDefaults();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed could not be read", e);
        }
    }

    /** Empty lists and maps for what the seed leaves out. */
    public void fillDefaults() throws JSONException {
        for (String list : new String[]{"channels", "users", "sessions", "content", "comments", "likes", "bookmarks", "inbox",
                "submissions", "access_log", "uploads", "devices", "password_resets"}) {
            if (!data.has(list)) {
                data.put(list, new JSONArray());
            }
        }
        for (String map : new String[]{"files", "migrations"}) {
            if (!data.has(map)) {
                data.put(map, new JSONObject());
            }
        }
    }

    /** The address the server's own links start with. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8311;
        start(port);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + port);
    }

    /** The seed: the resource backend/seed.json, else the file stubs/backend/seed.json. */
    public static JSONObject loadSeed() throws IOException, JSONException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        byte[] bytes;
        if (in != null) {
            bytes = readAll(in);
        } else {
            bytes = Files.readAllBytes(new File("stubs/backend/seed.json").toPath());
        }
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data helpers

    public String newId() {
        synchronized (data) {
            return String.valueOf(++nextId);
        }
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The first element of list whose key equals value, or null. */
    public JSONObject find(String list, String key, String value) {
        JSONArray array = data.optJSONArray(list);
        for (int i = 0; value != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (value.equalsIgnoreCase(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    public static JSONArray remove(JSONArray array, JSONObject item) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) != item) {
                kept.put(array.opt(i));
            }
        }
        return kept;
    }

    /**
     * The live session whose access token the app sent as "Bearer " + Base64(token), or null when
     * the header is missing, unknown or the token expired.
     */
    public JSONObject sessionFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token;
        try {
            token = new String(Base64.getDecoder().decode(authorization.substring(7).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        JSONObject session = find("sessions", "access_token", token);
        if (session == null || token.isEmpty()) {
            return null;
        }
        long expiresAt = session.optLong("expires_at", 0);
        return expiresAt != 0 && expiresAt < System.currentTimeMillis() ? null : session;
    }

    /** A file's bytes: stored Base64 ("base64"), text ("text"), a zip of "zip" entries (encrypted with "password" if given), or "size" generated bytes. */
    public byte[] fileBytes(String name) {
        JSONObject file = data.optJSONObject("files").optJSONObject(name);
        if (file == null) {
            return null;
        }
        if (file.has("base64")) {
            return Base64.getDecoder().decode(file.optString("base64"));
        }
        if (file.has("text")) {
            return file.optString("text").getBytes(StandardCharsets.UTF_8);
        }
        if (file.has("zip")) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                JSONObject entries = file.optJSONObject("zip");
                Iterator<String> names = entries.keys();
                while (names.hasNext()) {
                    String entry = names.next();
                    ZipEntry zipEntry = new ZipEntry(entry);
                    zipEntry.setTime(0);
                    zip.putNextEntry(zipEntry);
                    zip.write(entries.optString(entry).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                zip.close();
                return file.has("password") ? encrypt(out.toByteArray(), file.optString("password"), name) : out.toByteArray();
            } catch (IOException | java.security.GeneralSecurityException e) {
                return null;
            }
        }
        byte[] bytes = new byte[file.optInt("size")];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31);
        }
        return bytes;
    }

    /**
     * A micro-app package as the app decrypts it (common.crypto.CryptoHelper): OpenSSL's
     * "Salted__" format, AES-256-CBC with key and IV from PBKDF2-HMAC-SHA256 (10000 rounds); the
     * salt comes from the file name, so a file's bytes and checksum stay the same between requests.
     */
    public static byte[] encrypt(byte[] plain, String password, String name) throws java.security.GeneralSecurityException {
        byte[] salt = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8)), 8);
        byte[] keyAndIv = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt, 10000, 48 * 8)).getEncoded();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyAndIv, 0, 32, "AES"),
                new javax.crypto.spec.IvParameterSpec(keyAndIv, 32, 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("Salted__".getBytes(StandardCharsets.UTF_8), 0, 8);
        out.write(salt, 0, 8);
        byte[] body = cipher.doFinal(plain);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    public static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A copy of value in which every string naming a stored file becomes that file's address.
     */
    public Object withFileUrls(Object value) throws JSONException {
        JSONObject files = data.optJSONObject("files");
        if (value instanceof String) {
            return files.has((String) value) ? baseUrl() + "/files/" + value : value;
        }
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, withFileUrls(((JSONObject) value).opt(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                copy.put(withFileUrls(((JSONArray) value).opt(i)));
            }
            return copy;
        }
        return value;
    }

    // ---------------------------------------------------------------- HTTP helpers

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The parts of a multipart/form-data body: field name → bytes (a file part also under name + ".filename"). */
    public static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    parts.put(name + ".filename", fileName.getBytes(StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return parts;
    }

    public static String attribute(String headers, String attribute) {
        int at = headers.indexOf(" " + attribute + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + attribute + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + attribute.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    public static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    public static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET and HEAD of a stored file, whole or the byte range asked for (the download engine resumes and splits downloads), or a redirect to where it moved. */
    public class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/files/".length()), StandardCharsets.UTF_8);
            byte[] bytes;
            String type;
            String redirect;
            synchronized (data) {
                bytes = fileBytes(name);
                JSONObject file = data.optJSONObject("files").optJSONObject(name);
                type = file == null ? "" : file.optString("content_type", "application/octet-stream");
                redirect = file == null ? "" : file.optString("redirect");
            }
            if (!redirect.isEmpty()) {
                // A file that moved ("redirect": the name it has now) answers 302 with its new address.
                exchange.getResponseHeaders().set("Location", baseUrl() + "/files/" + redirect);
                send(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            if (bytes == null) {
                send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("ETag", "\"" + sha1(bytes) + "\"");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                long first = bounds[0].isEmpty() ? bytes.length - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
                long last = bounds[0].isEmpty() || bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(bounds[1]), bytes.length - 1);
                if (first >= bytes.length || first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    send(exchange, 416, type, new byte[0]);
                    return;
                }
                byte[] part = new byte[(int) (last - first + 1)];
                System.arraycopy(bytes, (int) first, part, 0, part.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
                send(exchange, 206, type, part);
                return;
            }
            send(exchange, 200, type, bytes);
        }
    }

    /** The privacy text of the channel named by chan_name, as a page. */
    public class PrivacyHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String channelName = parseQuery(exchange.getRequestURI().getRawQuery()).get("chan_name");
            JSONObject channel;
            synchronized (data) {
                channel = find("channels", "channel_name", channelName);
            }
            if (channel == null) {
                send(exchange, 404, "text/html; charset=utf-8", ("<html><body>Unknown channel " + channelName + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String page = "<html><head><title>Privacy</title></head><body><h1>" + channel.optString("app_name") + "</h1><p>"
                    + channel.optString("privacy") + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Stand-in for a channel's web identity provider (its login_url). GET shows a form; POST with
     * a known email and password redirects to the callback with token=&lt;signed token&gt;, which
     * LoginViaOAuth.aspx accepts; wrong credentials show the form again with an error.
     */
    public class IdentityProviderHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String callback = query.getOrDefault("callback", "");
            String error = "";
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String token = null;
                synchronized (data) {
                    JSONObject user = find("users", "email", form.get("email"));
                    if (user != null && user.optString("password").equals(form.get("password"))) {
                        token = ApiEndpoints.signToken(data.optString("jwt_secret"), user.optString("email"), user.optString("name"), "login");
                    }
                }
                if (token != null) {
                    exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "token=" + token);
                    send(exchange, 302, "text/plain", new byte[0]);
                    return;
                }
                error = "<p id=\"error\">Wrong email or password</p>";
            }
            String page = "<html><body><h1>Sign in</h1>" + error + "<form method=\"post\">"
                    + "<input name=\"email\" type=\"email\"/><input name=\"password\" type=\"password\"/>"
                    + "<button type=\"submit\">Sign in</button></form></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class NotFoundHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            send(exchange, 404, "text/plain", ("no such address: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
