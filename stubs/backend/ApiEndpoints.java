// Part of the backend replacement written for this build (see BackendServer): the app's *.aspx API.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The *.aspx API of the backend replacement (see BackendServer): one handler for everything under
 * /interface/v3/, dispatched on the endpoint name and the request's "type". A request is the
 * form field "user" (as the app's Volley and OkHttp helpers send it) or a JSON body; the
 * uploads are multipart. Apart from sign-in, password reset, migration and token refresh, a
 * request needs the session of its "Authorization: Bearer Base64(access token)" header, else the
 * reply is {"resp":"3"} (the app then refreshes its token). Errors are the "resp" codes the app
 * handles: 0 bad request, 2/7 deactivated/locked, A expired (after sign-in), 3 no session, 4 no
 * such content, 9 wrong email or password, 10 not registered, 100 unknown channel, and UGC's own 2-7.
 */
public class ApiEndpoints implements HttpHandler {

    public final BackendServer server;
    public final JSONObject data;

    public ApiEndpoints(BackendServer server) {
        this.server = server;
        this.data = server.data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = BackendServer.readAll(exchange.getRequestBody());
        String deviceId = "";
        String deviceHeader = exchange.getRequestHeaders().getFirst("DeviceId");
        try {
            deviceId = deviceHeader == null ? "" : new String(Base64.getDecoder().decode(deviceHeader.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // a header that is not Base64 counts as no device id
        }
        JSONObject reply = null;
        try {
            synchronized (data) {
                JSONObject session = server.sessionFor(exchange.getRequestHeaders().getFirst("Authorization"));
                if (contentType.startsWith("multipart/form-data")) {
                    reply = upload(endpoint, BackendServer.parseMultipart(body, contentType), session);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8);
                    if (contentType.startsWith("application/x-www-form-urlencoded")) {
                        text = BackendServer.parseQuery(text).getOrDefault("user", "");
                    }
                    reply = dispatch(endpoint, new JSONObject(text), session, deviceId);
                }
            }
        } catch (JSONException e) {
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", "{\"resp\":\"0\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply == null) {
            BackendServer.send(exchange, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BackendServer.sendJson(exchange, reply);
    }

    public JSONObject dispatch(String endpoint, JSONObject request, JSONObject session, String deviceId) throws JSONException {
        String type = request.optString("type");
        JSONObject in = request.optJSONObject("data") != null ? request.optJSONObject("data") : request;
        switch (endpoint) {
            case "getuserauth.aspx":
                return userAuth(in, deviceId);
            case "loginviaoauth.aspx":
                return loginViaOAuth(in, deviceId);
            case "forgotpassword.aspx":
                return forgotPassword(in);
            case "migrateuser.aspx":
                return migrate(type, in);
        }
        if (endpoint.equals("useraccount.aspx") && type.equals("refreshToken")) {
            return refreshToken(in);
        }
        if (session == null) {
            return resp("3");
        }
        JSONObject user = server.find("users", "uid", session.optString("uid"));
        if (user == null) {
            return resp("3");
        }
        if (user.optString("status", "active").equals("deactivated")) {
            return resp("2");
        }
        if (user.optString("status", "active").equals("expired")) {
            return resp("A");
        }
        switch (endpoint) {
            case "useraccount.aspx":
                return userAccount(type, in, user, session);
            case "getappmeta.aspx":
                return appMeta(user, session, false);
            case "getknowledgebase.aspx":
                return appMeta(user, session, true);
            case "getcontent.aspx":
            case "getprioritycontent.aspx":
            case "getprefetchcontent.aspx":
            case "getrecommendcontent.aspx":
                return modules(endpoint, user, session);
            case "getcategorycontent.aspx":
                return categoryContent(type, in, user, session);
            case "contentinbox.aspx":
                return inbox(in, user, session);
            case "contentaction.aspx":
                return contentAction(type, in, user, session);
            case "community.aspx":
                return community(type, in, user, session);
            case "contentaccessed.aspx":
            case "videoaccessed.aspx":
            case "listaccessed.aspx":
                return accessed(endpoint, type, in, user, session);
            case "timespent.aspx":
                return timeSpent(type, in, user);
            case "contentdownload.aspx":
                return contentDownload(type, in, user);
            case "getstreamurl.aspx":
                return streamUrl(in, user, session);
            case "ugc.aspx":
                return ugc(type, in, user, session);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * The email step: the user's channels (auth type, names, logos, IdP addresses) as
     * "channel_list"; with a "password" too, the password step: the session as "user".
     */
    public JSONObject userAuth(JSONObject in, String deviceId) throws JSONException {
        if (server.find("channels", "channel_name", in.optString("channel_name")) == null) {
            return resp("100");
        }
        JSONObject user = server.find("users", "email", in.optString("user_email").trim());
        JSONObject refusal = refusal(user);
        if (refusal != null) {
            return refusal;
        }
        if (in.has("password")) {
            if (!user.optString("password").equals(in.optString("password"))) {
                return resp("9");
            }
            return signIn(user, channelFor(user, in.optString("channel_name")), deviceId);
        }
        JSONArray channels = new JSONArray();
        JSONArray ids = user.optJSONArray("channels");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject channel = server.find("channels", "channel_id", ids.optString(i));
            JSONObject entry = new JSONObject();
            entry.put("auth_type", channel.optString("auth_type", "DHQ"));
            entry.put("channel_name", channel.optString("channel_name"));
            entry.put("channel_id", channel.optString("channel_id"));
            entry.put("app_name", channel.optString("app_name"));
            entry.put("app_logo", server.withFileUrls(channel.opt("app_logo")));
            entry.put("app_splash", server.withFileUrls(channel.opt("app_splash")));
            if (entry.optString("auth_type").equals("EIdP")) {
                entry.put("callback_url", server.baseUrl() + "/idp/callback");
                entry.put("login_url", server.baseUrl() + "/idp/login?callback=" + java.net.URLEncoder.encode(entry.optString("callback_url"), StandardCharsets.UTF_8));
            }
            channels.put(entry);
        }
        return new JSONObject().put("channel_list", channels);
    }

    /** The "resp" a sign-in of this user gets before any password is checked, or null. */
    public JSONObject refusal(JSONObject user) throws JSONException {
        if (user == null) {
            return resp("10");
        }
        String status = user.optString("status", "active");
        if (status.equals("deactivated")) {
            return resp("2");
        }
        if (status.equals("locked")) {
            return resp("7").put("sub_code", "AL").put("lock_msg", user.optString("lock_msg"))
                    .put("info_url", server.baseUrl() + "/privacy?chan_name=" + channelFor(user, "").optString("channel_name"))
                    .put("img_url", "").put("action_button_text", "OK");
        }
        return null;
    }

    /** The user's channel named channelName, else the user's first channel. */
    public JSONObject channelFor(JSONObject user, String channelName) {
        JSONArray ids = user.optJSONArray("channels");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject channel = server.find("channels", "channel_id", ids.optString(i));
            if (channel != null && channel.optString("channel_name").equalsIgnoreCase(channelName)) {
                return channel;
            }
        }
        return server.find("channels", "channel_id", ids.optString(0));
    }

    /** Opens a session: {"user": {uid, names, access and session tokens, expires_in, ...}} plus the channel's configuration. */
    public JSONObject signIn(JSONObject user, JSONObject channel, String deviceId) throws JSONException {
        long lifetime = data.optLong("token_lifetime_seconds", 3600);
        JSONObject session = new JSONObject();
        session.put("uid", user.optString("uid"));
        session.put("channel_id", channel.optString("channel_id"));
        session.put("device_id", deviceId);
        session.put("access_token", BackendServer.newToken());
        session.put("session_token", BackendServer.newToken());
        session.put("expires_at", System.currentTimeMillis() + lifetime * 1000);
        data.getJSONArray("sessions").put(session);
        JSONObject info = userInfo(user);
        info.put("channel_id", channel.optString("channel_id"));
        info.put("channel_name", channel.optString("channel_name"));
        info.put("user_key", "uk-" + user.optString("uid"));
        info.put("database_name", "userdb-" + user.optString("uid"));
        info.put("access_token", session.optString("access_token"));
        info.put("session_token", session.optString("session_token"));
        info.put("expires_in", String.valueOf(lifetime));
        JSONObject reply = appMeta(user, session, false);
        reply.put("user", info);
        return reply;
    }

    /**
     * Sign-in with a signed token (Google sign-in or the channel's identity provider): claims
     * user_email, user_name and action "login" or "signup"; a signup of a new email registers it
     * in the channel named by channel_name.
     */
    public JSONObject loginViaOAuth(JSONObject in, String deviceId) throws JSONException {
        JSONObject claims = verifyToken(secretFor(in.optString("token")), in.optString("token"));
        if (claims == null) {
            return resp("0");
        }
        JSONObject channel = server.find("channels", "channel_name", in.optString("channel_name"));
        if (channel == null) {
            return resp("100");
        }
        JSONObject user = server.find("users", "email", claims.optString("user_email"));
        if (user == null && claims.optString("action").equals("signup")) {
            user = new JSONObject();
            user.put("uid", server.newId());
            user.put("email", claims.optString("user_email"));
            user.put("name", claims.optString("user_name"));
            user.put("password", "");
            user.put("channels", new JSONArray().put(channel.optString("channel_id")));
            data.getJSONArray("users").put(user);
        }
        JSONObject refusal = refusal(user);
        if (refusal != null) {
            return refusal;
        }
        return signIn(user, channelFor(user, channel.optString("channel_name")), deviceId);
    }

    /** Records a reset mail for a known email ({"success":"1"}); an unknown one gets resp 9. */
    public JSONObject forgotPassword(JSONObject in) throws JSONException {
        JSONObject user = server.find("users", "email", in.optString("email").trim());
        if (user == null) {
            return resp("9");
        }
        String code = BackendServer.newToken().substring(0, 8);
        data.getJSONArray("password_resets").put(new JSONObject().put("email", user.optString("email")).put("code", code)
                .put("time", System.currentTimeMillis()));
        return success();
    }

    /** A new access token for a live session token ({"access_token","expires_in"}), else resp 9. */
    public JSONObject refreshToken(JSONObject in) throws JSONException {
        JSONObject session = server.find("sessions", "session_token", in.optString("session_token"));
        if (session == null || in.optString("session_token").isEmpty()) {
            return resp("9");
        }
        long lifetime = data.optLong("token_lifetime_seconds", 3600);
        session.put("access_token", BackendServer.newToken());
        session.put("expires_at", System.currentTimeMillis() + lifetime * 1000);
        return new JSONObject().put("access_token", session.optString("access_token")).put("expires_in", String.valueOf(lifetime));
    }

    /**
     * getMigratedInfo: the account an old uid moved to ({"uid","user_key"}); getMigratedContent:
     * the new id of each old content id ({"content":[{"old_cid","cid"}]}).
     */
    public JSONObject migrate(String type, JSONObject in) throws JSONException {
        if (type.equals("getMigratedInfo")) {
            String uid = data.getJSONObject("migrations").optString(in.optString("old_uid"), null);
            JSONObject user = uid == null ? server.find("users", "uid", in.optString("old_uid")) : server.find("users", "uid", uid);
            if (user == null) {
                return resp("0");
            }
            return new JSONObject().put("uid", user.optString("uid")).put("user_key", "uk-" + user.optString("uid"));
        }
        if (type.equals("getMigratedContent")) {
            JSONArray oldIds = in.optJSONArray("old_cid");
            JSONArray mapping = new JSONArray();
            for (int i = 0; oldIds != null && i < oldIds.length(); i++) {
                JSONObject item = server.find("content", "old_cid", oldIds.optString(i));
                if (item != null) {
                    mapping.put(new JSONObject().put("old_cid", oldIds.optString(i)).put("cid", item.optString("cid")));
                }
            }
            return new JSONObject().put("content", mapping);
        }
        return resp("0");
    }

    /** JWT with HS256, as the app signs its Google sign-in token. */
    public static String signToken(String secret, String email, String name, String action) {
        try {
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            String header = encoder.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8));
            String claims = encoder.encodeToString(new JSONObject().put("user_email", email).put("user_name", name)
                    .put("action", action).put("type", "idp").toString().getBytes(StandardCharsets.UTF_8));
            return header + "." + claims + "." + encoder.encodeToString(hmac(secret, header + "." + claims));
        } catch (Exception e) {
            return "";
        }
    }

    /** The secret of the token's issuer ("iss") in "jwt_secrets" (the sign-up screen signs with its own), else "jwt_secret". */
    public String secretFor(String token) {
        String issuer = "";
        try {
            issuer = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).optString("iss");
        } catch (Exception e) {
            // no readable claims: the default secret, which the check then refuses
        }
        JSONObject secrets = data.optJSONObject("jwt_secrets");
        return secrets != null && secrets.has(issuer) ? secrets.optString(issuer) : data.optString("jwt_secret");
    }

    public static JSONObject verifyToken(String secret, String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                return null;
            }
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!java.security.MessageDigest.isEqual(signature, hmac(secret, parts[0] + "." + parts[1]))) {
                return null;
            }
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- account

    public JSONObject userAccount(String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        switch (type) {
            case "getMyInfo":
                return new JSONObject().put("user_info", userInfo(user));
            case "updateMyInfo":
                if (user.optString("readonly").equals("1")) {
                    return resp("2");
                }
                String[][] fields = {{"user_name", "name"}, {"user_desig", "designation"}, {"user_about", "about"},
                        {"user_curr_country", "country"}, {"user_curr_city", "city"}};
                for (String[] field : fields) {
                    if (in.has(field[0])) {
                        user.put(field[1], in.optString(field[0]));
                    }
                }
                return success().put("user_info", userInfo(user));
            case "changePassword":
                if (!user.optString("password").equals(in.optString("old_password"))) {
                    return resp("9");
                }
                if (in.optString("new_password").length() < 6) {
                    return resp("0");
                }
                user.put("password", in.optString("new_password"));
                return success();
            case "getWebDiscover":
                JSONObject channel = server.find("channels", "channel_id", session.optString("channel_id"));
                return success().put("web_discover", server.withFileUrls(channel.optJSONArray("web_discover") == null
                        ? new JSONArray() : channel.optJSONArray("web_discover")));
            case "logoutFromDevice":
                JSONArray kept = new JSONArray();
                JSONArray sessions = data.getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    JSONObject other = sessions.getJSONObject(i);
                    boolean sameDevice = other.optString("uid").equals(user.optString("uid"))
                            && other.optString("device_id").equals(in.optString("device_id", session.optString("device_id")));
                    if (other != session && !sameDevice) {
                        kept.put(other);
                    }
                }
                data.put("sessions", kept);
                return success();
            case "registerDevice":
                JSONObject device = deviceOf(user, in.optString("device_id"));
                device.put("device_type", in.optString("device_type"));
                device.put("app_name", in.optString("app_name"));
                device.put("time", System.currentTimeMillis());
                return new JSONObject().put("uid", user.optString("uid"));
            case "registerToken":
                if (in.optString("registration_id").isEmpty()) {
                    return resp("0");
                }
                deviceOf(user, in.optString("device_id")).put("registration_id", in.optString("registration_id"));
                return success();
            case "checkUpdate":
                // The latest release ("app_release" of the seed); the app itself compares its version.
                JSONObject release = data.optJSONObject("app_release");
                return release == null ? success() : new JSONObject(release.toString());
            case "notificationAction":
                if (in.optString("noti_id").isEmpty() || in.optString("input_data").isEmpty()) {
                    return resp("0");
                }
                data.getJSONArray("submissions").put(new JSONObject().put("type", "notificationAction").put("uid", user.optString("uid"))
                        .put("noti_id", in.optString("noti_id")).put("action_id", in.optString("action_id"))
                        .put("input_data", in.optString("input_data")).put("time", System.currentTimeMillis()));
                return success();
            default:
                return resp("0");
        }
    }

    public JSONObject deviceOf(JSONObject user, String deviceId) throws JSONException {
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.optString("uid").equals(user.optString("uid")) && device.optString("device_id").equals(deviceId)) {
                return device;
            }
        }
        JSONObject device = new JSONObject().put("uid", user.optString("uid")).put("device_id", deviceId);
        devices.put(device);
        return device;
    }

    public JSONObject userInfo(JSONObject user) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("uid", user.optString("uid"));
        info.put("user_name", user.optString("name"));
        info.put("user_email", user.optString("email"));
        info.put("user_group", user.optString("group"));
        info.put("user_desig", user.optString("designation"));
        info.put("user_profile_image", server.withFileUrls(user.optString("profile_image")));
        info.put("user_curr_country", user.optString("country"));
        info.put("user_curr_city", user.optString("city"));
        info.put("user_about", user.optString("about"));
        info.put("readonly", user.optString("readonly", "0"));
        return info;
    }

    // ---------------------------------------------------------------- configuration and content

    /**
     * The channel's configuration: "app_meta" (the keys Utils.parseAppMeta reads), "category",
     * "action", "author"; with the knowledge base also every content item as "module".
     */
    public JSONObject appMeta(JSONObject user, JSONObject session, boolean withContent) throws JSONException {
        JSONObject channel = server.find("channels", "channel_id", session.optString("channel_id"));
        JSONObject reply = new JSONObject();
        reply.put("meta", "1");
        reply.put("app_meta", server.withFileUrls(channel.optJSONObject("app_meta")));
        JSONArray categories = (JSONArray) server.withFileUrls(channel.optJSONArray("categories"));
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String zip = channel.optJSONArray("categories").getJSONObject(i).optString("zipWebLink");
            byte[] bytes = server.fileBytes(zip);
            if (bytes != null) {
                category.put("package_checksum", BackendServer.sha1(bytes));
                category.put("zipSize", String.valueOf(bytes.length));
            }
            category.put("moduleCount", String.valueOf(visible(user, session, category.optString("categoryId"), "", "").size()));
        }
        reply.put("category", categories);
        reply.put("action", server.withFileUrls(channel.optJSONArray("actions") == null ? new JSONArray() : channel.optJSONArray("actions")));
        for (int i = 0; i < reply.getJSONArray("action").length(); i++) {
            packageSums(channel.getJSONArray("actions").getJSONObject(i), reply.getJSONArray("action").getJSONObject(i));
        }
        reply.put("author", server.withFileUrls(channel.optJSONArray("authors") == null ? new JSONArray() : channel.optJSONArray("authors")));
        if (withContent) {
            reply.put("module", wrap(visible(user, session, "", "", ""), user));
        }
        return reply;
    }

    /**
     * A micro-app's package (its "designation" names the stored zip) gets the checksum and size of
     * the bytes the server sends, and so does the package of each of its environments.
     */
    public void packageSums(JSONObject action, JSONObject sent) throws JSONException {
        byte[] bytes = server.fileBytes(action.optString("designation"));
        if (bytes != null) {
            sent.put("package_checksum", BackendServer.sha1(bytes));
            sent.put("zipSize", String.valueOf(bytes.length));
        }
        for (String env : new String[]{"prodDetailsVO", "betaDetailsVO", "devDetailsVO"}) {
            if (action.has(env)) {
                packageSums(action.getJSONObject(env), sent.getJSONObject(env));
            }
        }
    }

    /** GetContent: every item; Priority: those marked priority; Prefetch: the newest ten; Recommend: those recommended to the user. */
    public JSONObject modules(String endpoint, JSONObject user, JSONObject session) throws JSONException {
        List<JSONObject> items = visible(user, session, "", "", "");
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject item : items) {
            boolean take;
            switch (endpoint) {
                case "getprioritycontent.aspx":
                    take = item.optBoolean("priority");
                    break;
                case "getprefetchcontent.aspx":
                    take = chosen.size() < 10;
                    break;
                case "getrecommendcontent.aspx":
                    take = recommenders(user, item.optString("cid")).length() > 0;
                    break;
                default:
                    take = true;
            }
            if (take) {
                chosen.add(item);
            }
        }
        if (chosen.isEmpty()) {
            return resp("2");
        }
        return new JSONObject().put("module", wrap(chosen, user));
    }

    public JSONArray wrap(List<JSONObject> items, JSONObject user) throws JSONException {
        JSONArray modules = new JSONArray();
        for (JSONObject item : items) {
            modules.put(new JSONObject().put("content_json", contentJson(item, user)));
        }
        return modules;
    }

    /**
     * shortContentJson: a page (start_index, expected_size) of a category's items, filtered by
     * filter_type and search_text, as "module_content" with "total_result_count" (a page past the
     * end: resp "4", the end of the list); longContentJson: one item's content JSON;
     * categoryAccessed and contentClicked: recorded.
     */
    public JSONObject categoryContent(String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        if (type.equals("longContentJson")) {
            JSONObject item = item(in.optString("cid"), session);
            return item == null ? resp("4") : contentJson(item, user);
        }
        if (type.equals("contentClicked")) {
            return accessed("contentaccessed.aspx", type, in, user, session);
        }
        if (type.equals("categoryAccessed")) {
            log("categoryAccessed", user, "", in);
            return success();
        }
        List<JSONObject> items = visible(user, session, in.optString("cat_id"), in.optString("filter_type"), in.optString("search_text"));
        int start = Math.max(0, in.optInt("start_index", 0));
        int size = in.optInt("expected_size", 10) <= 0 ? 10 : in.optInt("expected_size", 10);
        JSONArray page = new JSONArray();
        for (int i = start; i < items.size() && i < start + size; i++) {
            page.put(contentJson(items.get(i), user));
        }
        if (page.length() == 0 && start > 0) {
            return resp("4");
        }
        return new JSONObject().put("module_content", page).put("total_result_count", String.valueOf(items.size()));
    }

    /**
     * The user's inbox, newest first: entries older than inbox_id ("0": from the newest),
     * inbox_count of them, as "moduleInbox" [{inbox_id, content_json}].
     */
    public JSONObject inbox(JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        long before = in.optLong("inbox_id", 0);
        int count = in.optInt("inbox_count", 10);
        String filter = in.optString("filter_type");
        String search = in.optString("search_text").toLowerCase();
        JSONArray inbox = data.getJSONArray("inbox");
        List<JSONObject> entries = new ArrayList<>();
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject entry = inbox.getJSONObject(i);
            JSONObject item = item(entry.optString("cid"), session);
            if (entry.optString("uid").equals(user.optString("uid")) && item != null && (before == 0 || entry.optLong("inbox_id") < before)
                    && matches(item, user, filter, search)) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Long.compare(b.optLong("inbox_id"), a.optLong("inbox_id")));
        JSONArray page = new JSONArray();
        for (int i = 0; i < entries.size() && i < count; i++) {
            page.put(new JSONObject().put("inbox_id", entries.get(i).optString("inbox_id"))
                    .put("content_json", contentJson(item(entries.get(i).optString("cid"), session), user)));
        }
        return new JSONObject().put("moduleInbox", page).put("total_result_count", String.valueOf(entries.size()));
    }

    public JSONObject contentAction(String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        switch (type) {
            case "getMyBookmark":
            case "getAllUserBookmarks":
                return bookmarks(in, user, session);
            case "deleteInboxContent":
                JSONObject entry = server.find("inbox", "inbox_id", in.optString("inbox_id"));
                if (entry == null || !entry.optString("uid").equals(user.optString("uid"))) {
                    return resp("4");
                }
                data.put("inbox", BackendServer.remove(data.getJSONArray("inbox"), entry));
                return success();
            case "getShortJSON":
                JSONObject item = item(in.optString("cid"), session);
                return item == null ? resp("4") : new JSONObject().put("content_json", contentJson(item, user));
            default:
                return resp("0");
        }
    }

    /** The user's bookmarks, newest first, after bookmark_id ("0": from the newest), bookmark_count of them (0: all). */
    public JSONObject bookmarks(JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        long after = in.optLong("bookmark_id", 0);
        int count = in.optInt("bookmark_count", 0);
        JSONArray all = data.getJSONArray("bookmarks");
        JSONArray page = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && (count <= 0 || page.length() < count); i--) {
            JSONObject bookmark = all.getJSONObject(i);
            JSONObject item = item(bookmark.optString("cid"), session);
            if (bookmark.optString("uid").equals(user.optString("uid")) && item != null && (after == 0 || bookmark.optLong("bookmark_id") < after)) {
                page.put(new JSONObject().put("bookmark_id", bookmark.optString("bookmark_id")).put("content_json", contentJson(item, user)));
            }
        }
        return success().put("user_bookmark", page);
    }

    public JSONObject community(String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        String uid = user.optString("uid");
        if (type.equals("getUserList")) {
            return userList(in, user, session);
        }
        if (type.equals("getAllUserBookmarks")) {
            return bookmarks(in, user, session);
        }
        String cid = in.optString("cid");
        if (item(cid, session) == null) {
            return resp("4");
        }
        switch (type) {
            case "getComments": {
                JSONArray list = new JSONArray();
                for (JSONObject comment : where("comments", "cid", cid)) {
                    JSONObject author = server.find("users", "uid", comment.optString("uid"));
                    list.put(new JSONObject().put("comment_id", comment.optString("comment_id")).put("user_comment", comment.optString("text"))
                            .put("comment_date", comment.optString("date")).put("uid", comment.optString("uid"))
                            .put("user_name", author == null ? "" : author.optString("name"))
                            .put("user_profile_url", author == null ? "" : server.withFileUrls(author.optString("profile_image"))));
                }
                return success().put("comment_list", list).put("comment_count", list.length());
            }
            case "addComment": {
                String text = in.optString("user_comment").trim();
                if (text.isEmpty()) {
                    return resp("0");
                }
                JSONObject comment = new JSONObject().put("comment_id", server.newId()).put("cid", cid).put("uid", uid).put("text", text)
                        .put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                data.getJSONArray("comments").put(comment);
                return success().put("comment_id", comment.optString("comment_id")).put("comment_count", where("comments", "cid", cid).size());
            }
            case "getLikes": {
                JSONArray list = new JSONArray();
                for (JSONObject like : where("likes", "cid", cid)) {
                    JSONObject author = server.find("users", "uid", like.optString("uid"));
                    list.put(new JSONObject().put("like_id", like.optString("like_id")).put("uid", like.optString("uid"))
                            .put("user_name", author == null ? "" : author.optString("name"))
                            .put("user_profile_url", author == null ? "" : server.withFileUrls(author.optString("profile_image"))));
                }
                return success().put("likes_list", list).put("like_count", list.length());
            }
            case "setLike": {
                JSONObject like = mine("likes", cid, uid);
                if (in.optString("like_status").equals("1") && like == null) {
                    data.getJSONArray("likes").put(new JSONObject().put("like_id", server.newId()).put("cid", cid).put("uid", uid));
                } else if (in.optString("like_status").equals("0") && like != null) {
                    data.put("likes", BackendServer.remove(data.getJSONArray("likes"), like));
                } else if (!in.optString("like_status").equals("1") && !in.optString("like_status").equals("0")) {
                    return resp("0");
                }
                return success().put("like_count", String.valueOf(where("likes", "cid", cid).size()));
            }
            case "setBookmark": {
                JSONObject bookmark = mine("bookmarks", cid, uid);
                if (in.optString("bookmark_status").equals("1") && bookmark == null) {
                    data.getJSONArray("bookmarks").put(new JSONObject().put("bookmark_id", server.newId()).put("cid", cid).put("uid", uid));
                } else if (in.optString("bookmark_status").equals("0") && bookmark != null) {
                    data.put("bookmarks", BackendServer.remove(data.getJSONArray("bookmarks"), bookmark));
                } else if (!in.optString("bookmark_status").equals("1") && !in.optString("bookmark_status").equals("0")) {
                    return resp("0");
                }
                return success();
            }
            case "setRecommend": {
                JSONArray to = in.optJSONArray("recomm_to_uid");
                int sent = 0;
                for (int i = 0; to != null && i < to.length(); i++) {
                    JSONObject other = server.find("users", "uid", to.optString(i));
                    if (other != null && !other.optString("uid").equals(uid) && shareChannel(other, session)) {
                        data.getJSONArray("inbox").put(new JSONObject().put("inbox_id", server.newId()).put("uid", other.optString("uid"))
                                .put("cid", cid).put("from_uid", uid).put("time", System.currentTimeMillis()));
                        sent++;
                    }
                }
                return sent == 0 ? resp("0") : success().put("recommended_count", sent);
            }
            default:
                return resp("0");
        }
    }

    /** The channel's other users, by name, filtered by search_text and start_with_alphabet, a page of expected_size. */
    public JSONObject userList(JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        String search = in.optString("search_text").toLowerCase();
        String initial = in.optString("start_with_alphabet").toLowerCase();
        List<JSONObject> users = new ArrayList<>();
        JSONArray all = data.getJSONArray("users");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            String name = other.optString("name").toLowerCase();
            if (!other.optString("uid").equals(user.optString("uid")) && shareChannel(other, session)
                    && !other.optString("status", "active").equals("deactivated") && name.contains(search) && name.startsWith(initial)) {
                users.add(other);
            }
        }
        users.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
        int start = Math.max(0, in.optInt("start_index", 0));
        int size = in.optInt("expected_size", 30) <= 0 ? 30 : in.optInt("expected_size", 30);
        JSONArray page = new JSONArray();
        for (int i = start; i < users.size() && i < start + size; i++) {
            JSONObject other = users.get(i);
            page.put(new JSONObject().put("uid", other.optString("uid")).put("jabber_id", other.optString("uid") + "@" + session.optString("channel_id"))
                    .put("user_name", other.optString("name")).put("user_desig", other.optString("designation"))
                    .put("user_profile_url", server.withFileUrls(other.optString("profile_image"))));
        }
        if (users.isEmpty()) {
            return resp("4");
        }
        return new JSONObject().put("user_list", page).put("total_result_count", String.valueOf(users.size()));
    }

    /**
     * Views and usage: ListAccessed, VideoAccessed and contentClicked count a view; the watched
     * reports, form and survey answers are stored; a quiz is marked against its right answers.
     */
    public JSONObject accessed(String endpoint, String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        JSONObject item = item(in.optString("cid"), session);
        if (item == null) {
            return resp("4");
        }
        switch (type) {
            case "quizWatched":
                log(type, user, item.optString("cid"), in);
                return success().put("result", grade(item, in.optJSONArray("options_selected")));
            case "surveyWatched":
            case "formSubmit":
            case "galleryWatched":
            case "presentationWatched":
            case "videoWatched":
                log(type, user, item.optString("cid"), in);
                data.getJSONArray("submissions").put(new JSONObject().put("type", type).put("uid", user.optString("uid"))
                        .put("cid", item.optString("cid")).put("data", in).put("time", System.currentTimeMillis()));
                return success();
            case "contentClicked":
            case "":
            case "n":
                log(endpoint.equals("contentaccessed.aspx") ? "contentClicked" : endpoint.replace(".aspx", ""), user, item.optString("cid"), in).put("view", true);
                return success().put("views", String.valueOf(views(item.optString("cid"))));
            default:
                return resp("0");
        }
    }

    /**
     * "You scored R out of N": a question counts when the chosen options (their numbers, index + 1, as the app sends
     * them) are exactly its right ones; free-text ones are not marked.
     */
    public String grade(JSONObject item, JSONArray answers) {
        JSONArray questions = item.optJSONArray("quizList");
        List<JSONObject> ordered = new ArrayList<>();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            ordered.add(questions.optJSONObject(i));
        }
        ordered.sort((a, b) -> Integer.compare(number(a.optString("id")), number(b.optString("id"))));
        int right = 0;
        int marked = 0;
        for (int i = 0; i < ordered.size(); i++) {
            JSONObject question = ordered.get(i);
            if (question.optString("qType").equalsIgnoreCase("Sub")) {
                continue;
            }
            marked++;
            Set<String> correct = new HashSet<>();
            for (JSONObject option : rightOptions(question)) {
                correct.add(String.valueOf(option.optInt("index") + 1));
            }
            Set<String> chosen = new HashSet<>();
            JSONObject answer = answers == null ? null : answers.optJSONObject(i);
            JSONArray picked = answer == null ? null : answer.optJSONArray("o");
            for (int j = 0; picked != null && j < picked.length(); j++) {
                chosen.add(picked.optString(j));
            }
            if (!correct.isEmpty() && correct.equals(chosen)) {
                right++;
            }
        }
        return "You scored " + right + " out of " + marked;
    }

    public static int number(String id) {
        try {
            return Integer.parseInt(id.substring(id.indexOf('_') + 1));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public JSONObject timeSpent(String type, JSONObject in, JSONObject user) throws JSONException {
        long seconds;
        try {
            seconds = Long.parseLong(in.optString("time_spent").trim());
        } catch (NumberFormatException e) {
            return resp("0");
        }
        if (seconds < 0) {
            return resp("0");
        }
        String key = "time_spent_" + (type.isEmpty() ? "app" : type);
        user.put(key, user.optLong(key) + seconds);
        log("TimeSpent", user, "", in);
        return success().put("total_time_spent", String.valueOf(user.optLong(key)));
    }

    /** saveToDb adds the item to the user's downloads; downloadContentDelete removes it. */
    public JSONObject contentDownload(String type, JSONObject in, JSONObject user) throws JSONException {
        String cid = in.optString("cid");
        if (server.find("content", "cid", cid) == null) {
            return resp("4");
        }
        JSONArray downloads = user.optJSONArray("downloads");
        if (downloads == null) {
            downloads = new JSONArray();
            user.put("downloads", downloads);
        }
        boolean has = false;
        JSONArray kept = new JSONArray();
        for (int i = 0; i < downloads.length(); i++) {
            if (downloads.optString(i).equals(cid)) {
                has = true;
            } else {
                kept.put(downloads.optString(i));
            }
        }
        if (type.equals("saveToDb")) {
            if (!has) {
                downloads.put(cid);
            }
            return success();
        }
        if (type.equals("downloadContentDelete")) {
            user.put("downloads", kept);
            return success();
        }
        return resp("0");
    }

    /** The address to stream an item's video or audio from ("http_stream_url"). */
    public JSONObject streamUrl(JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        JSONObject item = item(in.optString("cid"), session);
        if (item == null) {
            return resp("4");
        }
        JSONObject content = contentJson(item, user);
        String url = content.optString("med_url", content.optString("contentUrl"));
        if (url.isEmpty()) {
            url = content.optString("audioUrl");
        }
        return url.isEmpty() ? resp("4") : new JSONObject().put("http_stream_url", url);
    }

    /**
     * A user's own content: an uploaded file (upload_id, title, extension) becomes an item of the
     * channel's UGC category; a web clip (url, title) an article item. Codes: 2 no upload right,
     * 3 title taken, 4 extension not allowed, 5 unknown content type, 7 upload missing.
     */
    public JSONObject ugc(String type, JSONObject in, JSONObject user, JSONObject session) throws JSONException {
        if (!user.optBoolean("ugc_allowed", true)) {
            return resp("2");
        }
        String title = in.optString("title").trim();
        JSONObject channel = server.find("channels", "channel_id", session.optString("channel_id"));
        JSONArray content = data.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject other = content.getJSONObject(i);
            if (other.optString("channel_id").equals(channel.optString("channel_id")) && other.optString("title").equalsIgnoreCase(title)) {
                return resp("3");
            }
        }
        JSONObject item = new JSONObject();
        item.put("cid", server.newId());
        item.put("channel_id", channel.optString("channel_id"));
        item.put("category", channel.optString("ugc_category"));
        item.put("title", title.isEmpty() ? in.optString("url") : title);
        item.put("text", in.optString("description"));
        item.put("feedAuthorUserId", user.optString("uid"));
        item.put("userName", user.optString("name"));
        item.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        if (type.equals("webClip")) {
            if (!in.optString("url").startsWith("http")) {
                return resp("5");
            }
            item.put("type", "wu");
            item.put("contentUrl", in.optString("url"));
        } else {
            String extension = in.optString("extension", in.optString("uploadExtn")).toLowerCase().replace(".", "");
            JSONArray allowed = channel.optJSONArray("ugc_extensions");
            if (allowed == null || !allowed.toString().contains("\"" + extension + "\"")) {
                return resp("4");
            }
            String contentType = typeOfExtension(extension);
            if (contentType == null) {
                return resp("5");
            }
            JSONObject upload = server.find("uploads", "upload_id", in.optString("upload_id"));
            if (upload == null || !upload.optString("uid").equals(user.optString("uid"))) {
                return resp("7");
            }
            item.put("type", contentType);
            item.put(contentType.equals("audio") ? "audioUrl" : contentType.equals("pdf") ? "pdfUrl" : "contentUrl", upload.optString("file"));
            if (contentType.equals("v")) {
                item.put("med_url", upload.optString("file"));
            }
        }
        content.put(item);
        return new JSONObject().put("cid", item.optString("cid"));
    }

    /** PNG or JPEG, by the file's first bytes. */
    public static boolean isImage(byte[] file) {
        boolean png = file.length > 4 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        boolean jpeg = file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        return png || jpeg;
    }

    public static String typeOfExtension(String extension) {
        switch (extension) {
            case "mp4":
            case "3gp":
            case "mov":
                return "v";
            case "mp3":
            case "m4a":
            case "aac":
                return "audio";
            case "pdf":
                return "pdf";
            case "png":
            case "jpg":
            case "jpeg":
                return "ig";
            default:
                return null;
        }
    }

    /**
     * MultipartUpload.aspx stores the file part ("upload_id", "file_url"); UserProfileImgUpload.aspx
     * makes it the user's picture ("profile_image_url"). Fields uid, uploadExtn, channel_id and
     * the file part (named "Audio" by the app's helpers, or "file").
     */
    public JSONObject upload(String endpoint, Map<String, byte[]> parts, JSONObject session) throws JSONException {
        if (session == null) {
            return resp("3");
        }
        JSONObject user = server.find("users", "uid", session.optString("uid"));
        byte[] file = parts.containsKey("Audio") ? parts.get("Audio") : parts.get("file");
        if (user == null || file == null || file.length == 0) {
            return resp("0");
        }
        String extension = parts.containsKey("uploadExtn") ? new String(parts.get("uploadExtn"), StandardCharsets.UTF_8).replace(".", "") : "bin";
        String uploadId = server.newId();
        String name = "upload-" + uploadId + "." + extension;
        data.getJSONObject("files").put(name, new JSONObject().put("base64", Base64.getEncoder().encodeToString(file))
                .put("content_type", extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg") ? "image/" + extension : "application/octet-stream"));
        data.getJSONArray("uploads").put(new JSONObject().put("upload_id", uploadId).put("uid", user.optString("uid")).put("file", name)
                .put("size", file.length).put("time", System.currentTimeMillis()));
        String url = server.baseUrl() + "/files/" + name;
        if (endpoint.equals("userprofileimgupload.aspx")) {
            if (!isImage(file)) {
                return resp("4");
            }
            user.put("profile_image", name);
            return success().put("profile_image_url", url);
        }
        if (endpoint.equals("multipartupload.aspx")) {
            return success().put("upload_id", uploadId).put("file_url", url).put("size", file.length);
        }
        return null;
    }

    // ---------------------------------------------------------------- content helpers

    /** The item with this cid in the session's channel, or null. */
    public JSONObject item(String cid, JSONObject session) {
        JSONObject item = server.find("content", "cid", cid);
        return item != null && item.optString("channel_id").equals(session.optString("channel_id")) ? item : null;
    }

    /** The channel's items of a category (all when empty or "0"), filter and search applied, newest first. */
    public List<JSONObject> visible(JSONObject user, JSONObject session, String categoryId, String filter, String search) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray content = data.optJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.optJSONObject(i);
            if (item.optString("channel_id").equals(session.optString("channel_id"))
                    && (categoryId.isEmpty() || categoryId.equals("0") || item.optString("category").equals(categoryId))
                    && matches(item, user, filter, search.toLowerCase())) {
                items.add(item);
            }
        }
        items.sort((a, b) -> {
            int byDate = b.optString("date").compareTo(a.optString("date"));
            return byDate != 0 ? byDate : Long.compare(b.optLong("cid"), a.optLong("cid"));
        });
        return items;
    }

    public boolean matches(JSONObject item, JSONObject user, String filter, String search) {
        String cid = item.optString("cid");
        boolean seen = false;
        for (JSONObject entry : where("access_log", "cid", cid)) {
            seen |= entry.optBoolean("view") && entry.optString("uid").equals(user.optString("uid"));
        }
        boolean byFilter = filter.isEmpty() || filter.equalsIgnoreCase("all")
                || (filter.equals("seen") && seen) || (filter.equals("unseen") && !seen)
                || (filter.equals("bookmarked") && mine("bookmarks", cid, user.optString("uid")) != null)
                || item.optString("type").equalsIgnoreCase(filter);
        String text = (item.optString("title") + " " + item.optString("text") + " " + item.optString("speaker")).toLowerCase();
        return byFilter && (search.isEmpty() || text.contains(search));
    }

    /**
     * The item as the app reads it (DataVO's fields; its text is also its description, "info"), with
     * counts and this user's like, bookmark and recommenders.
     */
    public JSONObject contentJson(JSONObject item, JSONObject user) throws JSONException {
        JSONObject json = (JSONObject) server.withFileUrls(item);
        json.remove("channel_id");
        json.remove("old_cid");
        json.remove("priority");
        String cid = item.optString("cid");
        json.put("info", item.optString("text"));
        json.put("views", views(cid));
        json.put("likes", where("likes", "cid", cid).size());
        json.put("comments", where("comments", "cid", cid).size());
        json.put("fav", mine("likes", cid, user.optString("uid")) != null);
        json.put("bookMarked", mine("bookmarks", cid, user.optString("uid")) != null);
        json.put("recommendedBYList", recommenders(user, cid));
        JSONArray questions = json.optJSONArray("quizList");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            questions.getJSONObject(i).put("correctOptionList", new JSONArray(rightOptions(questions.getJSONObject(i))));
        }
        return json;
    }

    /** The options of a quiz question flagged right ("_R"), which the app shows when reviewing the answers. */
    public static List<JSONObject> rightOptions(JSONObject question) {
        List<JSONObject> right = new ArrayList<>();
        JSONArray options = question.optJSONArray("optionList");
        for (int j = 0; options != null && j < options.length(); j++) {
            String flag = options.optJSONObject(j).optString("_R");
            if (flag.equals("1") || flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("y")) {
                right.add(options.optJSONObject(j));
            }
        }
        return right;
    }

    public JSONArray recommenders(JSONObject user, String cid) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject entry : where("inbox", "cid", cid)) {
            JSONObject from = server.find("users", "uid", entry.optString("from_uid"));
            if (entry.optString("uid").equals(user.optString("uid")) && from != null) {
                list.put(new JSONObject().put("recomm_uid", from.optString("uid")).put("recomm_user_name", from.optString("name"))
                        .put("recomm_user_profile_url", server.withFileUrls(from.optString("profile_image"))));
            }
        }
        return list;
    }

    public int views(String cid) {
        int views = 0;
        for (JSONObject entry : where("access_log", "cid", cid)) {
            views += entry.optBoolean("view") ? 1 : 0;
        }
        return views;
    }

    public boolean shareChannel(JSONObject other, JSONObject session) {
        JSONArray ids = other.optJSONArray("channels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(session.optString("channel_id"))) {
                return true;
            }
        }
        return false;
    }

    public List<JSONObject> where(String list, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray array = data.optJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(value)) {
                found.add(array.optJSONObject(i));
            }
        }
        return found;
    }

    public JSONObject mine(String list, String cid, String uid) {
        for (JSONObject entry : where(list, "cid", cid)) {
            if (entry.optString("uid").equals(uid)) {
                return entry;
            }
        }
        return null;
    }

    public JSONObject log(String kind, JSONObject user, String cid, JSONObject in) throws JSONException {
        JSONObject entry = new JSONObject().put("kind", kind).put("uid", user.optString("uid")).put("cid", cid)
                .put("data", in).put("time", System.currentTimeMillis());
        data.getJSONArray("access_log").put(entry);
        return entry;
    }

    public static JSONObject resp(String code) throws JSONException {
        return new JSONObject().put("resp", code);
    }

    public static JSONObject success() throws JSONException {
        return new JSONObject().put("success", "1");
    }
}
