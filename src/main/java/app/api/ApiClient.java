/*
 * Sends JSON requests to the backend over HttpURLConnection and turns each reply's {code, message,
 * data} envelope into the data or an HttpException. A relative path is resolved under prefix and
 * an absolute one goes straight under baseUrl. Most calls end in transfer, which writes the body
 * with a bearer token and hands the status and text to envelope. The send overload runs its own
 * connection loop driven by a RetryPolicy and can return raw bytes, and upload builds a multipart
 * body before calling transfer. Every client shares the static signedOut callback, which fires on
 * a 401 and after the deletion call.
 */
package app.api;

import app.account.DownloadPrompt;
import app.account.SyncSession;
import app.function.Callback;
import app.net.RetryPolicy;
import app.sync.SyncAccepted;
import app.sync.SyncBootstrapPage;
import app.sync.SyncChangeParser;
import app.sync.SyncConflict;
import app.sync.SyncExchangePage;
import app.sync.SyncState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The backend client: JSON over HTTP to baseUrl, a setting that points at the backend (here the
 * stand-in on this machine). A named call ("register", "stats" ...) sits under this client's
 * prefix, e.g. "/api/v2/auth/"; a path starting with "/" is taken as it is. The server answers
 * {code, message, data}: code 1 is success and a request returns data, anything else throws
 * HttpException. The token goes as a bearer token.
 */
public class ApiClient {
    public final String baseUrl;
    /**
     * Joined directly in front of a relative path with no separator added, so it must end with its
     * own slash.
     */
    public final String prefix;
    /** The signed-in user's store; its token is the current session's. */
    public final SyncState session;
    /** Told a token that has ended, refused by the server (401) or its account deleted: the app's local sign-out. */
    public static Callback signedOut;

    public ApiClient(String baseUrl, String prefix, SyncState session) {
        this.baseUrl = baseUrl;
        this.prefix = prefix;
        this.session = session;
    }

    public Object request(String path, String method, JSONObject body, String token) {
        // The leading slash picks the form: with prefix "/api/v2/auth/", "register" becomes
        // baseUrl + "/api/v2/auth/register", while "/api/v2/sync/bootstrap" is appended to baseUrl
        // unchanged.
        return request(baseUrl, path.startsWith("/") ? path : prefix + path, method, body, token);
    }

    /** A named call: posted when it has a body, read (GET) when it has none. */
    public Object request(JSONObject body, String name, String token) {
        // A null body both selects GET and means transfer writes no request body at all.
        return request(name, body == null ? "GET" : "POST", body, token);
    }

    public Object post(JSONObject body, String name, String token) {
        return request(name, "POST", body, token);
    }

    public Object call(JSONObject body, String name, String token) {
        return post(body, name, token);
    }

    public Object send(JSONObject body, String name, String token) {
        return post(body, name, token);
    }

    public Object call(String name, String method, JSONObject body, String token) {
        return request(name, method, body, token);
    }

    /** One page of the account's snapshot, for a device's first sync. */
    public SyncBootstrapPage bootstrap(SyncSession session, JSONObject body) {
        try {
            // unwrap throws when data is absent or not an object, so everything below can read
            // fields directly.
            JSONObject data = unwrap(request("/api/v2/sync/bootstrap", "POST", body, session.token));
            // The cursor, has_more and the two after_* keys are required: a missing one raises
            // JSONException, which is reported as an invalid sync response with status 200 because
            // the HTTP call itself succeeded.
            return new SyncBootstrapPage(data.getLong("snapshot_cursor"),
                    changes(data.getJSONArray("records")),
                    data.getBoolean("has_more"), data.getString("after_entity_type"), data.getString("after_entity_uuid"));
        } catch (JSONException e) {
            throw new HttpException("同步响应无效", 200, null);
        }
    }

