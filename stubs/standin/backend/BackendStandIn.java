/*
 * Runs an HTTP server on loopback whose whole state lives in this instance's maps and lists;
 * nothing is persisted. handle turns each request into a Call: the query is decoded, the raw body
 * kept, and the body parsed as JSON only for application/json. Then, inside one lock on the
 * instance, it resolves the bearer token and calls route, so handlers never run concurrently.
 * route dispatches on the first path segment to per-area methods that return JSON, null or bytes.
 * A Failure is sent with its own status as both the HTTP status and the envelope code; any other
 * RuntimeException or JSONException becomes 400. Byte results go out raw, without the envelope,
 * and analytics paths bypass routing.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend, whose host the code does not name: one HTTP server on this
 * machine doing the work on in-memory data. Every answer is {code, message, data}, code 1 for
 * success; a failure has an HTTP error status, 401 only for a bearer token that is no longer
 * signed in. The bearer token names the signed-in account; a deleted account's tokens end, and
 * signing in to it within its grace period restores it.
 * <ul>
 * <li>/api/v2/auth/: register, login, sendSmsCode, loginByMobile, logout, profile (GET, PUT),
 * username, password, email, deletion, avatar (multipart; avatars/{id}), companion (GET, PUT), wechat/qrcode, wechat/status,
 * wechat/account, wechat/binding/qrcode, wechat/binding/status, wechat/recover.</li>
 * <li>/api/v2/sync/bootstrap and /api/v2/sync/exchange: the account's entities with revisions and
 * a change log; a mutation made against an older revision comes back as a conflict.</li>
 * <li>/api/v2/data/placeCatalog, /api/v2/checkin/catalog, /api/v2/checkin/assets/{sha256}, /api/v2/voice/quota,
 * /api/v2/voice/draft (multipart),
 * /api/v2/app/version (the latest release).</li>
 * <li>/api/v2/membership/: plans, paymentCapabilities, subscription, createOrder, queryPayStatus,
 * startAlipaySubscription, cancelAlipaySubscription, redeemActivationCode. Payment always stays
 * unpaid; only {@link #setPaid} (a test's own call) makes an account a member.</li>
 * <li>/api/v2/invite/: stats, records, bind, claimReward. /api/v2/feedback/: list (sort popular,
 * newest or roadmap, with the progress counts), mine, item/{id}, submit, vote (one support per
 * account: a second is refused; supported false withdraws it).</li>
 * <li>/api/v2/ledger/: books (GET, POST), books/{id} (PUT, DELETE), {id} (the cover: PUT its mode,
 * multipart POST a photo), books/{id}/people[/{person}/invite|access], books/{id}/personal,
 * books/{id}/entries[/{entry}[/void]], books/{id}/rules[/{rule}[/stop]], books/{id}/settlement
 * (GET the suggested transfers, POST one made), details, summary, invite/preview, join,
 * operations/{id}, covers/{id}.</li>
 * </ul>
 * SMS codes are printed instead of sent (and {@link #smsCode} reads them); a WeChat scan is
 * confirmed by {@link #scan}, or by the line "scan LOGIN_ID NAME" on the start command's input.
 * The analytics posts (/unify_logs, /push_cloud_activation, /api/attributionResult) are kept and
 * read by {@link #analytics}.
 */
public final class BackendStandIn implements Closeable {
    private static final String WECHAT_QR = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=";
    /** Days a deleted account can still be restored by signing in. */
    private static final int GRACE_DAYS = 7;
    private static final int[][] MILESTONES = {{1, 7}, {3, 30}, {10, 120}};
    private static final Set<String> ANALYTICS = Set.of("/unify_logs", "/push_cloud_activation", "/api/attributionResult");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Qr> qrCodes = new HashMap<>();
    private final Map<String, JSONObject> operations = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<Long, Set<Long>> votes = new HashMap<>();
    private final Map<String, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, JSONObject> entries = new LinkedHashMap<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, JSONObject> ledgerInvites = new HashMap<>();
    private final Map<String, JSONObject> rules = new LinkedHashMap<>();
    private final List<JSONObject> analytics = new ArrayList<>();
    private long nextId = 1;

    /** One account. */
    private static final class User {
        long id;
        String username = "", password = "", mobile = "", openId, inviteCode;
        JSONObject profile = new JSONObject();
        JSONObject companion;
        long vipExpire, invitedBy, deletedAt, createTime = System.currentTimeMillis();
        int voiceUsed;
        final Set<Integer> claimed = new LinkedHashSet<>();
        final Map<String, JSONObject> entities = new TreeMap<>();
        final List<JSONObject> changes = new ArrayList<>();
    }

