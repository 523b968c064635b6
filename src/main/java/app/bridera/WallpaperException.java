/*
 * A checked exception whose message saveWallpaper passes to its caller unchanged.
 */
package app.bridera;

public final class WallpaperException extends Exception {
   public WallpaperException(String message) {
      super(message);
   }
}
