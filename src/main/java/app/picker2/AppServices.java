/*
 * Provides device-side services for media picking and related features: a MIME lookup from file
 * names, building a SQLite open helper from a configuration, handling attribution callbacks,
 * reading identifiers from content providers, and copying picked content URIs into cache files
 * along with their metadata. Instance methods read the shared context field, so an instance made
 * with the no-argument constructor needs that field set before use. The main path is
 * processPickedMedia: for each URI it resolves a type, copies the bytes into a cache file, may
 * re-encode images, measures the result and builds one import record. It returns those records
 * together with every temp file it wrote. getFileName supplies display names to both
 * processPickedMedia and createAttachment.
 */
package app.picker2;

import app.account.AttachmentImportInput;
import app.collect.Lists;
import app.config.AppConfig;
import app.factory.ObserverFactory;
import app.factory.OpenHelper;
import app.log.LogUtils;
import app.matrix.BitMatrixParser;
import app.picker.PickerUtils;
import app.sqlite.SqliteOpenHelperImpl;
import app.state.AttributionStore;
import app.text.IntParser;
import app.text.NumberValidator;
import app.text.StringSplitter;
import app.widget.util.WidgetUtilsKt;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public final class AppServices implements ObserverFactory {
    /**
     * Shared by every instance method; only create checks it for null, and the others dereference
     * it directly.
     */
    public Context context;

    /**
     * Leaves context null; set the field before calling any instance method.
     */
    public AppServices() {
    }

    public AppServices(Context context) {
        this.context = context;
    }

    /** Guesses a MIME type from a file name, falling back to "text/plain". */
    public static String guessMimeType(String fileName) {
        // The platform lookup wins whenever it returns a type; the extension table below is
        // consulted only when it returns null.
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        if (mimeType == null) {
            // A name without a dot, such as "README", skips the table and ends up as "text/plain".
            int dot = fileName.lastIndexOf('.');
            if (dot != -1) {
                // Only the text after the last dot counts, lower-cased in the default locale, so
                // "a.b.MJS" is looked up as "mjs" and maps to text/javascript.
                switch (fileName.substring(dot + 1).toLowerCase()) {
                    case "gz":
                    case "tgz":
                        mimeType = "application/gzip";
                        break;
                    case "js":
                    case "mjs":
                        mimeType = "text/javascript";
                        break;
                    case "bmp":
                        mimeType = "image/bmp";
                        break;
                    case "css":
                        mimeType = "text/css";
                        break;
                    case "gif":
                        mimeType = "image/gif";
                        break;
                    case "htm":
                    case "html":
                    case "shtm":
                    case "ehtml":
                    case "shtml":
                        mimeType = "text/html";
                        break;
                    case "ico":
                        mimeType = "image/x-icon";
                        break;
                    case "jpg":
                    case "pjp":
                    case "jfif":
                    case "jpeg":
                    case "pjpeg":
                        mimeType = "image/jpeg";
                        break;
                    case "m4a":
                        mimeType = "audio/x-m4a";
                        break;
                    case "m4v":
                    case "mp4":
                        mimeType = "video/mp4";
                        break;
                    case "mht":
                    case "mhtml":
                        mimeType = "multipart/related";
                        break;
                    case "mp3":
                        mimeType = "audio/mpeg";
                        break;
                    case "mpg":
                    case "mpeg":
                        mimeType = "video/mpeg";
                        break;
                    case "oga":
                    case "ogg":
                    case "opus":
                        mimeType = "audio/ogg";
                        break;
                    case "ogm":
                    case "ogv":
                        mimeType = "video/ogg";
                        break;
                    case "pdf":
                        mimeType = "application/pdf";
                        break;
                    case "png":
                        mimeType = "image/png";
                        break;
                    case "svg":
                    case "svgz":
                        mimeType = "image/svg+xml";
                        break;
                    case "tif":
                    case "tiff":
                        mimeType = "image/tiff";
                        break;
                    case "wav":
                        mimeType = "audio/wav";
                        break;
                    case "xht":
                    case "xhtm":
                    case "xhtml":
                        mimeType = "application/xhtml+xml";
                        break;
                    case "xml":
                        mimeType = "text/xml";
                        break;
                    case "zip":
                        mimeType = "application/zip";
                        break;
                    case "apng":
                        mimeType = "image/apng";
                        break;
                    case "flac":
                        mimeType = "audio/flac";
                        break;
                    case "json":
                        mimeType = "application/json";
                        break;
                    case "wasm":
                        mimeType = "application/wasm";
                        break;
                    case "webm":
                        mimeType = "video/webm";
                        break;
                    case "webp":
                        mimeType = "image/webp";
                        break;
                    case "woff":
                        mimeType = "application/font-woff";
                        break;
                    default:
                        mimeType = null;
                        break;
                }
            }
        }
        // Both "no dot" and "unknown extension" land here, so callers never receive null.
        if (mimeType == null) {
            return "text/plain";
        }
        return mimeType;
    }

    @Override // app.factory.ObserverFactory
    public final OpenHelper create(BitMatrixParser configuration) {
        Context context = this.context;
        // The configuration's fields are read through casts, so a field of the wrong type fails
        // here with ClassCastException before any validation runs.
        String name = (String) configuration.name;
        AppConfig callback = (AppConfig) configuration.callback;
        // The checks run in a fixed order: callback, then context, then name, so only the first
        // missing value is reported.
        if (callback == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        // Builds a fresh configuration from the validated values with true as the fourth argument,
        // and the helper is then made from that copy's fields instead of the caller's object.
        BitMatrixParser bitMatrixParser = new BitMatrixParser(context, name, callback, true);
        return new SqliteOpenHelperImpl((Context) bitMatrixParser.context, (String) bitMatrixParser.name, (AppConfig) bitMatrixParser.callback, bitMatrixParser.useNoBackupDirectory);
    }

    /**
     * Logs the failure and hands the context to the store to schedule another attempt; no result
     * is recorded.
     */
    public final void handleAttributionError(Throwable error) {
        LogUtils.logWithCause(error, new StringBuilder("--->>> [attribution] network error: "), "MobclickRT");
        AttributionStore.scheduleRetry(this.context);
    }

    public final void handleAttributionResult(int status, JSONObject result) {
        Context context = this.context;
        // Only 1 and -1 are final outcomes; the result object is passed on only for 1, and for -1
        // the store receives null.
        if (status == 1) {
            PickerUtils.logInfo("MobclickRT", "--->>> [attribution] success: " + (result != null ? result.toString() : "null"));
            AttributionStore.handleResult(context, result, 1);
        } else if (status == -1) {
            PickerUtils.logInfo("MobclickRT", "--->>> [attribution] failed: status=-1");
            AttributionStore.handleResult(context, null, -1);
        } else {
            // Every status other than 1 and -1 (0 and any unexpected value alike) takes this
            // branch and schedules a retry instead of storing a result.
            PickerUtils.logInfo("MobclickRT", "--->>> [attribution] pending: status=0, retry in 1s");
            AttributionStore.scheduleRetry(context);
        }
    }

    /**
     * Maps idType 0 to 5 to fixed provider URIs; types 1, 2 and 4 append suffix to the path, and
     * any other idType returns null without a query.
     */
    public final String queryVivoIdentifier(int idType, String suffix) {
        Uri uri;
        Context context = this.context;
        if (idType == 0) {
            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        } else if (idType != 1) {
            if (idType == 2) {
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" + suffix);
            } else if (idType == 3) {
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/UDID");
            } else if (idType == 4) {
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAIDSTATUS_" + suffix);
            } else if (idType != 5) {
                uri = null;
            } else {
                uri = Uri.parse("content://com.vivo.abe.exidentifier/guid");
            }
        } else {
            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" + suffix);
        }
        // Returns null before touching the content resolver, so an unknown idType costs no query.
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        String value = null;
        try {
            // The inner catch turns any Exception from query or column access into a log line and
            // a null result; only non-Exception throwables reach the outer block, which closes the
            // cursor before rethrowing.
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    Log.d("VMS_SDK_DB", "return cursor is null,return");
                } else if (cursor.moveToNext()) {
                    // Reads only the first row and the column named "value"; an empty cursor
                    // leaves value null.
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Exception ignored) {
                Log.e("VMS_SDK_DB", "return cursor is error");
            }
            if (cursor != null) {
                cursor.close();
            }
            return value;
        } catch (Throwable error) {
            // Closes the cursor on the rethrow path as well, so it is released whichever way the
            // method exits.
            if (cursor != null) {
                cursor.close();
            }
            throw error;
        }
    }

    public String getFileName(Uri uri) {
        // For file URIs the name comes straight from the path without a resolver query; a null
        // path gives File("").getName(), which is "".
        if (P2.i_2.b(uri.getScheme(), "file")) {
            String path = uri.getPath();
            String name = new File(path != null ? path : "").getName();
            P2.i_2.e("getName(...)", name);
            return name;
        }
        // Content URIs are asked for a single display-name column, which is why the value is read
        // at index 0 below.
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
        if (cursor != null) {
            String displayName;
            try {
                displayName = cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (Throwable error) {
                // Closes the cursor while attaching any close failure to the original error, then
                // rethrows that error.
                PickerUtils.closeFinally(cursor, error);
                throw error;
            }
            cursor.close();
            if (displayName != null) {
                return displayName;
            }
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return "";
        }
        return lastPathSegment;
    }

    public final TempFileSet createAttachment(Uri uri, String kind) {
        P2.i_2.f("kind", kind);
        // The kind is checked before anything else, so an unsupported value fails without touching
        // the URI.
        if (!Lists.listOf(new String[]{"image", "video", "audio"}).contains(kind)) {
            throw new IllegalArgumentException("不支持的附件类型");
        }
        String uriString = uri.toString();
        P2.i_2.e("toString(...)", uriString);
        // Builds exactly one import record whose type comes from the content resolver and may be
        // null; unlike processPickedMedia, no bytes are copied and no size, duration or dimensions
        // are filled in.
        return new TempFileSet(PickerUtils.toSingletonList(new AttachmentImportInput(uriString, kind, "file", getFileName(uri), this.context.getContentResolver().getType(uri), null, 480)), C2.w_2.a);
    }

    /**
     * Copies every URI in order into the cache directory and returns all records plus all files
     * written; if any URI fails, the whole call fails and no partial result is returned.
     */
    public final TempFileSet processPickedMedia(List<? extends Uri> uris, String source, int quality) {
        try {
            Context context = this.context;
            // Accepts quality from 0 to 100 inclusive; 101 or -1 fail before any URI is read.
            if (!(quality >= 0 && quality < 101)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // tempFiles collects every file created, including originals that are later replaced
            // by a re-encoded copy, so that the failure path and the returned set both cover them.
            ArrayList tempFiles = new ArrayList();
            ArrayList results = new ArrayList();
            try {
                Iterator<? extends Uri> iterator = uris.iterator();
                while (iterator.hasNext()) {
                    Uri uri = iterator.next();
                    // Type resolution order: the content resolver, then the lower-cased extension
                    // of the last path segment, then "". For example, a null resolver type for
                    // ".../clip.MP4" looks up "mp4".
                    String type = context.getContentResolver().getType(uri);
                    if (type == null) {
                        MimeTypeMap singleton = MimeTypeMap.getSingleton();
                        String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment == null) {
                            lastPathSegment = "";
                        }
                        String lowerCase = StringSplitter.substringAfterLast(lastPathSegment, '.', "").toLowerCase(Locale.ROOT);
                        P2.i_2.e("toLowerCase(...)", lowerCase);
                        type = singleton.getMimeTypeFromExtension(lowerCase);
                        if (type == null) {
                            type = "";
                        }
                    }
                    // An empty or unknown type fails here, which aborts the whole batch and
                    // deletes files from earlier URIs too.
                    if (!IntParser.startsWith(type, "image/") && !IntParser.startsWith(type, "video/")) {
                        throw new IllegalArgumentException("Unsupported file type");
                    }
                    String fileName = getFileName(uri);
                    String extension;
                    // PNG, GIF and JPEG get fixed extensions; other types ask MimeTypeMap and fall
                    // back to "jpg" when it has no extension.
                    if (type.equals("image/png")) {
                        extension = "png";
                    } else if (type.equals("image/gif")) {
                        extension = "gif";
                    } else if (type.equals("image/jpeg")) {
                        extension = "jpg";
                    } else {
                        String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                        extension = extensionFromMimeType != null ? extensionFromMimeType : "jpg";
                    }
                    // A random UUID in the name keeps concurrent or repeated picks from
                    // overwriting each other's cache files.
                    File file = new File(context.getCacheDir(), "rn_image_picker_lib_temp_" + UUID.randomUUID() + '.' + extension);
                    // The file is registered before it is written, so a failure during the copy
                    // still leads to its deletion.
                    tempFiles.add(file);
                    // A null stream is reported as the second error, after the type check has
                    // already passed.
                    InputStream input = context.getContentResolver().openInputStream(uri);
                    try {
                        if (input == null) {
                            throw new IllegalArgumentException("所选文件尚未下载完成或已失效，请重新选择");
                        }
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            // Streams the whole input into the cache file; on failure the output
                            // is closed with the error attached and the error is rethrown to the
                            // outer cleanup.
                            WidgetUtilsKt.copyStream(input, output, 262144);
                        } catch (Throwable error) {
                            PickerUtils.closeFinally(output, error);
                            throw error;
                        }
                        output.close();
                    } catch (Throwable error) {
                        // Closes the input before rethrowing, whether the copy or the null check
                        // failed.
                        PickerUtils.closeFinally(input, error);
                        throw error;
                    }
                    input.close();
                    int width;
                    int height;
                    Double duration;
                    // Images may be swapped for a re-encoded copy before being measured; videos
                    // are measured as copied.
                    if (IntParser.startsWith(type, "image/")) {
                        Bitmap bitmap = null;
                        try {
                            // GIF and WebP keep the copied original, so animation, extension and
                            // MIME type still match the bytes.
                            bitmap = type.equals("image/gif") || type.equals("image/webp") ? null : BitmapFactory.decodeFile(file.getPath());
                            if (bitmap != null) {
                                // Orientation is read from the copied original because the
                                // re-encoded file is written from decoded pixels and carries no
                                // EXIF of its own.
                                String orientation = new ExifInterface(file).getAttribute("Orientation");
                                // The re-encoded file reuses the extension chosen for the
                                // original.
                                File compressedFile = new File(context.getCacheDir(), "rn_image_picker_lib_temp_" + UUID.randomUUID() + '.' + extension);
                                tempFiles.add(compressedFile);
                                FileOutputStream compressedOutput = new FileOutputStream(compressedFile);
                                try {
                                    // Only PNG is re-encoded as PNG. Every other re-encoded image
                                    // type is written as JPEG at the given quality.
                                    bitmap.compress(type.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, compressedOutput);
                                } catch (Throwable error) {
                                    PickerUtils.closeFinally(compressedOutput, error);
                                    throw error;
                                }
                                compressedOutput.close();
                                // Values that are null, "0" or "1" need no rotation, so only a
                                // real orientation tag is copied onto the re-encoded file.
                                if (!(orientation == null || orientation.equals("0") || orientation.equals("1"))) {
                                    ExifInterface exif = new ExifInterface(compressedFile);
                                    exif.setAttribute("Orientation", orientation);
                                    exif.saveAttributes();
                                }
                                // From here on the record describes the re-encoded file; the
                                // original stays in tempFiles.
                                file = compressedFile;
                            }
                        } catch (Exception ignored) {
                            // Re-encoding failed: keep the copied original file.
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                        // A bounds-only decode reads the pixel size from the header of whichever
                        // file is kept, without allocating a bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), options);
                        int exifOrientation;
                        try {
                            // An unreadable EXIF block is treated as orientation 0 (undefined), so
                            // no swap happens.
                            exifOrientation = new ExifInterface(file).getAttributeInt("Orientation", 0);
                        } catch (Exception ignored) {
                            exifOrientation = 0;
                        }
                        // EXIF orientations 6 and 8 mean a quarter-turn, so the reported size is
                        // swapped; for example, stored 4000x3000 with orientation 6 is reported as
                        // 3000 wide, 4000 high.
                        boolean rotated = exifOrientation == 6 || exifOrientation == 8;
                        width = rotated ? options.outHeight : options.outWidth;
                        height = rotated ? options.outWidth : options.outHeight;
                        duration = null;
                    } else {
                        // Keys 18, 19, 24 and 9 are the retriever's video width, video height,
                        // rotation and duration keys; missing or non-integer values count as 0.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.fromFile(file));
                            String widthText = retriever.extractMetadata(18);
                            Integer parsedWidth = widthText != null ? IntParser.toIntOrNull(widthText) : null;
                            int videoWidth = parsedWidth != null ? parsedWidth.intValue() : 0;
                            String heightText = retriever.extractMetadata(19);
                            Integer parsedHeight = heightText != null ? IntParser.toIntOrNull(heightText) : null;
                            int videoHeight = parsedHeight != null ? parsedHeight.intValue() : 0;
                            String rotationText = retriever.extractMetadata(24);
                            Integer parsedRotation = rotationText != null ? IntParser.toIntOrNull(rotationText) : null;
                            int rotation = parsedRotation != null ? parsedRotation.intValue() : 0;
                            // Only 90 and 270 swap the size; for example, 1920x1080 with rotation
                            // 90 becomes width 1080, height 1920, while 180 keeps it.
                            boolean rotated = rotation == 90 || rotation == 270;
                            width = rotated ? videoHeight : videoWidth;
                            height = rotated ? videoWidth : videoHeight;
                            String durationText = retriever.extractMetadata(9);
                            int durationMillis = 0;
                            if (durationText != null) {
                                Float parsedDuration;
                                try {
                                    // The text is parsed only if it matches the validator pattern;
                                    // anything else leaves the duration at 0.
                                    parsedDuration = NumberValidator.pattern.matches(durationText) ? Float.parseFloat(durationText) : null;
                                } catch (NumberFormatException ignored) {
                                    parsedDuration = null;
                                }
                                if (parsedDuration != null) {
                                    // The parsed millisecond value is rounded to an int before
                                    // division, so "2500.6" becomes 2501 ms and then 2.0 seconds.
                                    durationMillis = Math.round(parsedDuration.floatValue());
                                }
                            }
                            // Whole seconds.
                            duration = (double) (durationMillis / 1000);
                        } finally {
                            retriever.release();
                        }
                    }
                    // The record points at the cache file, not the picked URI, so its lifetime is
                    // tied to the returned temp file set.
                    String fileUri = Uri.fromFile(file).toString();
                    P2.i_2.e("toString(...)", fileUri);
                    // The type already passed the image/video check, so anything that is not video
                    // is reported as image.
                    String kind = IntParser.startsWith(type, "video/") ? "video" : "image";
                    // The size is that of the kept file, which for re-encoded images is the new
                    // file rather than the source.
                    Long length = Long.valueOf(file.length());
                    results.add(new AttachmentImportInput(fileUri, kind, source, fileName, type, length, duration, Integer.valueOf(width), Integer.valueOf(height)));
                }
                // Ownership of every created file, originals included, passes to the returned set
                // on success.
                return new TempFileSet(results, tempFiles);
            } catch (Throwable error) {
                // Deletes every file created so far across all URIs before rethrowing, so a failed
                // batch leaves nothing behind in the cache directory.
                int size = tempFiles.size();
                for (int index = 0; index < size; index++) {
                    ((File) tempFiles.get(index)).delete();
                }
                throw error;
            }
        } catch (Throwable error) {
            // Routes checked exceptions such as IOException out of a method that declares none;
            // the helper never actually returns.
            throw sneakyThrow(error);
        }
    }

    /** Rethrows any throwable without declaring checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