    /** Sends the outbox mutations, gets back what was accepted, the conflicts and newer changes. */
    public SyncExchangePage exchange(SyncSession session, JSONObject body) {
        try {
            JSONObject data = unwrap(request("/api/v2/sync/exchange", "POST", body, session.token));
            ArrayList<Object> accepted = new ArrayList<>();
            JSONArray rows = data.getJSONArray("accepted");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                accepted.add(new SyncAccepted(row.getString("mutation_id"), row.getString("entity_type"),
                        row.getString("entity_uuid"), row.getLong("server_revision")));
            }
            ArrayList<Object> conflicts = new ArrayList<>();
            rows = data.getJSONArray("conflicts");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                conflicts.add(new SyncConflict(row.getString("mutation_id"), row.getString("entity_type"),
                        row.getString("entity_uuid"), row.getLong("base_revision"), row.getLong("server_revision"),
                        row.getJSONObject("incoming_payload"), row.getJSONObject("server_payload"),
                        row.isNull("server_deleted_at") ? null : row.getString("server_deleted_at"), row.getLong("conflict_id")));
            }
            // Accepted rows, conflicts and changes are each required arrays; an empty array gives
            // an empty list, but a missing key fails the whole page.
            return new SyncExchangePage(accepted, conflicts,
                    changes(data.getJSONArray("changes")),
                    data.getLong("next_cursor"), data.getBoolean("has_more"));
        } catch (JSONException e) {
            throw new HttpException("同步响应无效", 200, null);
        }
    }

    private static ArrayList<Object> changes(JSONArray rows) throws JSONException {
        ArrayList<Object> changes = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) changes.add(SyncChangeParser.parseChange(rows.getJSONObject(i)));
        return changes;
    }

    /** Throws unless token is still the signed-in one. */
    public void ensureSession(String token) {
        // A null token always fails, even when no one is signed in, because equals is never
        // reached.
        if (token == null || !token.equals(session.getToken())) throw new IllegalStateException("登录状态已变化，请重试");
    }

    /** Stores the profile while token is still the signed-in one. */
    public void saveProfile(JSONObject profile, String token) {
        // Relies on updateIfToken returning false when the stored token no longer matches, so a
        // reply to a request from an ended session is not written over the new user's profile.
        if (!session.updateIfToken(profile, token)) throw new IllegalStateException("登录状态已变化，请重试");
    }

    /** Account edits: each stores the profile the server sends back. */
    public void updateProfile(JSONObject profile, String token) {
        saveProfile(unwrap(request("/api/v2/auth/profile", "PUT", profile, token)), token);
    }

    public void updateContact(String username, String token) {
        saveProfile(unwrap(post(json("username", username), "/api/v2/auth/username", token)), token);
    }

    public void changePassword(String newPassword, String confirmation, String oldPassword, String token) {
        JSONObject body = json("new_password", newPassword);
        put(body, "confirm_password", confirmation);
        put(body, "old_password", oldPassword);
        // Unlike the other account edits, the reply is not stored; the call only throws on
        // failure.
        post(body, "/api/v2/auth/password", token);
    }

    public void verifyIdentity(String email, String token) {
        saveProfile(unwrap(post(json("email", email), "/api/v2/auth/email", token)), token);
    }

    /** Applies for account deletion, then ends the local session; the answer holds grace_days. */
    public JSONObject bindPhone(String account, String confirmation, String token) {
        JSONObject body = json("account", account);
        put(body, "confirmation", confirmation);
        // If the server refuses, post throws here and the local session is left as it was.
        JSONObject answer = unwrap(post(body, "/api/v2/auth/deletion", token));
        // Runs only after the server has accepted the request.
        if (signedOut != null) signedOut.invoke(token);
        return answer;
    }

    /** The latest version on the official site, as the prompt that offers its download. */
    public DownloadPrompt getStyler() {
        // Sent without a token; optString gives an empty string for any missing key, so a sparse
        // reply still yields a prompt.
        JSONObject latest = unwrap(request("/api/v2/app/version?platform=android", "GET", null, null));
        return new DownloadPrompt("最新版本 " + latest.optString("version_name"), latest.optString("notes"), "稍后", "去下载",
                latest.optString("download_url"));
    }

    public DownloadPrompt loadSettings() {
        return getStyler();
    }

    public static Object request(ApiClient client, String path, String method, JSONObject body, String token) {
        return client.request(path, method, body, token);
    }

    /** The form with a defaults mask: bit 2 leaves the method at GET, else the call is posted. */
    public static Object request(int mask, ApiClient client, String path, String token) {
        // Only bit 2 is tested: masks 2 and 3 give GET, while 0 and 1 give POST, and either way no
        // body is sent.
        return client.request(path, (mask & 2) != 0 ? "GET" : "POST", null, token);
    }

    public static Object request(String baseUrl, String path, String method, JSONObject body, String token) {
        // The body is serialized once as UTF-8 JSON; null means no output stream is opened.
        return transfer(baseUrl + path, method, "application/json; charset=utf-8", body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), token);
    }

    /** A multipart POST: the fields, then the file as "file". */
    public Object upload(String path, String fileName, byte[] bytes, String mimeType, Map<String, String> fields, String token) {
        // A random UUID keeps the boundary from appearing in the file bytes in practice.
        String boundary = "tie" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder head = new StringBuilder();
        // Fields come before the file part, in the map's iteration order; each part is the
        // boundary line, a Content-Disposition header, a blank line and the value.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
                    .append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
                .append("\"\r\nContent-Type: ").append(mimeType).append("\r\n\r\n");
        body.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
        body.writeBytes(bytes);
        // The closing delimiter is the boundary followed by "--", which ends the multipart body.
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return transfer(baseUrl + (path.startsWith("/") ? path : prefix + path), "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray(), token);
    }

    /**
     * A call whose answer is taken as it is when raw (the ledger's cover image bytes), else as
     * data; tried again up to retry.retries times while no answer arrives.
     */
    public Object send(String path, String method, JSONObject body, String accept, String token, RetryPolicy retry, boolean raw) {
        // attempt counts from 0, so retries = 2 allows three connections in total. Only
        // IOException leads to another attempt; any answer, including an HTTP error, returns or
        // throws on the first try.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + (path.startsWith("/") ? path : prefix + path)).openConnection();
                try {
                    // The same limit applies to connecting and to reading, unlike the fixed 15 s
                    // and 30 s limits in transfer.
                    connection.setConnectTimeout(retry.timeoutMillis);
                    connection.setReadTimeout(retry.timeoutMillis);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", accept);
                    if (token != null && !token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Error statuses are read from the error stream so that the server's envelope,
                    // with its message, can still be parsed.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // A missing stream becomes an empty body, which envelope cannot parse and
                    // reports as an invalid response.
                    byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                    // Raw bytes are returned only on success; an error reply still goes through
                    // envelope to produce its HttpException.
                    if (raw && status < 400) return bytes;
                    return envelope(status, new String(bytes, StandardCharsets.UTF_8), token);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                if (attempt >= retry.retries) throw new HttpException("网络暂时不可用，请稍后重试", 0, null);
            }
        }
    }

    private static Object transfer(String url, String method, String contentType, byte[] body, String token) {
        // Stays 0 until a status line has been read, which lets the catch tell "no answer" apart
        // from a broken answer.
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                if (token != null && !token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        // The nested try closes the stream after copying, while disconnect in the
                        // outer finally releases the connection.
                        stream.transferTo(bytes);
                    }
                }
                return envelope(status, bytes.toString("UTF-8"), token);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Status 0 gives the network-unavailable message; a nonzero status means reading
            // failed after the server answered.
            throw new HttpException(status == 0 ? "网络暂时不可用，请稍后重试" : "服务响应无效", status, null);
        }
    }

    private static Object envelope(int status, String text, String token) {
        JSONObject response;
        try {
            // nextValue may return an array or a bare value; the cast then throws
            // ClassCastException, which is caught with parse errors so any non-object body becomes
            // an invalid-response error carrying the status.
            response = (JSONObject) new JSONTokener(text).nextValue();
        } catch (JSONException | ClassCastException e) {
            throw new HttpException("服务响应无效（" + status + "）", status, null);
        }
        // isNull covers both a missing key and JSON null, so data is null in either case.
        Object data = response.isNull("data") ? null : response.opt("data");
        // Both conditions are needed: a 200 with code 0 is still a failure, and so is a 500 that
        // claims code 1.
        if (status >= 200 && status < 300 && response.optInt("code") == 1) return data;
        // A 401 signs the app out only for a request that carried a token and only when a handler
        // is set.
        if (status == 401 && token != null && signedOut != null) signedOut.invoke(token);
        // The server's message is used when present; otherwise the text carries the status, for
        // example 503 gives the generic failure text with "503". The data travels on in the
        // exception.
        throw new HttpException(response.optString("message", "请求失败（" + status + "）"), status, data);
    }

    /** The data of a response as an object; the callers read it under these names too. */
    public static JSONObject unwrap(Object data) {
        if (data instanceof JSONObject) return (JSONObject) data;
        throw new HttpException("服务响应无效", 200, data);
    }

    public static JSONObject parse(Object data) {
        return unwrap(data);
    }

    public static JSONObject parseAccount(Object data) {
        return unwrap(data);
    }

    public static JSONObject readData(Object data) {
        return unwrap(data);
    }

    public static JSONObject toJsonObject(Object data) {
        return unwrap(data);
    }

    public static JSONObject parseResponse(Object data) {
        return unwrap(data);
    }

    public static JSONObject execute(Object data) {
        // Unlike unwrap, a null data (a missing or null data field) becomes an empty object
        // instead of an error.
        return data == null ? new JSONObject() : unwrap(data);
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** An order for a membership plan, paid with payMethod. */
    public static JSONObject createOrder(int planId, ApiClient client, String payMethod, String token) {
        JSONObject body = json("plan_id", planId);
        put(body, "pay_method", payMethod);
        put(body, "platform", "android");
        // A named call, so it is posted to prefix + "createOrder".
        return unwrap(client.post(body, "createOrder", token));
    }

    private static JSONObject json(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            // Wraps the checked JSONException so callers building bodies need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
