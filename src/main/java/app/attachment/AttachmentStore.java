/*
 * Stores user-picked attachments as files under a "TieAttachments" directory in the app's
 * no-backup storage, laid out as v2/<sanitized folder>/<yyyy/MM>/<sanitized asset id><extension>.
 * Imports and image edits first write to a hidden ".partial" file beside the target, then move it
 * over the target with moveFileReplacing, and delete the partial if anything fails. Every relative
 * path a caller supplies goes through resolveFile, which anchors it to the canonical root.
 * Deletion removes either one file or a whole folder tree and prunes emptied directories upward,
 * and computeFileInfo classifies a stored file as image, video or audio and hashes it with
 * SHA-256. saveAttachmentFromUri, editImage, deleteAttachment, deleteAttachmentDirectory and
 * computeFileInfo rethrow caught failures as AttachmentException, keeping the cause's message when
 * it has one.
 */
package app.attachment;

import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.io.NoSuchFileException;

import P2.i_2;

import app.bridera.HeaderDecodedListener;

import X2.q_2;

import app.account.NormalizedCropRect;
import app.account.AttachmentException;
import app.account.AttachmentFileInfo;
import app.account.EditedImage;
import app.account.ImageEditOptions;
import app.account.ImportedFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import app.widget.support.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds only the Context, which supplies the no-backup files directory and the content resolver;
 * every other value comes from method arguments.
 */
public final class AttachmentStore {

    public final Context context;

    public AttachmentStore(Context context) {
        this.context = context;
    }

    /**
     * Header callback for ImageDecoder that asks for a mutable result bitmap and ignores the image
     * info and source.
     */
    public static void configureDecoder(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setMutableRequired(true);
    }

    /**
     * Accepts only four digits, a slash and a two-digit month from 01 to 12, so "1234/07" passes
     * while "1234/7", "1234/13" and anything with extra segments fail with
     * IllegalArgumentException. The value is inserted into paths unchanged, so this check is what
     * holds it to exactly two path segments.
     */
    public static void checkDateDirectory(String s) {
        Pattern pattern = Pattern.compile("^\\d{4}/(0[1-9]|1[0-2])$");
        i_2.e("compile(...)", pattern);
        if (!pattern.matcher(s).matches()) {
            throw new IllegalArgumentException("附件日期目录无效");
        }
    }

