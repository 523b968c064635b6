/*
 * Loads a bitmap in two passes over the same uri. A bounds-only decode measures the image, then a
 * second opening decodes it at a power-of-two sample size. http and https uris are read over the
 * network; every other scheme goes through the content resolver.
 */
package app.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Decodes the image at a content, file or http(s) uri, halving it until its longer side fits maxSize. */
public final class UriDecoder {
    private UriDecoder() {}

    public static Bitmap decode(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap, and the stream cannot be rewound, so the uri is
        // opened a second time for the real decode.
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The sample doubles while the longer side divided by it exceeds maxSize. For example,
        // 4000x3000 with maxSize 1024 tries 1 (4000), then 2 (2000), and stops at 4 (1000).
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null instead of throwing when the data is not an image, so that
        // case is raised here as an IOException.
        if (bitmap == null) throw new IOException("无法读取图片");
        return bitmap;
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) return new URL(uri.toString()).openStream();
        // openInputStream can return null, which is turned into an IOException here.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("无法打开 " + uri);
        return in;
    }
}
