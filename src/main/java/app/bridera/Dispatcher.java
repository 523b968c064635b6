/*
 * Copies a picked image into a temporary file, decodes it as a downscaled wallpaper bitmap and
 * keeps the file under a fixed name. saveWallpaper streams the content URI into the temp file with
 * an 8 MB cap, calls decodeWallpaper, then renames the file. decodeWallpaper uses ImageDecoder on
 * API 28 and up, sized through HeaderDecodedListener mode 0, which calls configureDecoder. Below
 * API 28 it uses BitmapFactory and applies the EXIF orientation by hand. Save failures reach the
 * caller as WallpaperException, and checked exceptions pass out through rethrowUnchecked.
 */
package app.bridera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import app.picker.PickerUtils;
import app.util.NullChecks;
import app.exif.ExifHelper;
import kotlin.Result.Failure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class Dispatcher {
   public static final Dispatcher instance;

   /**
    * Returns a bitmap whose longest side is near 1920 px. Throws IllegalArgumentException when the
    * file has no readable size or cannot be decoded.
    */
   public static Bitmap decodeWallpaper(Dispatcher dispatcher, File file) {
      try {
         Bitmap decoded;
         if (Build.VERSION.SDK_INT >= 28) {
            ImageDecoder.Source source = ImageDecoder.createSource(file);
            decoded = ImageDecoder.decodeBitmap(source, new HeaderDecodedListener(0));
            NullChecks.checkResult("decodeBitmap(...)", decoded);
            return decoded;
         } else {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // This first pass reads only the dimensions and allocates no pixels, so the sample
            // size can be picked before the real decode.
            BitmapFactory.decodeFile(file.getPath(), boundsOptions);
            if (boundsOptions.outWidth > 0 && boundsOptions.outHeight > 0) {
               // Halve the sample size until the longest side is at most 1920 pixels.
               int sampleSize;
               // Integer division in power-of-two steps. For 4000x3000, 4000 and 2000 are over
               // 1920 but 1000 is not, so sampleSize = 4; a 3840-wide image stops at 2 because
               // 1920 is not greater than 1920.
               for(sampleSize = 1; Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > 1920; sampleSize *= 2) {
               }

               BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
               decodeOptions.inSampleSize = sampleSize;
               decoded = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
               if (decoded == null) {
                  throw new IllegalArgumentException("\u65e0\u6cd5\u8bfb\u53d6\u58c1\u7eb8");
               } else {
                  Object orientationResult;
                  try {
                     orientationResult = new ExifHelper(file).getOrientation(1);
                  } catch (Throwable e) {
                     orientationResult = PickerUtils.failureOf(e);
                  }

                  // A missing or unreadable orientation tag falls back to 1, which means no
                  // transform.
                  Object orientationValue = orientationResult instanceof Failure ? (Object)1 : orientationResult;
                  int orientation = ((Number)orientationValue).intValue();
                  Matrix matrix = new Matrix();
                  // EXIF orientation codes: 2 and 4 mirror; 3, 6 and 8 rotate; 5 and 7 rotate then
                  // mirror. 1 and unknown values keep the identity matrix.
                  switch(orientation) {
                  case 1:
                  default:
                     break;
                  case 2:
                     matrix.setScale(-1.0F, 1.0F);
                     break;
                  case 3:
                     matrix.setRotate(180.0F);
                     break;
                  case 4:
                     matrix.setScale(1.0F, -1.0F);
                     break;
                  case 5:
                     matrix.setRotate(90.0F);
                     matrix.postScale(-1.0F, 1.0F);
                     break;
                  case 6:
                     matrix.setRotate(90.0F);
                     break;
                  case 7:
                     matrix.setRotate(270.0F);
                     matrix.postScale(-1.0F, 1.0F);
                     break;
                  case 8:
                     matrix.setRotate(270.0F);
                  }

                  if (!matrix.isIdentity()) {
                     try {
                        Bitmap transformed = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                        // createBitmap may return the input itself, so the source is recycled only
                        // when a new bitmap was made.
                        if (transformed != decoded) {
                           decoded.recycle();
                        }

                        NullChecks.checkValue(transformed);
                        decoded = transformed;
                     } catch (Throwable e) {
                        // On failure the decoded bitmap is freed before the error propagates.
                        decoded.recycle();
                        throw e;
                     }
                  }

                  return decoded;
               }
            } else {
               throw new IllegalArgumentException("\u65e0\u6cd5\u8bfb\u53d6\u58c1\u7eb8");
            }
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public final Bitmap saveWallpaper(ContentResolver resolver, Uri uri, File dir) {
      try {
         File tempFile;
         try {
            // The temp file sits in dir, the same directory as the final name, so the rename at
            // the end only moves it within dir.
            tempFile = File.createTempFile("car-wallpaper-", ".pending", dir);
         } catch (Exception e) {
            throw new WallpaperException("\u58c1\u7eb8\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u53ef\u7528\u7a7a\u95f4");
         }

         Bitmap bitmap = null;
         try {
            InputStream input = resolver.openInputStream(uri);
            try {
               if (input == null) {
                  throw new IllegalArgumentException("Required value was null.");
               }

               NullChecks.checkValue(tempFile);
               FileOutputStream output = new FileOutputStream(tempFile);
               try {
                  byte[] buffer = new byte[8192];
                  int total = 0;

                  // Copy the image, refusing anything larger than 8 MB.
                  while(true) {
                     int read = input.read(buffer);
                     if (read < 0) {
                        // Syncing flushes the copied bytes to storage before they are decoded and
                        // renamed.
                        output.getFD().sync();
                        break;
                     }

                     total += read;
                     // The check runs after each read, so an oversize stream stops at most 8192
                     // bytes past the 8 MB (8 * 1024 * 1024) limit, before that chunk is written.
                     if (total > 8388608) {
                        throw new WallpaperException("\u56fe\u7247\u4e0d\u80fd\u8d85\u8fc7 8 MB");
                     }

                     output.write(buffer, 0, read);
                  }
               } catch (Throwable e) {
                  PickerUtils.closeSuppressed(output, e);
                  throw e;
               }

               output.close();
            } catch (Throwable e) {
               PickerUtils.closeSuppressed(input, e);
               throw e;
            }

            input.close();
            // Decoding before renaming means an undecodable image never takes the final file name.
            bitmap = decodeWallpaper(this, tempFile);
            // renameTo returns false instead of throwing. Treating false as a failure sends it
            // through the catch below, which recycles the bitmap already decoded.
            if (!tempFile.renameTo(new File(dir, "car-wallpaper"))) {
               throw new IllegalStateException("Check failed.");
            }
         } catch (Exception e) {
            if (bitmap != null) {
               bitmap.recycle();
            }

            // A WallpaperException keeps its own message, including the size-limit one; every
            // other Exception is replaced by a general save-failure WallpaperException.
            throw !(e instanceof WallpaperException)
                    ? new WallpaperException("\u58c1\u7eb8\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u56fe\u7247\u53ca\u8bbe\u5907\u53ef\u7528\u7a7a\u95f4")
                    : e;
         } finally {
            // Removes the temporary file when the copy, decode or rename stopped before moving it;
            // after a successful rename the old path no longer exists.
            tempFile.delete();
         }

         return bitmap;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   // Limits the decoded image's longest side to about 1920 pixels.
   public static void configureDecoder(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source src) {
      NullChecks.checkParam("decoder", decoder);
      NullChecks.checkParam("info", info);
      NullChecks.checkParam("<unused var>", src);
      // Allocator 1 is ALLOCATOR_SOFTWARE, so the result is a software bitmap rather than a
      // hardware one.
      decoder.setAllocator(1);
      // For example, 4000x3000 gives ceil(4000/1920) = ceil(2.08) = 3; any image up to 1920 px
      // gives 1.
      int sampleSize = (int)Math.ceil((double)Math.max(info.getSize().getWidth(), info.getSize().getHeight()) / (double)1920);
      decoder.setTargetSampleSize(sampleSize >= 1 ? sampleSize : 1);
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast is erased, so the original throwable leaves unchanged. The RuntimeException
      // return type only lets callers write throw rethrowUnchecked(...).
      throw (T) thrown;
   }

   static {
      // Created eagerly when the class loads.
      Dispatcher created = new Dispatcher();
      instance = created;
   }
}
