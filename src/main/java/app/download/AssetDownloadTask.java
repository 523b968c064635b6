package app.download;

import android.content.Context;

import app.api.ApiClient;
import app.companion.CompanionCatalog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Downloads a companion asset's video and poster into the asset cache (kind 1). Each file is fetched
 * by its hash from the backend (/api/v2/checkin/assets/{sha256}) with the user's token and kept only
 * when its size and SHA-256 match the catalog; the asset is then remembered as the role's last good
 * copy and the companion views refresh. The queued key is released either way, so a failed download
 * is tried again on the next prefetch.
 */
public final class AssetDownloadTask implements Runnable {
    public final String role;
    public final JSONObject asset;
    public final String token;
    public final ApiClient client;
    public final String key;
    public final int kind;

    public AssetDownloadTask(String role, JSONObject asset, String token, ApiClient client, String key, int kind) {
        this.role = role;
        this.asset = asset;
        this.token = token;
        this.client = client;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            for (String part : new String[]{"video", "poster"}) {
                if (CompanionCatalog.cachedFile(asset, part) == null) fetch(part);
            }
            Context context = CompanionCatalog.context;
            if (context != null) {
                context.getSharedPreferences("tie_companion_catalog", 0).edit().putString("good:" + role, asset.toString()).apply();
            }
            CompanionCatalog.INSTANCE.notifyListeners();
        } catch (Exception e) {
            // A failed download leaves the cache as it was; the bundled poster stays in use.
        } finally {
            synchronized (CompanionCatalog.INSTANCE) {
                CompanionCatalog.pendingKeys.remove(key);
            }
        }
    }

    private void fetch(String part) throws Exception {
        File dir = CompanionCatalog.assetCacheDir();
        if (dir == null) throw new IOException("no cache directory");
        String sha256 = asset.getString(part + "_sha256");
        long size = asset.getLong(part + "_bytes");
        HttpURLConnection connection = (HttpURLConnection) new URL(client.baseUrl + "/api/v2/checkin/assets/" + sha256).openConnection();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                    if (bytes.size() > size) throw new IOException("asset larger than declared");
                }
            }
        } finally {
            connection.disconnect();
        }
        byte[] data = bytes.toByteArray();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        if (data.length != size || !hex.toString().equals(sha256)) throw new IOException("asset does not match the catalog");
        File partial = new File(dir, sha256 + ".part");
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(data);
        }
        if (!partial.renameTo(new File(dir, sha256 + (part.equals("video") ? ".mp4" : ".png")))) throw new IOException("cannot store asset");
    }
}