    /** A WeChat QR code: for signing in, or (with owner) for binding the owner's account. */
    private static final class Qr {
        String secret, status = "pending", openId;
        long deadline, owner;
    }

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free one). */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The last code sent to mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The WeChat user openId scans QR code loginId and confirms it. */
    public synchronized void scan(String loginId, String openId) {
        Qr qr = qrCodes.get(loginId);
        if (qr == null) throw new IllegalArgumentException("no such QR code: " + loginId);
        qr.openId = openId;
        qr.status = "confirmed";
    }

    /** The analytics records posted so far, each {path, body}. */
    public synchronized List<JSONObject> analytics() {
        return new ArrayList<>(analytics);
    }

    /** Makes the account a member for the given days; only tests call this. */
    public synchronized void setPaid(String username, int days) {
        for (User user : users.values()) {
            if (user.username.equals(username)) user.vipExpire = System.currentTimeMillis() + days * 86400000L;
        }
    }

    /** Runs the stand-in: [port], 8787 by default. Lines "scan LOGIN_ID NAME" confirm a scan. */
    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("backend stand-in on " + standIn.baseUrl() + " (run the app with -Dtie.api.base=" + standIn.baseUrl() + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words.length == 3 && words[0].equals("scan")) standIn.scan(words[1], words[2]);
                else if (!line.isBlank()) System.out.println("usage: scan LOGIN_ID NAME");
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        standIn.close();
    }

    /** A failed call: its HTTP status and message. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path under /api/v2/, query, JSON body (or raw bytes), token's user. */
    private static final class Call {
        String method, path, contentType;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        byte[] raw;
        String token;
        User user;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            if (ANALYTICS.contains(path)) {
                answer = analytics(path, exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
                return;
            }
            if (!path.startsWith("/api/v2/")) throw new Failure(404, "未知接口");
            call.path = path.substring("/api/v2/".length());
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                call.raw = in.readAllBytes();
            }
            call.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (call.raw.length > 0 && call.contentType.startsWith("application/json")) {
                call.body = new JSONObject(new String(call.raw, StandardCharsets.UTF_8));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Object data;
            synchronized (this) {
                if (auth != null && auth.startsWith("Bearer ")) {
                    call.token = auth.substring(7);
                    Long id = tokens.get(call.token);
                    call.user = id == null ? null : users.get(id);
                }
                data = route(call);
            }
            if (data instanceof byte[]) {
                answer = (byte[]) data;
                type = "image/jpeg";
            } else {
                answer = new JSONObject().put("code", 1).put("message", "ok").put("data", data == null ? JSONObject.NULL : data)
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure e) {
            status = e.status;
            answer = envelope(status, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = envelope(status, "请求无效：" + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** An analytics post (the code's fixed analytics hosts point here): kept, answered with an empty config. */
    private synchronized byte[] analytics(String path, byte[] body) {
        try {
            String text = new String(body, StandardCharsets.UTF_8);
            analytics.add(new JSONObject().put("path", path).put("body", text.startsWith("{") ? new JSONObject(text) : text));
        } catch (JSONException e) {
            analytics.add(new JSONObject(Map.of("path", path)));
        }
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] envelope(int status, String message) {
        try {
            return new JSONObject().put("code", status).put("message", message).put("data", JSONObject.NULL).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(Call call) throws JSONException {
        String[] parts = call.path.split("/");
        switch (parts[0]) {
            case "auth": return auth(call, call.path.substring(5));
            case "sync": return sync(call, signedIn(call), parts[1]);
            case "data": return placeCatalog();
            case "app": return new JSONObject().put("version_name", "1.0.0").put("version_code", 1).put("notes", "修复已知问题，提升稳定性。")
                    .put("download_url", baseUrl() + "/download/tie.apk");
            case "checkin":
                if (parts.length == 3 && parts[1].equals("assets")) {
                    signedIn(call);
                    checkinCatalog();
                    byte[] file = ASSET_FILES.get(parts[2]);
                    if (file == null) throw new Failure(404, "资源不存在");
                    return file;
                }
                return checkinCatalog();
            case "voice": return voice(call, signedIn(call), parts[1]);
            case "membership": return membership(call, parts[1]);
            case "invite": return invite(call, signedIn(call), parts[1]);
            case "feedback": return feedback(call, call.path.substring(9));
            case "ledger": return ledger(call, signedIn(call), call.path.substring(7));
            default: throw new Failure(404, "未知接口");
        }
    }

    private User signedIn(Call call) {
        if (call.user == null || call.user.deletedAt != 0) throw new Failure(401, "请先登录");
        return call.user;
    }

    private static String need(JSONObject body, String key, String message) {
        String value = body.optString(key).trim();
        if (value.isEmpty()) throw new Failure(422, message);
        return value;
    }

    // ---- accounts ----

    private Object auth(Call call, String name) throws JSONException {
        switch (name) {
            case "register": {
                String username = need(call.body, "username", "请输入用户名");
                String password = need(call.body, "password", "请输入密码");
                if (!username.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{2,32}")) throw new Failure(422, "用户名需为 2-32 位字母、数字、下划线或汉字");
                if (password.length() < 6) throw new Failure(422, "密码至少 6 位");
                if (byUsername(username) != null) throw new Failure(409, "用户名已被注册");
                User user = newUser(call.body.optString("invite_code"));
                user.username = username;
                user.password = password;
                user.profile.put("nickname", username);
                return session(user);
            }
            case "login": {
                User user = byUsername(call.body.optString("username").trim());
                if (user == null) user = byMobile(call.body.optString("username").trim());
                if (user == null || user.password.isEmpty() || !user.password.equals(call.body.optString("password"))) {
                    throw new Failure(403, "用户名或密码错误");
                }
                return session(user);
            }
            case "sendSmsCode": {
                String mobile = need(call.body, "mobile", "请输入手机号");
                if (!mobile.matches("1\\d{10}")) throw new Failure(422, "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("[backend stand-in] SMS to " + mobile + ": " + code);
                return new JSONObject().put("ttl", 60);
            }
            case "loginByMobile": {
                String mobile = need(call.body, "mobile", "请输入手机号");
                String code = smsCodes.get(mobile);
                if (code == null || !code.equals(call.body.optString("code"))) throw new Failure(403, "验证码错误或已过期");
                smsCodes.remove(mobile);
                User user = byMobile(mobile);
                if (user == null) {
                    user = newUser(call.body.optString("invite_code"));
                    user.mobile = mobile;
                    user.profile.put("nickname", "用户" + mobile.substring(7));
                }
                return session(user);
            }
            case "logout":
                signedIn(call);
                tokens.remove(call.token);
                return null;
            case "profile": {
                User user = signedIn(call);
                if (call.method.equals("PUT")) {
                    for (String key : new String[]{"nickname", "motto", "gender", "birthday", "avatar"}) {
                        if (call.body.has(key)) user.profile.put(key, call.body.get(key));
                    }
                    if (user.profile.optString("nickname").isEmpty()) throw new Failure(422, "昵称不能为空");
                }
                return profile(user);
            }
            case "username": {
                User user = signedIn(call);
                String username = need(call.body, "username", "用户名不能为空");
                User other = byUsername(username);
                if (other != null && other != user) throw new Failure(409, "用户名已被占用");
                user.username = username;
                return profile(user);
            }
            case "password": {
                User user = signedIn(call);
                String password = call.body.optString("new_password");
                if (!user.password.isEmpty() && !user.password.equals(call.body.optString("old_password"))) throw new Failure(403, "旧密码不正确");
                if (password.length() < 6) throw new Failure(422, "新密码至少 6 位");
                if (!password.equals(call.body.optString("confirm_password"))) throw new Failure(422, "两次输入的密码不一致");
                user.password = password;
                return null;
            }
            case "email": {
                User user = signedIn(call);
                String email = need(call.body, "email", "请输入邮箱");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(422, "请输入有效的邮箱地址");
                user.profile.put("email", email);
                return profile(user);
            }
            case "deletion": {
                User user = signedIn(call);
                String account = call.body.optString("account").trim();
                if (!account.equals(user.username) && !account.equals(user.mobile)) throw new Failure(403, "账号与当前登录账号不一致");
                if (!"永久注销".equals(call.body.optString("confirmation").trim())) throw new Failure(422, "请输入“永久注销”");
                user.deletedAt = System.currentTimeMillis();
                tokens.values().removeIf(id -> id == user.id);
                return new JSONObject().put("grace_days", GRACE_DAYS);
            }
            case "companion": {
                User user = signedIn(call);
                if (call.method.equals("PUT")) user.companion = call.body;
                return user.companion;
            }
            case "wechat/account": {
                User user = signedIn(call);
                return new JSONObject().put("bound", user.openId != null).put("nickname", user.openId == null ? "" : "微信用户");
            }
            case "wechat/qrcode":
            case "wechat/binding/qrcode": {
                Qr qr = new Qr();
                if (name.startsWith("wechat/binding")) qr.owner = signedIn(call).id;
                String loginId = newToken();
                qr.secret = newToken();
                qr.deadline = System.currentTimeMillis() + 300000;
                qrCodes.put(loginId, qr);
                System.out.println("[backend stand-in] WeChat QR " + loginId + " waits for a scan");
                return new JSONObject().put("login_id", loginId).put("login_secret", qr.secret)
                        .put("qr_url", WECHAT_QR + loginId).put("expires_in", 300);
            }
            case "wechat/status":
            case "wechat/binding/status":
                return qrStatus(call, name.startsWith("wechat/binding"));
            case "wechat/recover": {
                // The signed-in WeChat account hands its WeChat over to the original account it verifies.
                User current = signedIn(call);
                String operation = "recover:" + need(call.body, "operation_id", "缺少操作编号");
                if (operations.containsKey(operation)) return operations.get(operation);
                if (current.openId == null) throw new Failure(409, "当前账号未绑定微信");
                boolean mobile = "mobile".equals(call.body.optString("mode"));
                User user = mobile ? byMobile(call.body.optString("identifier")) : byUsername(call.body.optString("identifier"));
                String credential = call.body.optString("credential");
                if (user == null || credential.isEmpty() || !credential.equals(mobile ? smsCodes.get(user.mobile) : user.password)) {
                    throw new Failure(403, "原账号验证失败");
                }
                if (user == current) throw new Failure(422, "这就是当前账号");
                if (mobile) smsCodes.remove(user.mobile);
                user.openId = current.openId;
                current.openId = null;
                JSONObject answer = new JSONObject().put("profile", session(user));
                operations.put(operation, answer);
                return answer;
            }
            case "avatar": {
                User user = signedIn(call);
                String id = "a" + nextId++;
                avatars.put(id, multipartFile(call));
                user.profile.put("avatar", baseUrl() + "/api/v2/auth/avatars/" + id);
                return profile(user);
            }
            default:
                if (name.startsWith("avatars/") && avatars.containsKey(name.substring(8))) return avatars.get(name.substring(8));
                throw new Failure(404, "未知接口");
        }
    }

    private JSONObject qrStatus(Call call, boolean binding) throws JSONException {
        Qr qr = qrCodes.get(call.body.optString("login_id"));
        if (qr == null || !qr.secret.equals(call.body.optString("login_secret"))) throw new Failure(404, "二维码不存在");
        if (binding && (call.user == null || call.user.id != qr.owner)) throw new Failure(403, "登录状态已变化，请重试");
        JSONObject answer = new JSONObject();
        if (qr.status.equals("pending") && System.currentTimeMillis() > qr.deadline) qr.status = "expired";
        if (qr.status.equals("confirmed")) {
            User holder = null;
            for (User user : users.values()) if (kept(user) && qr.openId.equals(user.openId)) holder = user;
            if (!binding) {
                if (holder == null) {
                    holder = newUser("");
                    holder.openId = qr.openId;
                    holder.profile.put("nickname", "微信用户");
                }
                answer.put("profile", session(holder));
            } else if (holder == null || holder.id == qr.owner) {
                users.get(qr.owner).openId = qr.openId;
            } else {
                throw new Failure(409, "该微信已绑定其他账号");
            }
            if (!binding) qrCodes.remove(call.body.optString("login_id"));
        }
        return answer.put("status", qr.status);
    }

    private User newUser(String inviteCode) throws JSONException {
        User user = new User();
        user.id = nextId++;
        user.inviteCode = "T" + (100000 + user.id);
        users.put(user.id, user);
        if (inviteCode != null && !inviteCode.isEmpty()) {
            User inviter = byInviteCode(inviteCode);
            if (inviter == null) throw new Failure(422, "邀请码无效");
            user.invitedBy = inviter.id;
        }
        return user;
    }

    private User byUsername(String username) {
        for (User user : users.values()) if (kept(user) && !username.isEmpty() && username.equals(user.username)) return user;
        return null;
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) if (kept(user) && !mobile.isEmpty() && mobile.equals(user.mobile)) return user;
        return null;
    }

    private User byInviteCode(String code) {
        for (User user : users.values()) if (code.equalsIgnoreCase(user.inviteCode)) return user;
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    /** A new session token with the profile. */
    /** A deleted account is kept for its grace period; signing in within it cancels the deletion. */
    private static boolean kept(User user) {
        return user.deletedAt == 0 || System.currentTimeMillis() - user.deletedAt < GRACE_DAYS * 86400000L;
    }

    private JSONObject session(User user) throws JSONException {
        user.deletedAt = 0;
        String token = newToken();
        tokens.put(token, user.id);
        return profile(user).put("token", token);
    }

    private JSONObject profile(User user) throws JSONException {
        JSONObject profile = new JSONObject(user.profile.toString());
        boolean vip = user.vipExpire > System.currentTimeMillis();
        return profile.put("id", user.id).put("username", user.username).put("mobile", user.mobile)
                .put("email", user.profile.optString("email")).put("avatar", user.profile.optString("avatar"))
                .put("vip", vip ? 1 : 0).put("vip_plan_code", vip ? "monthly" : "").put("vip_plan_name", vip ? "月度会员" : "")
                .put("vip_expire_time", vip ? user.vipExpire / 1000 : 0).put("score", 0).put("money", 0).put("is_admin", false)
                .put("invite_code", user.inviteCode).put("join_time", user.createTime / 1000);
    }

    // ---- cloud sync ----

    private Object sync(Call call, User user, String name) throws JSONException {
        if (user.vipExpire <= System.currentTimeMillis()) throw new Failure(403, "云同步为会员功能");
        String device = need(call.body, "device_id", "缺少设备编号");
        if (name.equals("bootstrap")) {
            long snapshot = call.body.isNull("snapshot_cursor") ? user.changes.size() : call.body.getLong("snapshot_cursor");
            String after = call.body.optString("after_entity_type") + ":" + call.body.optString("after_entity_uuid");
            int limit = Math.max(1, call.body.optInt("limit", 500));
            JSONArray records = new JSONArray();
            String last = "";
            boolean more = false;
            for (Map.Entry<String, JSONObject> entry : user.entities.entrySet()) {
                if (entry.getKey().compareTo(after) <= 0 || !entry.getValue().isNull("deleted_at")) continue;
                if (records.length() == limit) {
                    more = true;
                    break;
                }
                records.put(new JSONObject(entry.getValue().toString()).put("cursor", snapshot));
                last = entry.getKey();
            }
            int colon = last.indexOf(':');
            return new JSONObject().put("snapshot_cursor", snapshot).put("records", records).put("has_more", more)
                    .put("after_entity_type", colon < 0 ? "" : last.substring(0, colon))
                    .put("after_entity_uuid", colon < 0 ? "" : last.substring(colon + 1));
        }
        if (!name.equals("exchange")) throw new Failure(404, "未知接口");
        JSONArray accepted = new JSONArray(), conflicts = new JSONArray(), changes = new JSONArray();
        JSONArray mutations = call.body.optJSONArray("mutations");
        for (int i = 0; mutations != null && i < mutations.length(); i++) {
            JSONObject mutation = mutations.getJSONObject(i);
            String type = mutation.getString("entity_type"), uuid = mutation.getString("entity_uuid");
            JSONObject current = user.entities.get(type + ":" + uuid);
            long revision = current == null ? 0 : current.getLong("server_revision");
            if (current != null && mutation.optLong("base_revision") != revision) {
                conflicts.put(new JSONObject().put("mutation_id", mutation.getString("mutation_id")).put("entity_type", type)
                        .put("entity_uuid", uuid).put("base_revision", mutation.optLong("base_revision")).put("server_revision", revision)
                        .put("incoming_payload", mutation.optJSONObject("payload")).put("server_payload", current.getJSONObject("payload"))
                        .put("server_deleted_at", current.opt("deleted_at")).put("conflict_id", nextId++));
                continue;
            }
            boolean delete = mutation.getString("operation").equals("delete");
            JSONObject payload = mutation.optJSONObject("payload");
            JSONObject entity = new JSONObject().put("entity_type", type).put("entity_uuid", uuid)
                    .put("operation", delete ? "delete" : "upsert").put("server_revision", revision + 1)
                    .put("payload", payload == null ? new JSONObject() : payload)
                    .put("deleted_at", delete ? java.time.Instant.now().toString() : JSONObject.NULL);
            user.entities.put(type + ":" + uuid, entity);
            user.changes.add(new JSONObject(entity.toString()).put("cursor", user.changes.size() + 1).put("device_id", device));
            accepted.put(new JSONObject().put("mutation_id", mutation.getString("mutation_id")).put("entity_type", type)
                    .put("entity_uuid", uuid).put("server_revision", revision + 1));
        }
        long cursor = call.body.optLong("cursor");
        int end = (int) Math.min(user.changes.size(), cursor + 500);
        for (long c = cursor; c < end; c++) {
            JSONObject change = user.changes.get((int) c);
            if (!device.equals(change.getString("device_id"))) {
                JSONObject copy = new JSONObject(change.toString());
                copy.remove("device_id");
                changes.put(copy);
            }
        }
        return new JSONObject().put("accepted", accepted).put("conflicts", conflicts).put("changes", changes)
                .put("next_cursor", Math.max(cursor, end)).put("has_more", end < user.changes.size());
    }

    // ---- catalogs and voice ----

    private static JSONObject placeCatalog() throws JSONException {
        String[][] places = {{"110000", "北京市", "北京市", "116.405", "39.905"}, {"310000", "上海市", "上海市", "121.473", "31.230"},
                {"440100", "广州市", "广东省", "113.264", "23.129"}, {"440300", "深圳市", "广东省", "114.058", "22.543"},
                {"330100", "杭州市", "浙江省", "120.155", "30.274"}, {"510100", "成都市", "四川省", "104.066", "30.572"}};
        JSONArray list = new JSONArray();
        for (String[] place : places) {
            list.put(new JSONObject().put("adcode", place[0]).put("name", place[1]).put("province_name", place[2])
                    .put("lng", Double.parseDouble(place[3])).put("lat", Double.parseDouble(place[4])));
        }
        return new JSONObject().put("schema_version", 1).put("data_version", "2026.1").put("coordinate_system", "gcj02").put("count", list.length()).put("places", list);
    }

    /** Companion asset files by SHA-256: a poster (PNG) and a placeholder video per served actor. */
    private static final Map<String, byte[]> ASSET_FILES = new HashMap<>();
    private static JSONArray assets;

    /** The check-in activities (the app's nine, each with its companion actors) and the served assets. */
    private static synchronized JSONObject checkinCatalog() throws JSONException {
        String[][] activities = {{"study", "学习", "📚", "#5577C6", "male-study", "female-study"},
                {"running", "跑步", "🏃", "#E36F4A", "male-wuxia", "wuxia"}, {"fitness", "健身", "🏋️", "#9B5DB5", "male-fitness", "female-fitness"},
                {"swimming", "游泳", "🏊", "#298FB8", "male-swimming", "female-swimming"}, {"hiking", "徒步", "🥾", "#4E8B61", "general", "female-general"},
                {"cycling", "骑行", "🚴", "#C18332", "male-cycling", "female-cycling"},
                {"reading", "阅读", "📖", "#806B56", "male-hanfu-reading", "female-hanfu-reading"},
                {"focus", "专注", "🎯", "#3F7E7A", "male-royal", "royal"}, {"other", "其他", "✨", "#6F7782", "male-other", "female-other"}};
        JSONArray list = new JSONArray();
        for (String[] a : activities) {
            list.put(new JSONObject().put("id", a[0]).put("name", a[1]).put("emoji", a[2]).put("color", a[3]).put("enabled", true)
                    .put("male_actor", a[4]).put("female_actor", a[5]));
        }
        if (assets == null) {
            assets = new JSONArray();
            for (String actor : new String[]{"male-study", "female-study"}) {
                byte[] poster = poster(actor.startsWith("female") ? 0xFFD98FA8 : 0xFF6F8FC9);
                // No video encoder here: the video file is a placeholder the page can't play, so it shows the poster.
                byte[] video = ("placeholder video of " + actor).getBytes(StandardCharsets.UTF_8);
                ASSET_FILES.put(sha256(poster), poster);
                ASSET_FILES.put(sha256(video), video);
                assets.put(new JSONObject().put("actor_id", actor).put("version", "1").put("format", "rgb-alpha-h264-v1")
                        .put("presentation", actor.startsWith("female") ? "female" : "male")
                        .put("video_sha256", sha256(video)).put("video_bytes", video.length)
                        .put("poster_sha256", sha256(poster)).put("poster_bytes", poster.length));
            }
        }
        return new JSONObject().put("schema_version", 1).put("revision", sha256(list.toString() + assets)).put("activities", list).put("assets", assets);
    }

    private static byte[] poster(int argb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JSONObject quota(User user) throws JSONException {
        int limit = user.vipExpire > System.currentTimeMillis() ? 50 : 3;
        return new JSONObject().put("enabled", true).put("limit", limit).put("used", user.voiceUsed)
                .put("remaining", Math.max(0, limit - user.voiceUsed)).put("max_seconds", 30).put("vip", limit > 3);
    }

    private Object voice(Call call, User user, String name) throws JSONException {
        if (name.equals("draft")) {
            if (user.voiceUsed >= quota(user).getInt("limit")) throw new Failure(429, "今日语音额度已用完");
            if (!new String(call.raw, StandardCharsets.ISO_8859_1).contains("filename=\"") || multipartFile(call).length == 0) {
                throw new Failure(422, "录音为空");
            }
            user.voiceUsed++;
            // No speech recognition here: the draft says how long the recording was.
            String text = "语音记录（" + multipartField(call, "duration_seconds") + " 秒）";
            JSONObject draft = new JSONObject().put("type", "todo").put("title", text).put("date", LocalDate.now().toString())
                    .put("recurrence_rule", new JSONObject().put("type", "single"));
            return new JSONObject().put("id", "voice_" + nextId++).put("transcript", text).put("draft", draft).put("normalized_draft", draft)
                    .put("model_response", new JSONObject().put("parsed_response", draft)).put("quota", quota(user));
        }
        return quota(user);
    }

    // ---- membership ----

    private Object membership(Call call, String name) throws JSONException {
        JSONArray plans = new JSONArray()
                .put(plan(1, "monthly", "月度会员", "one_time", 1200, 30, 0))
                .put(plan(2, "yearly", "年度会员", "one_time", 9800, 365, 1))
                .put(plan(3, "auto_monthly", "连续包月", "auto_renew", 990, 30, 0));
        switch (name) {
            case "plans": return plans;
            case "paymentCapabilities":
                return new JSONObject().put("platform", call.query.getOrDefault("platform", "android")).put("methods", new JSONArray()
                        .put(new JSONObject().put("method", "alipay_app").put("name", "支付宝").put("enabled", true)));
            case "subscription": {
                User user = signedIn(call);
                boolean vip = user.vipExpire > System.currentTimeMillis();
                return new JSONObject().put("active", vip).put("plan_code", vip ? "monthly" : "").put("plan_name", vip ? "月度会员" : "")
                        .put("expire_time", vip ? user.vipExpire / 1000 : 0).put("channel", "alipay").put("cancel_at_period_end", false);
            }
            case "createOrder":
            case "startAlipaySubscription": {
                User user = signedIn(call);
                int planId = call.body.optInt("plan_id");
                if (planId < 1 || planId > plans.length()) throw new Failure(422, "套餐不存在");
                String orderNo = "T" + System.currentTimeMillis() + nextId++;
                JSONObject order = new JSONObject().put("order_no", orderNo).put("plan_id", planId).put("user_id", user.id).put("pay_status", "unpaid")
                        .put("sdk_response", "app_id=standin&biz_content=" + orderNo);
                orders.put(orderNo, order);
                return new JSONObject(order.toString());
            }
            case "queryPayStatus": {
                JSONObject order = orders.get(call.query.get("order_no"));
                if (order == null || order.getLong("user_id") != signedIn(call).id) throw new Failure(404, "订单不存在");
                return new JSONObject().put("order_no", order.getString("order_no")).put("pay_status", order.getString("pay_status"));
            }
            case "cancelAlipaySubscription":
                signedIn(call);
                return new JSONObject().put("cancel_at_period_end", true);
            case "redeemActivationCode":
                signedIn(call);
                throw new Failure(422, "激活码无效或已使用");
            default:
                throw new Failure(404, "未知接口");
        }
    }

    private static JSONObject plan(int id, String code, String name, String billing, int price, int days, int recommended) throws JSONException {
        return new JSONObject().put("id", id).put("plan_code", code).put("name", name).put("billing_type", billing).put("price", price)
                .put("duration_days", days).put("recommended", recommended).put("description", name)
                .put("features_json", new JSONArray().put("云同步").put("语音记事"));
    }

    // ---- invite ----

    private Object invite(Call call, User user, String name) throws JSONException {
        int qualified = 0, pending = 0;
        JSONArray records = new JSONArray();
        for (User other : users.values()) {
            if (other.invitedBy != user.id) continue;
            boolean valid = !other.changes.isEmpty();
            if (valid) qualified++; else pending++;
            records.put(new JSONObject().put("nickname", other.profile.optString("nickname")).put("status", valid ? "qualified" : "pending")
                    .put("create_time", other.createTime / 1000));
        }
        switch (name) {
            case "records": return records;
            case "bind": {
                if (user.invitedBy != 0) throw new Failure(409, "已绑定过邀请码");
                User inviter = byInviteCode(need(call.body, "invite_code", "请输入邀请码"));
                if (inviter == null || inviter == user) throw new Failure(422, "邀请码无效");
                user.invitedBy = inviter.id;
                break;
            }
            case "claimReward": {
                int milestone = call.body.optInt("milestone");
                for (int[] m : MILESTONES) {
                    if (m[0] == milestone && qualified >= milestone && user.claimed.add(milestone)) {
                        user.vipExpire = Math.max(user.vipExpire, System.currentTimeMillis()) + m[1] * 86400000L;
                        return new JSONObject().put("milestone", milestone).put("reward_days", m[1]);
                    }
                }
                throw new Failure(422, "该奖励暂不可领取");
            }
            case "stats": break;
            default: throw new Failure(404, "未知接口");
        }
        JSONArray milestones = new JSONArray();
        JSONObject badge = null, next = null;
        for (int[] m : MILESTONES) {
            String status = user.claimed.contains(m[0]) ? "claimed" : qualified >= m[0] ? "available" : "locked";
            JSONObject row = new JSONObject().put("count", m[0]).put("days", m[1]).put("badge_code", "b" + m[0]).put("badge_name", m[0] + " 人徽章").put("status", status);
            milestones.put(row);
            if (qualified >= m[0]) badge = new JSONObject().put("code", "b" + m[0]).put("name", m[0] + " 人徽章").put("count", m[0]);
            else if (next == null) next = row;
        }
        return new JSONObject().put("invite_code", user.inviteCode).put("qualified_count", qualified).put("pending_count", pending)
                .put("badge", badge == null ? JSONObject.NULL : badge).put("next_milestone", next == null ? JSONObject.NULL : next)
                .put("milestones", milestones).put("bound", user.invitedBy != 0);
    }

    // ---- feedback ----

    private Object feedback(Call call, String name) throws JSONException {
        long me = call.user == null ? 0 : call.user.id;
        if (name.startsWith("item/")) {
            return feedbackItem(feedbackById(Integer.parseInt(name.substring(5))), me);
        }
        switch (name) {
            case "list":
            case "mine": {
                if (name.equals("mine")) signedIn(call);
                String search = call.query.getOrDefault("q", "");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject item : feedback) {
                    boolean mine = item.getLong("user_id") == me;
                    if (name.equals("mine") ? mine : item.getString("status").equals("published") || mine) {
                        if (item.getString("title").contains(search) || item.getString("content").contains(search)) rows.add(item);
                    }
                }
                String sort = call.query.getOrDefault("sort", "newest");
                if (sort.equals("roadmap")) rows.removeIf(item -> !Set.of("planned", "in_progress", "completed").contains(item.optString("status")));
                if (sort.equals("popular")) rows.sort((a, b) -> votes(b) - votes(a));
                else rows.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
                JSONObject counts = new JSONObject().put("planned", 0).put("in_progress", 0).put("completed", 0);
                for (JSONObject item : feedback) if (counts.has(item.getString("status"))) counts.put(item.getString("status"), counts.getInt(item.getString("status")) + 1);
                int page = Math.max(1, Integer.parseInt(call.query.getOrDefault("page", "1")));
                int size = Math.max(1, Integer.parseInt(call.query.getOrDefault("page_size", "20")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.put(feedbackItem(rows.get(i), me));
                return new JSONObject().put("list", list).put("total", rows.size()).put("page", page).put("page_size", size)
                        .put("has_more", page * size < rows.size()).put("counts", counts);
            }
            case "submit": {
                User user = signedIn(call);
                String title = need(call.body, "title", "请填写标题");
                String content = need(call.body, "content", "请填写内容");
                long now = System.currentTimeMillis() / 1000;
                JSONObject item = new JSONObject().put("id", feedback.size() + 1).put("user_id", user.id).put("title", title).put("content", content)
                        .put("category", call.body.optString("category", "feature")).put("status", "published")
                        .put("author", user.profile.optString("nickname", user.username)).put("review_note", "")
                        .put("create_time", now).put("update_time", now).put("published_time", now);
                feedback.add(item);
                return feedbackItem(item, user.id);
            }
            case "vote": {
                User user = signedIn(call);
                JSONObject item = feedbackById(call.body.optInt("id"));
                Set<Long> voters = votes.computeIfAbsent(item.getLong("id"), k -> new LinkedHashSet<>());
                boolean support = call.body.optBoolean("supported", !voters.contains(user.id));
                if (support && voters.contains(user.id)) throw new Failure(409, "你已经支持过这条反馈");
                if (support) voters.add(user.id); else voters.remove(user.id);
                return new JSONObject().put("id", item.getLong("id")).put("vote_count", voters.size()).put("supported", voters.contains(user.id));
            }
            default:
                throw new Failure(404, "未知接口");
        }
    }

    private JSONObject feedbackById(int id) {
        if (id < 1 || id > feedback.size()) throw new Failure(404, "反馈不存在");
        return feedback.get(id - 1);
    }

    private int votes(JSONObject item) {
        Set<Long> voters = votes.get(item.optLong("id"));
        return voters == null ? 0 : voters.size();
    }

    private JSONObject feedbackItem(JSONObject item, long me) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        copy.remove("user_id");
        Set<Long> voters = votes.get(item.getLong("id"));
        return copy.put("vote_count", votes(item)).put("supported", voters != null && voters.contains(me))
                .put("is_mine", item.getLong("user_id") == me).put("merged_into_id", JSONObject.NULL);
    }

    // ---- ledger ----
    // Amounts are in cents. A person of a book may be tied to an account (joined) and may lose
    // access (active false). A recurring entry makes a rule, whose due copies are entered when the
    // book's details or summary are next read.

    private Object ledger(Call call, User user, String path) throws JSONException {
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "books": {
                if (parts.length == 1) {
                    if (call.method.equals("POST")) {
                        String parent = call.body.optString("parent_id", "");
                        if (!parent.isEmpty()) book(user, parent);
                        return bookView(newBook(user, need(call.body, "name", "请输入账本名称"), parent.isEmpty() ? null : parent), user);
                    }
                    boolean any = false;
                    for (JSONObject book : books.values()) any |= book.getLong("default_of") == user.id;
                    if (!any) newBook(user, "日常账本", null).put("default_of", user.id);
                    JSONArray list = new JSONArray();
                    for (JSONObject book : books.values()) if (self(book, user) != null) list.put(bookView(book, user));
                    return list;
                }
                JSONObject book = book(user, parts[1]);
                String sub = parts.length > 2 ? parts[2] : "";
                String id = parts.length > 3 ? parts[3] : null, action = parts.length > 4 ? parts[4] : "";
                switch (sub) {
                    case "": return bookItself(call, user, book);
                    case "people": return people(call, user, book, id, action);
                    case "personal":
                        book.getJSONObject("personal").put(String.valueOf(user.id), call.body.getBoolean("enabled"));
                        return bookView(book, user);
                    case "entries": return entry(call, user, book, id, action);
                    case "rules": return rule(call, book, id, action);
                    case "settlement": {
                        if (call.method.equals("POST")) {
                            JSONObject transfer = new JSONObject().put("sender", need(call.body, "sender", "缺少付款人"))
                                    .put("recipient", need(call.body, "recipient", "缺少收款人")).put("amount", call.body.getLong("amount"))
                                    .put("day", LocalDate.now().toString());
                            book.getJSONArray("settlements").put(transfer);
                            return transfer;
                        }
                        return new JSONObject().put("suggested", settlement(book));
                    }
                    default: throw new Failure(404, "未知接口");
                }
            }
            case "details":
            case "summary": {
                JSONObject book = book(user, call.body.getString("book_id"));
                postDueRules(book);
                String start = call.body.optString("start", "0000-00-00"), end = call.body.optString("end", "9999-99-99");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject entry : entries.values()) {
                    String day = entry.getString("day");
                    if (entry.getString("book_id").equals(book.getString("id")) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) list.add(entry);
                }
                // Newest first: by day, then by when it was entered.
                list.sort((a, b) -> {
                    int byDay = b.optString("day").compareTo(a.optString("day"));
                    return byDay != 0 ? byDay : Long.compare(b.optLong("seq"), a.optLong("seq"));
                });
                if (parts[0].equals("details")) {
                    // A page of 20 after the cursor (the last entry of the page before).
                    String beforeId = call.body.optString("before_id", "");
                    int from = 0;
                    while (!beforeId.isEmpty() && from < list.size() && !list.get(from++).getString("id").equals(beforeId)) { }
                    JSONArray page = new JSONArray();
                    for (int i = from; i < Math.min(from + 20, list.size()); i++) page.put(list.get(i));
                    return new JSONObject().put("entries", page).put("has_more", from + 20 < list.size());
                }
                String kind = call.body.optString("kind", "");
                long expense = 0, income = 0;
                Map<String, Long> categories = new LinkedHashMap<>();
                for (JSONObject entry : list) {
                    long amount = entry.getLong("counted_amount");
                    if (entry.getString("kind").equals("expense")) {
                        expense += amount;
                        if (amount > 0) categories.merge(entry.optString("category"), amount, Long::sum);
                    } else {
                        income += amount;
                    }
                }
                JSONArray byCategory = new JSONArray();
                categories.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                        .forEach(e -> byCategory.put(new JSONObject(Map.of("category", e.getKey(), "amount", e.getValue()))));
                return new JSONObject().put("expense", kind.equals("income") ? 0 : expense).put("income", kind.equals("expense") ? 0 : income)
                        .put("count", list.size()).put("categories", byCategory);
            }
            case "invite": {
                JSONObject invite = invite(call.body.optString("token"));
                JSONObject book = books.get(invite.getString("book_id"));
                return new JSONObject().put("book_id", book.getString("id")).put("book_name", book.getString("name"))
                        .put("label", person(book, invite.getString("person_id")).getString("label"));
            }
            case "join": {
                JSONObject invite = invite(call.body.optString("token"));
                JSONObject book = books.get(invite.getString("book_id"));
                if (self(book, user) == null) {
                    person(book, invite.getString("person_id")).put("user_id", user.id).put("joined", true).put("active", true);
                    ledgerInvites.remove(call.body.optString("token"));
                }
                return bookView(book, user);
            }
            case "operations": {
                JSONObject operation = operations.get(parts[1]);
                if (operation == null) throw new Failure(404, "操作不存在");
                return operation;
            }
            case "covers": {
                byte[] cover = covers.get(parts[1]);
                if (cover == null) throw new Failure(404, "封面不存在");
                return cover;
            }
            default:
                // /api/v2/ledger/{bookId}: the cover (PUT its mode, or POST a photo as multipart).
                return bookItself(call, user, book(user, parts[0]));
        }
    }

    private JSONObject newBook(User user, String name, String parentId) throws JSONException {
        String id = "b" + nextId++;
        JSONObject book = new JSONObject().put("id", id).put("name", name).put("parent_id", parentId == null ? JSONObject.NULL : parentId)
                .put("owner_id", user.id).put("default_of", 0).put("revision", 1).put("cover_mode", "cloud").put("cover_revision", 0)
                .put("cover_url", "").put("personal", new JSONObject()).put("settlements", new JSONArray())
                .put("people", new JSONArray().put(newPerson(user.profile.optString("nickname", user.username)).put("user_id", user.id).put("joined", true)));
        books.put(id, book);
        return book;
    }

    private JSONObject newPerson(String label) throws JSONException {
        return new JSONObject().put("id", "p" + nextId++).put("label", label).put("user_id", JSONObject.NULL).put("active", true).put("joined", false);
    }

    /** The book as its user sees it: the stored fields and the user's own flags. */
    private JSONObject bookView(JSONObject book, User user) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"id", "name", "parent_id", "revision", "cover_mode", "cover_revision", "cover_url"}) view.put(key, book.get(key));
        return view.put("is_owner", book.getLong("owner_id") == user.id).put("is_default", book.getLong("default_of") == user.id)
                .put("include_in_personal", book.getJSONObject("personal").optBoolean(String.valueOf(user.id)))
                .put("self_id", self(book, user).getString("id"));
    }

    /** The user's active person in the book, or null. */
    private JSONObject self(JSONObject book, User user) throws JSONException {
        JSONArray people = book.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            if (person.optLong("user_id") == user.id && person.getBoolean("active")) return person;
        }
        return null;
    }

    private JSONObject person(JSONObject book, String id) throws JSONException {
        JSONArray people = book.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) if (people.getJSONObject(i).getString("id").equals(id)) return people.getJSONObject(i);
        throw new Failure(404, "成员不存在");
    }

    private JSONObject book(User user, String id) throws JSONException {
        JSONObject book = books.get(id);
        if (book == null) throw new Failure(404, "账本不存在");
        if (self(book, user) == null) throw new Failure(403, "无权访问该账本");
        return book;
    }

    private JSONObject invite(String token) {
        JSONObject invite = ledgerInvites.get(token);
        if (invite == null) throw new Failure(404, "邀请已失效");
        return invite;
    }

    private Object bookItself(Call call, User user, JSONObject book) throws JSONException {
        switch (call.method) {
            case "DELETE":
                if (book.getLong("owner_id") != user.id) throw new Failure(403, "只有创建者可以删除账本");
                books.remove(book.getString("id"));
                return null;
            case "PUT": {
                if (call.body.has("revision") && call.body.getLong("revision") != book.getLong("revision")) throw new Failure(409, "账本已被修改，请刷新后重试");
                if (call.body.has("name")) book.put("name", need(call.body, "name", "请输入账本名称"));
                if (call.body.has("cover_mode")) book.put("cover_mode", call.body.getString("cover_mode")).put("cover_url", "");
                book.put("revision", book.getLong("revision") + 1).put("cover_revision", book.getLong("cover_revision") + 1);
                JSONObject view = bookView(book, user);
                if (call.body.has("operation_id")) operations.put(call.body.getString("operation_id"), new JSONObject().put("status", "done").put("result", view));
                return view;
            }
            case "POST": {
                String operation = multipartField(call, "operation_id");
                long revision = Long.parseLong(multipartField(call, "revision"));
                if (revision != book.getLong("revision")) throw new Failure(409, "账本已被修改，请刷新后重试");
                covers.put(book.getString("id"), multipartFile(call));
                book.put("revision", revision + 1).put("cover_mode", "photo").put("cover_revision", book.getLong("cover_revision") + 1)
                        .put("cover_url", "/api/v2/ledger/covers/" + book.getString("id"));
                JSONObject view = bookView(book, user);
                if (operation != null) operations.put(operation, new JSONObject().put("status", "done").put("result", view));
                return view;
            }
            default:
                return bookView(book, user);
        }
    }

    /** books/{id}/people[/{person}[/invite|/access]]. */
    private Object people(Call call, User user, JSONObject book, String id, String action) throws JSONException {
        if (id == null) {
            if (call.method.equals("POST")) {
                JSONObject person = newPerson(need(call.body, "label", "请输入成员名称"));
                book.getJSONArray("people").put(person);
                return person;
            }
            return book.getJSONArray("people");
        }
        JSONObject person = person(book, id);
        boolean owner = book.getLong("owner_id") == user.id, me = person.optLong("user_id") == user.id;
        switch (action) {
            case "invite": {
                if (person.getBoolean("joined")) throw new Failure(409, "该成员已加入");
                String token = newToken();
                ledgerInvites.put(token, new JSONObject().put("book_id", book.getString("id")).put("person_id", id));
                return new JSONObject().put("token", token);
            }
            case "access":
                if (!owner && !me) throw new Failure(403, "只有创建者可以管理成员");
                if (me && owner && call.method.equals("DELETE")) throw new Failure(409, "创建者不能退出账本");
                return person.put("active", !call.method.equals("DELETE"));
            default:
                return person;
        }
    }

    /** books/{id}/entries[/{entry}[/void]]: an entry with recurrence also makes a rule. */
    private Object entry(Call call, User user, JSONObject book, String id, String action) throws JSONException {
        if (id == null) {
            if (!call.method.equals("POST")) throw new Failure(405, "不支持的请求");
            JSONObject entry = fields(call.body, new JSONObject().put("id", "e" + nextId++).put("book_id", book.getString("id")).put("revision", 1));
            String recurrence = call.body.optString("recurrence", "");
            if (!recurrence.isEmpty()) {
                JSONObject rule = fields(call.body, new JSONObject().put("id", "r" + nextId++).put("book_id", book.getString("id")).put("revision", 1))
                        .put("recurrence", recurrence).put("anchor_day", entry.getString("day")).put("occurrences", 1);
                rule.put("next_due", advance(rule)).remove("day");
                rules.put(rule.getString("id"), rule);
                entry.put("rule_id", rule.getString("id"));
            }
            return saveEntry(entry);
        }
        JSONObject entry = entries.get(id);
        if (entry == null || !entry.getString("book_id").equals(book.getString("id"))) throw new Failure(404, "账目不存在");
        if (call.body.getLong("revision") != entry.getLong("revision")) throw new Failure(409, "账目已被修改，请刷新后重试");
        if (action.equals("void")) {
            entry.put("voided", true);
        } else {
            fields(call.body, entry);
            JSONObject rule = rules.get(entry.optString("rule_id"));
            if (call.body.optBoolean("stop_repeating") && rule != null) rule.put("next_due", JSONObject.NULL);
        }
        entry.put("revision", entry.getLong("revision") + 1);
        return saveEntry(entry);
    }

    /** books/{id}/rules[/{rule}[/stop]]: a stopped rule has no next due day. */
    private Object rule(Call call, JSONObject book, String id, String action) throws JSONException {
        if (id == null) {
            JSONArray list = new JSONArray();
            for (JSONObject rule : rules.values()) if (rule.getString("book_id").equals(book.getString("id")) && !rule.isNull("next_due")) list.put(rule);
            return list;
        }
        JSONObject rule = rules.get(id);
        if (rule == null || !rule.getString("book_id").equals(book.getString("id"))) throw new Failure(404, "规则不存在");
        if (call.body.getLong("revision") != rule.getLong("revision")) throw new Failure(409, "规则已被修改，请刷新后重试");
        if (action.equals("stop")) {
            rule.put("next_due", JSONObject.NULL);
        } else {
            fields(call.body, rule);
            if (call.body.has("day")) rule.put("next_due", rule.remove("day"));
        }
        return rule.put("revision", rule.getLong("revision") + 1);
    }

    /** Copies an entry's fields from a request body, checking the amount. */
    private static JSONObject fields(JSONObject body, JSONObject target) throws JSONException {
        for (String key : new String[]{"kind", "day", "amount", "category", "note", "merchant", "place", "payer_id", "split_between", "allocations"}) {
            if (body.has(key)) target.put(key, body.get(key));
        }
        if (body.has("recurrence") && target.has("anchor_day")) target.put("recurrence", body.getString("recurrence"));
        if (target.optLong("amount") <= 0) throw new Failure(422, "金额需大于 0");
        if (!target.optString("kind").equals("income")) target.put("kind", "expense");
        if (!target.has("day") && !target.has("anchor_day")) target.put("day", LocalDate.now().toString());
        target.put("split_mode", target.has("allocations") ? "exact" : "even");
        return target;
    }

    private JSONObject saveEntry(JSONObject entry) throws JSONException {
        if (!entry.has("recurrence")) entry.put("recurrence", entry.has("rule_id") ? rules.get(entry.getString("rule_id")).getString("recurrence") : JSONObject.NULL);
        if (!entry.has("allocations")) entry.put("allocations", new JSONArray());
        if (!entry.has("seq")) entry.put("seq", nextId++);
        entry.put("counted_amount", entry.optBoolean("voided") ? 0 : entry.getLong("amount"));
        entries.put(entry.getString("id"), entry);
        return entry;
    }

    /** The day after a rule's occurrences so far: anchor day plus that many weeks, months or years. */
    private static String advance(JSONObject rule) throws JSONException {
        LocalDate anchor = LocalDate.parse(rule.getString("anchor_day"));
        int n = rule.getInt("occurrences");
        switch (rule.getString("recurrence")) {
            case "weekly": return anchor.plusWeeks(n).toString();
            case "yearly": return anchor.plusYears(n).toString();
            default: return anchor.plusMonths(n).toString();
        }
    }

    /** Enters every occurrence of the book's rules that came due up to today. */
    private void postDueRules(JSONObject book) throws JSONException {
        String today = LocalDate.now().toString();
        for (JSONObject rule : rules.values()) {
            if (!rule.getString("book_id").equals(book.getString("id"))) continue;
            while (!rule.isNull("next_due") && rule.getString("next_due").compareTo(today) <= 0) {
                JSONObject entry = fields(rule, new JSONObject().put("id", "e" + nextId++).put("book_id", book.getString("id")).put("revision", 1))
                        .put("day", rule.getString("next_due")).put("rule_id", rule.getString("id"));
                saveEntry(entry);
                rule.put("occurrences", rule.getInt("occurrences") + 1).put("next_due", advance(rule));
            }
        }
    }

    /**
     * Who pays whom so that every person has paid their share of the book's expenses: the payer is
     * owed the amount, each person in the split owes their part (even split, rest cent by cent to
     * the first; or the allocations), and recorded transfers count as paid.
     */
    private JSONArray settlement(JSONObject book) throws JSONException {
        Map<String, Long> balance = new LinkedHashMap<>();
        JSONArray people = book.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) balance.put(people.getJSONObject(i).getString("id"), 0L);
        for (JSONObject entry : entries.values()) {
            if (!entry.getString("book_id").equals(book.getString("id")) || entry.optBoolean("voided") || !entry.getString("kind").equals("expense")) continue;
            long amount = entry.getLong("amount");
            balance.merge(entry.optString("payer_id"), amount, Long::sum);
            JSONArray allocations = entry.optJSONArray("allocations");
            JSONArray between = entry.optJSONArray("split_between");
            if (allocations != null && allocations.length() > 0) {
                for (int i = 0; i < allocations.length(); i++) balance.merge(allocations.getJSONObject(i).getString("person_id"), -allocations.getJSONObject(i).getLong("amount"), Long::sum);
            } else {
                List<String> share = new ArrayList<>();
                for (int i = 0; between != null && i < between.length(); i++) share.add(between.getString(i));
                if (share.isEmpty()) share.add(entry.optString("payer_id"));
                for (int i = 0; i < share.size(); i++) balance.merge(share.get(i), -(amount / share.size() + (i < amount % share.size() ? 1 : 0)), Long::sum);
            }
        }
        JSONArray settled = book.getJSONArray("settlements");
        for (int i = 0; i < settled.length(); i++) {
            JSONObject transfer = settled.getJSONObject(i);
            balance.merge(transfer.getString("sender"), transfer.getLong("amount"), Long::sum);
            balance.merge(transfer.getString("recipient"), -transfer.getLong("amount"), Long::sum);
        }
        JSONArray transfers = new JSONArray();
        List<Map.Entry<String, Long>> debtors = new ArrayList<>(), creditors = new ArrayList<>();
        for (Map.Entry<String, Long> e : balance.entrySet()) (e.getValue() < 0 ? debtors : creditors).add(e);
        for (Map.Entry<String, Long> debtor : debtors) {
            for (Map.Entry<String, Long> creditor : creditors) {
                long amount = Math.min(-debtor.getValue(), creditor.getValue());
                if (amount <= 0) continue;
                transfers.put(new JSONObject().put("sender", debtor.getKey()).put("recipient", creditor.getKey()).put("amount", amount));
                debtor.setValue(debtor.getValue() + amount);
                creditor.setValue(creditor.getValue() - amount);
            }
        }
        return transfers;
    }

    private static String multipartField(Call call, String name) {
        String text = new String(call.raw, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) return null;
        int start = text.indexOf("\r\n\r\n", at) + 4;
        return new String(call.raw, start, text.indexOf("\r\n", start) - start, StandardCharsets.UTF_8);
    }

    private static byte[] multipartFile(Call call) {
        String text = new String(call.raw, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("filename=\"");
        if (at < 0) throw new Failure(422, "缺少封面文件");
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n--", start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(call.raw, start, end - start);
        return out.toByteArray();
    }

    private static String sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