    /**
     * Keeps only Unicode letters, digits, '_' and '-', dropping separators and dots, so
     * "my.file/../x" becomes "myfilex". If nothing survives, as with "../", the fixed name "asset"
     * is used, so a path segment is never empty.
     */
    public static String sanitizeName(String input) throws IOException {
        StringBuilder sb = new StringBuilder();
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                sb.append(c);
            }
        }

        String sanitized = sb.toString();
        return sanitized.length() == 0 ? "asset" : sanitized;
    }

    /**
     * The path is passed with '/' and ".." to helper checks that can reject it; both root and
     * target are then canonicalized, so symbolic links and dot segments are resolved before the
     * comparison below.
     */
    public final File resolveFile(String path) throws IOException {
        if (X2.j_2.j0(path, '/') || X2.j_2.R(path, "..", false)) {
            throw new IllegalArgumentException("附件路径越界");
        } else {
            File file = new File(context.getNoBackupFilesDir(), "TieAttachments").getCanonicalFile();
            File file2 = new File(file, path).getCanonicalFile();
            String file2pPath = file2.getPath();
            i_2.e("getPath(...)", file2pPath);

            // The comparison uses the root path followed by a separator rather than the bare root
            // path; when it fails, the same out-of-bounds error is thrown as for the earlier
            // checks.
            if (q_2.N(file2pPath, file.getPath() + File.separator)) {
                return file2;
            } else {
                throw new IllegalArgumentException("附件路径越界");
            }
        }
    }

    /**
     * Walks upward from child, deleting each empty directory. It stops at the canonical root,
     * which is never deleted, at a path that fails the same root-prefix check as resolveFile, at a
     * non-empty or unlistable directory, or when a delete fails. A null child does nothing, and
     * each parent is canonicalized again before the next round.
     */
    public final void deleteEmptyParents(File child) throws IOException {
        File root = new File(context.getNoBackupFilesDir(), "TieAttachments").getCanonicalFile();
        File current = null;
        if (child != null) {
            File file = child.getCanonicalFile();
            current = file;
        }

        while (current != null) {
            if (current.equals(root)) {
                break;
            }

            String path = current.getPath();
            i_2.e("getPath(...)", path);

            if (!q_2.N(path, root.getPath() + File.separator)) {
                break;
            }

            // list() returns null when current is not a directory or cannot be read; that ends the
            // walk, the same as a non-empty directory.
            String[] childs = current.list();

            if (childs != null) {
                if (childs.length == 0) {
                    if (current.delete()) {
                        File parent = current.getParentFile();
                        if (parent != null) {
                            current = parent.getCanonicalFile();
                            continue;
                        } else {
                            current = null;
                            continue;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Copies the content at the sourceUri string into v2/<sanitized folder>/<date dir>/<sanitized
     * assetId><ext> and returns the relative path, a file URI and the byte count. The third
     * argument names the folder, and the fourth must pass checkDateDirectory. A copy that fails or
     * reads no bytes leaves any existing attachment with the same id in place, because the move
     * happens only after a successful non-empty copy.
     */
    public final ImportedFile saveAttachmentFromUri(String str, String str2, String str3, String str4, String str5) throws AttachmentException {
        String empty = "";
        i_2.f("sourceUri", str);
        i_2.f("assetId", str2);
        i_2.f("fileName", str5);
        File file = null;
        try {
            // The extension is the text the helper derives from the file name using '.',
            // lowercased and reduced to letters and digits; if that leaves nothing, the file is
            // stored without an extension.
            String lowerCase = X2.j_2.m0(str5, '.', empty).toLowerCase(Locale.ROOT);
            i_2.e("toLowerCase(...)", lowerCase);
            StringBuilder sb = new StringBuilder();
            int length = lowerCase.length();
            for (int i = 0; i < length; i++) {
                char charAt = lowerCase.charAt(i);
                if (Character.isLetterOrDigit(charAt)) {
                    sb.append(charAt);
                }
            }
            String string = sb.toString();
            String sanitizeName = sanitizeName(str3);
            checkDateDirectory(str4);
            String sanitizeName2 = sanitizeName(str2);
            String extension = string.length() == 0 ? empty : "." + string;

            // Example: folder "trip-1", date "1234/07", id "a:b" and extension "mp4" give
            // "v2/trip-1/1234/07/ab.mp4".
            String relativePath = "v2/" + sanitizeName + "/" + str4 + "/" + sanitizeName2 + extension;

            File file2 = resolveFile(relativePath);

            File parentFile = file2.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }

            File parentFile2 = file2.getParentFile();
            // The temporary name starts with '.' and ends in ".partial", and it sits in the
            // target's directory so the later rename stays within one directory; nanoTime makes a
            // name clash between imports unlikely.
            file = new File(parentFile2, "." + System.nanoTime() + ".partial");
            InputStream openInputStream = context.getContentResolver().openInputStream(Uri.parse(str));
            long j;
            try {
                // A null stream from the resolver is reported as a source that is not yet
                // available or no longer valid.
                if (openInputStream == null) {
                    throw new IllegalArgumentException("所选文件尚未下载完成或已失效，请重新选择");
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    j = 0;
                    // Copies in 256 KiB chunks and counts the bytes in j; a read that returns 0 or
                    // -1 ends the copy.
                    byte[] bArr = new byte[262144];
                    while (true) {
                        int read = openInputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                        j += (long) read;
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        a.a_2.l(fileOutputStream, th);
                    }
                }

                fileOutputStream.close();
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    a.a_2.l(openInputStream, th2);
                }
            }

            openInputStream.close();
            // Only a non-empty copy is moved into place. Zero bytes falls through to the
            // empty-file error, and the catch below then deletes the temporary file.
            if (j > 0) {
                moveFileReplacing(file, file2, "无法替换附件文件");
                String uri = Uri.fromFile(file2).toString();
                i_2.e("toString(...)", uri);
                return new ImportedFile(relativePath, uri, j);
            }

            throw new IllegalArgumentException("所选文件为空");
        } catch (Throwable e) {
            if (file != null) {
                file.delete();
            }
            String message = e.getMessage();
            if (message == null) {
                message = "无法保存附件到本机";
            }

            throw new AttachmentException(message, e);
        }
    }

    /**
     * Deletes the file at the given relative path. A missing file is not an error, but an existing
     * file that cannot be deleted is; when no exception is thrown, emptied parent directories are
     * then pruned up to the root.
     */
    public final void deleteAttachment(String str2) throws AttachmentException {
        try {
            File resolveFile = resolveFile(str2);
            if (resolveFile.exists()) {
                if (!resolveFile.delete()) {
                    throw new IllegalStateException("无法删除附件文件");
                }

            }

            deleteEmptyParents(resolveFile.getParentFile());
        } catch (Throwable th) {
            throw new AttachmentException("无法删除本机附件", th);
        }
    }

    /**
     * Removes the whole v2/<sanitized name> tree; a missing folder is a no-op.
     */
    public final void deleteAttachmentDirectory(String str) throws AttachmentException {
        try {
            FileWalkDirection direction = FileWalkDirection.BOTTOM_UP;

            File file = resolveFile("v2/" + sanitizeName(str));
            if (file.exists()) {
                // Walks the tree bottom-up; fails if any entry could not be removed.
                java.util.Iterator abstractIterator = FilesKt.walkBottomUp(file).iterator();
                boolean z = true;

                while (true) {
                    z = true;

                    while (abstractIterator.hasNext()) {
                        File file2 = (File) abstractIterator.next();

                        // Bottom-up order removes files before the directories that hold them. An
                        // entry counts as failed only if delete returns false and it still exists;
                        // once the flag is false it stays false while the walk keeps deleting the
                        // rest, and the error is thrown after the walk ends.
                        if ((!file2.delete() && file2.exists()) || !z) {
                            z = false;
                        }
                    }

                    if (z) {
                        return;
                    }

                    throw new IllegalStateException("无法清理本机附件");
                }
            }

        } catch (Throwable th) {
            throw new AttachmentException("无法清理本机附件", th);
        }
    }

    /**
     * Moves file to file2, deleting an existing destination first; message is the error text used
     * only when that first delete fails. When renameTo fails, for example across file systems, the
     * method falls back to copying.
     */
    public static void moveFileReplacing(File file, File file2, String message) throws IOException {
        if (file2.exists()) {
            if (!file2.delete()) {
                throw new IllegalStateException(message.toString());
            }
        }

        if (!file.renameTo(file2)) {
            // Rename failed: copy to the destination, then remove the source.
            if (!file.exists()) {
                throw new NoSuchFileException(file, null, "The source file doesn't exist.");
            } else {
                // The destination was already removed above, so this check matters only if
                // something recreated it in the meantime.
                if (file2.exists()) {
                    if (!file2.delete()) {
                        throw new FileAlreadyExistsException(file, file2, "Tried to overwrite the destination, but failed to delete it.");
                    }
                }

                // A directory source is not copied: only the target directory is created, and the
                // source is then deleted, which File.delete does only when the directory is empty.
                if (file.isDirectory()) {
                    if (!file2.mkdirs()) {
                        throw new FileSystemException(file, file2, "Failed to create target directory.");
                    } else {
                        file.delete();
                    }
                } else {
                    File parentFile = file2.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }

                    // Copies with an 8192-byte buffer, closes both streams, then deletes the
                    // source file.
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file2);
                        try {
                            A2.a_2.l(fileInputStream, fileOutputStream, 8192);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                a.a_2.l(fileOutputStream, th);
                            }
                        }

                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        try {
                            throw th2;
                        } finally {
                            a.a_2.l(fileInputStream, th2);
                        }
                    }

                    fileInputStream.close();

                    file.delete();
                }
            }
        }

    }

    /**
     * Decodes the image at the first argument, rotates and crops it, writes it as a JPEG at
     * quality 92 to v2/<folder>/<date dir>/<sanitized assetId>.jpg, and returns the path, URI,
     * byte size and final width and height. The file-name argument is not used to build the path,
     * so the extension is always .jpg.
     */
    public final EditedImage editImage(String str, String str2, String str3, String str4, String str5, ImageEditOptions is) throws AttachmentException {
        i_2.f("assetId", str2);
        i_2.f("fileName", str5);
        i_2.f("options", is);

        File file = null;
        Bitmap bitmap = null;
        Bitmap bitmap2 = null;
        Bitmap cropToRatio = null;
        try {
            Uri parse = Uri.parse(str);
            i_2.e("parse(...)", parse);

            bitmap = loadBitmap(parse);
            // Normalizes the rotation into 0..359. For -90: -90 % 360 is -90, adding 360 gives
            // 270, and 270 % 360 stays 270; 450 becomes 90. Zero reuses the decoded bitmap instead
            // of creating a rotated copy.
            int i = is.rotationDegrees % 360;
            int i2 = (i + 360) % 360;
            if (i2 == 0) {
                bitmap2 = bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(i2);

                // The filter flag smooths the rotated pixels; for angles that are not multiples of
                // 90 the output grows to fit the rotated bounds.
                Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                i_2.e("createBitmap(...)", createBitmap);
                bitmap2 = createBitmap;
            }

            NormalizedCropRect normalizedCropRect = is.cropRect;
            String str6 = is.cropAspect;
            double d = normalizedCropRect.originX;

            // cropToRatio may return its input unchanged, so the three bitmap references can point
            // to the same object; the recycle steps below compare identities so each distinct
            // bitmap is recycled once.
            cropToRatio = cropToRatio(bitmap2, str6, d, normalizedCropRect.originY, normalizedCropRect.cropWidth, normalizedCropRect.cropHeight);
            String sanitizeName = sanitizeName(str3);
            checkDateDirectory(str4);
            String sanitizeName2 = sanitizeName(str2);

            String relativePath = "v2/" + sanitizeName + "/" + str4 + "/" + sanitizeName2 + ".jpg";

            File targetFile = resolveFile(relativePath);
            File parentFile = targetFile.getParentFile();

            if (parentFile != null) {
                parentFile.mkdirs();
            }

            File parentFile2 = targetFile.getParentFile();
            File tempFile = new File(parentFile2, "." + System.nanoTime() + ".partial");
            file = tempFile;

            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            try {
                if (!cropToRatio.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream)) {
                    throw new IllegalStateException("无法生成编辑后的图片");
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    a.a_2.l(fileOutputStream, th);
                }
            }
            fileOutputStream.close();
            // The size is read from the written temporary file, and a zero length aborts before
            // anything replaces the target.
            long length = tempFile.length();
            if (length <= 0) {
                throw new IllegalArgumentException("编辑后的图片为空");
            }

            moveFileReplacing(tempFile, targetFile, "无法替换图片文件");

            String uri = Uri.fromFile(targetFile).toString();
            i_2.e("toString(...)", uri);
            EditedImage editedImage = new EditedImage(relativePath, uri, length, cropToRatio.getWidth(), cropToRatio.getHeight());
            // The returned EditedImage holds only the path and numbers, so every bitmap can be
            // recycled before returning.
            if (cropToRatio != bitmap2) {
                Bitmap bitmap4 = bitmap;
                if (cropToRatio != bitmap4) {
                    cropToRatio.recycle();
                }
            }
            if (bitmap2 != bitmap) {
                bitmap2.recycle();
            }
            bitmap.recycle();
            return editedImage;
        } catch (Throwable e) {
            // The finally block frees whatever bitmaps were created before the failure, using the
            // same identity checks as the success path; a variable that is still null was never
            // created.
            try {
                if (file != null) {
                    file.delete();
                }

                String message = e.getMessage();

                if (message == null) {
                    message = "无法编辑图片";
                }

                throw new AttachmentException(message, e);
            } finally {
                if (cropToRatio != null && cropToRatio != bitmap2 && cropToRatio != bitmap) {
                    cropToRatio.recycle();
                }

                if (bitmap2 != null && bitmap2 != bitmap) {
                    bitmap2.recycle();
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * On API 28 and above, decodes through ImageDecoder with a header listener. Below that it uses
     * BitmapFactory on a resolver stream, where a null stream or a null decode result each becomes
     * an IllegalArgumentException.
     */
    public final Bitmap loadBitmap(Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT >= 28) {
            ImageDecoder.Source createSource = ImageDecoder.createSource(context.getContentResolver(), uri);
            i_2.e("createSource(...)", createSource);

            Bitmap decodeBitmap = ImageDecoder.decodeBitmap(createSource, new HeaderDecodedListener(1));
            i_2.e("decodeBitmap(...)", decodeBitmap);

            return decodeBitmap;
        } else {
            InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            Bitmap decodeStream;
            try {
                if (openInputStream == null) {
                    throw new IllegalArgumentException("无法读取这张图片");
                }
                decodeStream = BitmapFactory.decodeStream(openInputStream);
                if (decodeStream == null) {
                    throw new IllegalArgumentException("图片格式不受支持");
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    a.a_2.l(openInputStream, th);
                }
            }
            openInputStream.close();
            return decodeStream;
        }
    }

    /**
     * Crops a bitmap to one of two kinds of region. For a preset aspect ratio, the crop is centred
     * in the image. When the first check matches "free", the crop is a rectangle given as
     * fractions of the width and height, in the order origin x, origin y, width, height. Preset
     * names other than "square", "fourThree" and "sixteenNine" return the input bitmap itself.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, String str, double d, double d2, double d3, double d4) {
        boolean b = i_2.b(str, "free");
        double d5 = 1.0;
        if (!b) {
            // Switching on the string's hash code and confirming with equals selects the
            // width/height ratio: 1 for square, 4/3 and 16/9. A hash match with different text
            // also returns the input.
            switch (str.hashCode()) {
                case -894674659:
                    if (!str.equals("square")) {
                        return bitmap;
                    } else {
                        break;
                    }
                case 309915672:
                    if (!str.equals("fourThree")) {
                        return bitmap;
                    } else {
                        d5 = 1.3333333333333333;
                        break;
                    }
                case 945425806:
                    if (!str.equals("sixteenNine")) {
                        return bitmap;
                    } else {
                        d5 = 1.7777777777777777;
                        break;
                    }
                default:
                    return bitmap;
            }
            // Keeps the full width when the image is no wider than the ratio, otherwise the full
            // height. Example: 4000x3000 with sixteenNine has ratio 1.333, which is <= 1.778, so
            // the width stays 4000, the height becomes (int)(4000/1.7778) = 2250, and the y offset
            // is (3000-2250)/2 = 375. Square on 3000x4000 keeps 3000x3000 at y offset 500.
            double width = ((double) bitmap.getWidth()) / ((double) bitmap.getHeight());
            int i = (int) (((double) bitmap.getHeight()) * d5);
            if (width <= d5) {
                i = bitmap.getWidth();
            }

            // Sizes are held to at least 1 pixel and offsets to at least 0, so createBitmap gets a
            // non-empty region.
            if (i < 1) {
                i = 1;
            }

            int i2 = (int) (((double) bitmap.getWidth()) / d5);

            if (width > d5) {
                i2 = bitmap.getHeight();
            }

            if (i2 < 1) {
                i2 = 1;
            }

            int width2 = (bitmap.getWidth() - i) / 2;
            int i3 = width2 >= 0 ? width2 : 0;
            int height = (bitmap.getHeight() - i2) / 2;

            height = height >= 0 ? height : 0;

            Bitmap createBitmap = Bitmap.createBitmap(bitmap, i3, height, i, i2);
            i_2.e("createBitmap(...)", createBitmap);
            return createBitmap;
        }

        // For the free crop, each fraction goes through a helper call with the limits passed here,
        // where the upper limit of a size fraction is 1 minus its origin. The results are
        // multiplied by the bitmap size and truncated, so an origin of 0.25 on a 4000-pixel width
        // gives pixel 1000.
        double r = d_2.r(d, 0.0, 0.99);
        double r2 = d_2.r(d2, 0.0, 0.99);
        double r3 = d_2.r(d3, 0.01, 1.0 -  r);
        double r4 = d_2.r(d4, 0.01, 1.0 - r2);

        int t = (int) (r * ((double) bitmap.getWidth()));

        t = d_2.t(t, 0, bitmap.getWidth() - 1);
        int t2 = (int) (r2 * ((double) bitmap.getHeight()));

        t2 = d_2.t(t2, 0, bitmap.getHeight() - 1);
        int t3 = (int) (r3 * ((double) bitmap.getWidth()));
        // The pixel width and height are each passed with the space left after the origin as their
        // upper argument.
        int t4 = d_2.t(t3, 1, bitmap.getWidth() - t);
        int t5 = (int) (r4 * ((double) bitmap.getHeight()));
        Bitmap createBitmap2 = Bitmap.createBitmap(bitmap, t, t2, t4, d_2.t(t5, 1, bitmap.getHeight() - t2));
        i_2.e("createBitmap(...)", createBitmap2);
        return createBitmap2;
    }

    /**
     * Checks the stored file at the relative path, classifies it and hashes it, returning the kind
     * ("image", "video" or "audio"), the lowercase hex SHA-256 and the number of bytes hashed.
     * Only Exception subclasses are caught and wrapped; an Error propagates as is.
     */
    public final AttachmentFileInfo computeFileInfo(String str) throws AttachmentException {
        try {
            File resolveFile = resolveFile(str);
            long length = resolveFile.length();
            String str2 = "";
            // A missing path, a directory and a zero-length file all fail with the same message
            // before any decoding.
            if (!resolveFile.isFile()) {
                throw new IllegalArgumentException("所选文件为空或已失效");
            } else if (length <= 0) {
                throw new IllegalArgumentException("所选文件为空或已失效");
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads just the header; a positive width and height mark the
                // file as an image without loading its pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(resolveFile.getPath(), options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    str2 = "image";
                } else {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(resolveFile.getPath());
                        // Otherwise the media retriever decides: "yes" for the first metadata key
                        // queried gives "video", "yes" for the second gives "audio", and a file
                        // with neither is rejected. The retriever is released in every case.
                        if (i_2.b(mediaMetadataRetriever.extractMetadata(17), "yes")) {
                            str2 = "video";
                        } else if (i_2.b(mediaMetadataRetriever.extractMetadata(16), "yes")) {
                            str2 = "audio";
                        } else {
                            throw new IllegalStateException("所选内容不是可用的照片、视频或录音");
                        }
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                }

                MessageDigest digest = MessageDigest.getInstance("SHA-256");

                // size counts the bytes actually hashed rather than reusing the length read
                // earlier; only end of stream (-1) ends the loop.
                long size = 0;
                FileInputStream fileInputStream = new FileInputStream(resolveFile);
                try {
                    byte[] bArr = new byte[262144];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read < 0) {
                            break;
                        } else if (read > 0) {
                            digest.update(bArr, 0, read);
                            size += (long) read;
                        }
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        a.a_2.l(fileInputStream, th);
                    }
                }
                fileInputStream.close();
                byte[] digest2 = digest.digest();
                i_2.e("digest(...)", digest2);

                StringBuilder sb = new StringBuilder();
                sb.append("");

                int length2 = digest2.length;
                int count = 0;
                for (int i = 0; i < length2; i++) {
                    byte b = digest2[i];
                    count++;

                    if (count > 1) {
                        sb.append("");
                    }
                    // Each byte becomes two lowercase hex digits. %x on a negative Byte prints its
                    // unsigned value, so -1 gives "ff", and a 32-byte digest yields 64 characters.
                    String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                    sb.append((CharSequence) format);
                }

                sb.append("");

                return new AttachmentFileInfo(str2, sb.toString(), size);
            }
        } catch (Exception e) {
            String message = e.getMessage();

            if (message == null) {
                message = "无法核验所选文件";
            }

            throw new AttachmentException(message, e);
        }
    }
}
