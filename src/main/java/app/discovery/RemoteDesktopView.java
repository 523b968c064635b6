/*
 * Shows a remote desktop as a set of cached bitmap tiles and turns local touch, mouse and key
 * input into remote pointer and keysym events. applyUpdate drains pending tiles from the client's
 * TileCache under its lock, copies them into per-cell bitmaps and invalidates. onDraw then paints
 * those bitmaps through computeViewport, which fits the desktop to the view, applies zoom and a
 * clamped pan. updateCursorFromPoint uses the same mapping to turn view points into remote pixels.
 * Pointer state leaves through sendMouseState as position plus button mask, and keys leave through
 * dispatchKey as keysym plus down flag.
 */
package app.discovery;

import app.collect.CollectionsKt;
import app.collect.MapsKt;
import app.function.BiCallback;
import app.input.PointerCallback;
import app.core.Pair2;
import app.remote.frame.DesktopFit;
import app.remote.frame.FrameBatch;
import app.remote.frame.FrameStats;
import app.remote.frame.PixelTile;
import app.remote.frame.RemoteScreenClient;
import app.remote.frame.TileCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RemoteDesktopView extends View {
   /**
    * Receives the clamped remote x, y and a button mask; sendMouseState is its only caller here.
    */
   public final PointerCallback inputSink;
   /**
    * Receives a keysym and a down flag, once per key edge.
    */
   public final BiCallback keySink;
   /**
    * Integer cell index mapped to TileBitmap; cleared whenever the remote size changes.
    */
   public final HashMap tiles;
   /**
    * Zero until the first batch arrives; while it is zero, computeViewport returns null, so
    * nothing is drawn and pointer input is dropped.
    */
   public int remoteWidth;
   public int remoteHeight;
   /**
    * Multiplies the fit scale, so 1 shows the whole desktop letterboxed in the view.
    */
   public float zoom;
   /**
    * Offset in view pixels from the centred position; computeViewport clamps it on every call.
    */
   public float panX;
   public float panY;
   public boolean dragging;
   /**
    * Remote pointer position in remote pixels, kept as float but sent truncated to int.
    */
   public float cursorX;
   public float cursorY;
   /**
    * Midpoint of the first two pointers at the previous multi-touch event, used for scroll and pan
    * deltas.
    */
   public float pinchCenterX;
   public float pinchCenterY;
   /**
    * Vertical two-finger travel in view pixels not yet turned into wheel steps; keeps its sign.
    */
   public float scrollRemainder;
   /**
    * Set once a gesture has had more than one pointer and cleared on the next first-finger down.
    */
   public boolean multiTouch;
   /**
    * Starts true when the smallest screen width is at least 600 dp.
    */
   public boolean directTouch;
   /**
    * Null until the first batch, so the draw counters in onDraw are skipped until then.
    */
   public FrameStats frameStats;
   public final ScaleGestureDetector scaleDetector;
   public final GestureDetector gestureDetector;
   public final Paint paint;
   public final float density;

   /**
    * Sends nothing while the remote size is unknown, so early input is dropped rather than sent
    * against a zero-sized desktop.
    */
   public final void sendMouseState(int buttons) {
      if (this.remoteWidth > 0 && this.remoteHeight > 0) {
         // Clamps both axes, e.g. cursorX 2000 on a 1920-wide desktop becomes 1919.
         this.cursorX = kotlin.ranges.RangesKt.coerceIn(this.cursorX, 0.0F, (float)(this.remoteWidth - 1));
         this.cursorY = kotlin.ranges.RangesKt.coerceIn(this.cursorY, 0.0F, (float)(this.remoteHeight - 1));
         this.inputSink.invoke((int)this.cursorX, (int)this.cursorY, buttons);
         this.invalidate();
      }
   }

   /**
    * Returns true and moves the cursor only when the point lies on the drawn desktop; taps in the
    * letterbox bars leave the cursor unchanged.
    */
   public final boolean updateCursorFromPoint(float x, float y) {
      DesktopFit fit = this.computeViewport();
      if (fit != null) {
         float scale = fit.scale;
         float top = fit.top;
         float left = fit.left;
         Pair2 cell;
         // Bounds are half-open, so x equal to left plus width is outside and the cell index never
         // reaches remoteWidth.
         if (!(x < left) && !(y < top) && !(x >= left + fit.width) && !(y >= top + fit.height)) {
            Integer cellX = (int)((x - left) / scale);
            Integer cellY = (int)((y - top) / scale);
            cell = new Pair2(cellX, cellY);
         } else {
            cell = null;
         }

         if (cell != null) {
            this.cursorX = (float)((Number)cell.first).intValue();
            this.cursorY = (float)((Number)cell.second).intValue();
            return true;
         }
      }

      return false;
   }

   /**
    * Returns false when no keysym can be formed, so onKeyDown and onKeyUp fall back to the default
    * View handling.
    */
   public final boolean dispatchKey(int keyCode, KeyEvent event, boolean down) {
      // Android key codes of special keys mapped to X11 keysyms
      Integer keysym = (Integer)MapsKt.mapOf(new Pair2[]{new Pair2(66, 65293), new Pair2(67, 65288), new Pair2(112, 65535), new Pair2(61, 65289), new Pair2(111, 65307), new Pair2(21, 65361), new Pair2(19, 65362), new Pair2(22, 65363), new Pair2(20, 65364), new Pair2(59, 65505), new Pair2(60, 65506), new Pair2(113, 65507), new Pair2(114, 65508), new Pair2(57, 65513), new Pair2(58, 65514), new Pair2(117, 65511), new Pair2(118, 65512)}).get(keyCode);
      // A key code missing from the table falls back to the key's character.
      if (keysym == null) {
         // character without the Ctrl modifiers applied
         int unicodeChar = event.getUnicodeChar(event.getMetaState() & -28673);
         Integer charKeysym = null;
         Number codePoint;
         // A zero or negative result from getUnicodeChar yields no keysym.
         if (unicodeChar > 0) {
            codePoint = unicodeChar;
         } else {
            codePoint = null;
         }

         if (codePoint != null) {
            int value = codePoint.intValue();
            // Values up to 255 pass unchanged; larger code points get bit 24 set before being
            // sent.
            if (value > 255) {
               value |= 16777216;
            }

            charKeysym = value;
         }

         keysym = charKeysym;
         if (charKeysym == null) {
            return false;
         }
      }

      // The same keysym goes out for down and up, so the remote side sees matching edges.
      this.keySink.invoke(keysym, down);
      return true;
   }

   /**
    * Restores the fitted, centred view.
    */
   public final void resetZoom() {
      this.zoom = 1.0F;
      this.panX = 0.0F;
      this.panY = 0.0F;
      this.invalidate();
   }

   /**
    * Returns null until both view and remote sizes are known. As a side effect it clamps panX and
    * panY, so any caller keeps the pan in range.
    */
   public final DesktopFit computeViewport() {
      if (this.remoteWidth > 0 && this.remoteHeight > 0 && this.getWidth() > 0 && this.getHeight() > 0) {
         int viewWidth = this.getWidth();
         int viewHeight = this.getHeight();
         int desktopWidth = this.remoteWidth;
         int desktopHeight = this.remoteHeight;
         if (viewWidth > 0 && viewHeight > 0 && desktopWidth > 0 && desktopHeight > 0) {
            float fw = (float)desktopWidth;
            float fh = (float)desktopHeight;
            // Example: a 1080x720 view showing 1920x1080 gives fitScale min(0.5625, 0.667) =
            // 0.5625. At zoom 2 the desktop is 2160x1215, so panX is clamped to ±540 and panY to
            // ±247.5.
            float fitScale = Math.min((float)viewWidth / fw, (float)viewHeight / fh);
            float scale = fitScale * this.zoom;
            float scaledWidth = fw * fitScale * this.zoom;
            float scaledHeight = fh * fitScale * this.zoom;
            // keep the pan inside the area the zoomed desktop overhangs the view
            this.panX = kotlin.ranges.RangesKt.coerceIn(this.panX, -Math.max(0.0F, (scaledWidth - (float)this.getWidth()) / (float)2), Math.max(0.0F, (scaledWidth - (float)this.getWidth()) / (float)2));
            this.panY = kotlin.ranges.RangesKt.coerceIn(this.panY, -Math.max(0.0F, (scaledHeight - (float)this.getHeight()) / (float)2), Math.max(0.0F, (scaledHeight - (float)this.getHeight()) / (float)2));
            // Continuing the example, the left offset is (1080 − 2160) / 2 + panX, between −1080
            // and 0. At zoom 1 the pan is forced to 0 and the top offset is (720 − 607.5) / 2 =
            // 56.25.
            return new DesktopFit(((float)this.getWidth() - scaledWidth) / (float)2 + this.panX, ((float)this.getHeight() - scaledHeight) / (float)2 + this.panY, scale, scaledWidth, scaledHeight);
         } else {
            throw new IllegalArgumentException("Failed requirement.".toString());
         }
      } else {
         return null;
      }
   }

   /**
    * Does nothing when no tiles are pending.
    */
   public final void applyUpdate(RemoteScreenClient client) {
      TileCache cache = client.cache;
      FrameBatch batch;
      // Only the snapshot and the swap happen under the lock, so the producer is blocked briefly
      // and the pixel copying runs outside it.
      synchronized (cache.lock) {
         if (cache.pendingTiles.isEmpty()) {
            batch = null;
         } else {
            Collection pending = cache.pendingTiles.values();
            List tileList = CollectionsKt.toList(pending);
            batch = new FrameBatch(cache.width, cache.height, tileList, cache.readyNs);
            // A fresh map replaces the drained one, so tiles added later land in the next batch
            // instead of being lost or copied twice.
            cache.pendingTiles = new HashMap<>();
         }
      }

      if (batch != null) {
         long startNs = System.nanoTime();
         this.frameStats = client.stats;

         try {
            // A new remote size drops all cached bitmaps, centres the cursor and resets zoom,
            // because old cells no longer line up.
            if (this.remoteWidth != batch.width || this.remoteHeight != batch.height) {
               this.tiles.clear();
               this.remoteWidth = batch.width;
               this.remoteHeight = batch.height;
               this.cursorX = (float)this.remoteWidth / (float)2;
               this.cursorY = (float)this.remoteHeight / (float)2;
               this.resetZoom();
            }

            // bitmaps are kept per 256 px cell, keyed by row * columns + column
            int columns = (this.remoteWidth + 255) / 256;
            Iterator tileIterator = batch.tiles.iterator();

            while(tileIterator.hasNext()) {
               PixelTile tile = (PixelTile)tileIterator.next();
               // Example: a 1920-wide desktop has (1920 + 255) / 256 = 8 columns, so a tile at x
               // 512, y 256 gets key 1 × 8 + 2 = 10.
               int cellIndex = tile.y / 256 * columns + tile.x / 256;
               Integer cellKey = cellIndex;
               Object cached = this.tiles.get(cellKey);
               // A cell's bitmap is created at the size and origin of the first tile seen for it,
               // and later tiles reuse it. setPixels reads rows 256 ints apart, so tile.pixels
               // uses a 256-wide row layout whatever tile.width is.
               if (cached == null) {
                  Bitmap bitmap = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888);
                  cached = new TileBitmap(tile.x, tile.y, bitmap);
                  this.tiles.put(cellKey, cached);
               }

               ((TileBitmap)cached).bitmap.setPixels(tile.pixels, 0, 256, 0, 0, tile.width, tile.height);
               client.stats.pixelCount.addAndGet((long)tile.width * (long)tile.height);
            }

            client.stats.batchCount.incrementAndGet();
            // Time from the batch becoming ready to the start of applying, floored at zero.
            long latency = startNs - batch.readyNs;
            client.stats.latencyNs.addAndGet(latency < 0L ? 0L : latency);
            client.stats.applyNs.addAndGet(System.nanoTime() - startNs);
         } finally {
            // The batch goes back to the cache even if copying throws.
            client.cache.recycleBatch(batch);
         }

         this.invalidate();
      }
   }

   /**
    * Together with onCreateInputConnection, lets the soft keyboard attach to this view through
    * RemoteInputConnection.
    */
   @Override
   public final boolean onCheckIsTextEditor() {
      return true;
   }

   @Override
   public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      outAttrs.inputType = 524289;
      outAttrs.imeOptions = 285212672;
      return new RemoteInputConnection(this);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // A null fit means nothing to draw, not even the cursor.
      DesktopFit fit = this.computeViewport();
      if (fit != null) {
         float scale = fit.scale;
         float top = fit.top;
         float left = fit.left;
         long startNs = System.nanoTime();
         canvas.save();
         // Translating and then scaling lets each tile be drawn at its remote pixel coordinates.
         canvas.translate(left, top);
         canvas.scale(scale, scale);
         Iterator tileIterator = this.tiles.values().iterator();

         while(tileIterator.hasNext()) {
            TileBitmap tile = (TileBitmap)tileIterator.next();
            canvas.drawBitmap(tile.bitmap, (float)tile.x, (float)tile.y, this.paint);
         }

         canvas.restore();
         // The draw time covers only the tile pass, not the cursor.
         FrameStats stats = this.frameStats;
         if (stats != null) {
            AtomicLong drawNs = stats.drawNs;
            if (drawNs != null) {
               drawNs.addAndGet(System.nanoTime() - startNs);
            }
         }

         stats = this.frameStats;
         if (stats != null) {
            AtomicLong drawCount = stats.drawCount;
            if (drawCount != null) {
               drawCount.incrementAndGet();
            }
         }

         // arrow-shaped cursor at the remote pointer position
         float pointerX = this.cursorX * scale + left;
         float pointerY = this.cursorY * scale + top;
         // The arrow is built after restore in view coordinates, so its size in dp stays the same
         // at any zoom.
         Path arrow = new Path();
         arrow.moveTo(pointerX, pointerY);
         arrow.lineTo(pointerX + (float)5 * this.density, pointerY + (float)15 * this.density);
         arrow.lineTo(pointerX + (float)8 * this.density, pointerY + (float)9 * this.density);
         arrow.lineTo(pointerX + (float)15 * this.density, pointerY + (float)7 * this.density);
         arrow.close();
         // A 2 dp stroke in colour −1 is drawn first, then a fill in −16777216 covers its inner
         // half, leaving a thin outline around the arrow.
         this.paint.setColor(-1);
         this.paint.setStyle(Paint.Style.STROKE);
         this.paint.setStrokeWidth((float)2 * this.density);
         canvas.drawPath(arrow, this.paint);
         this.paint.setColor(-16777216);
         this.paint.setStyle(Paint.Style.FILL);
         canvas.drawPath(arrow, this.paint);
      }
   }

   @Override
   public final boolean onGenericMotionEvent(MotionEvent event) {
      // Action code 7 moves the remote cursor with no buttons, and only when the point is on the
      // desktop.
      if (event.getActionMasked() == 7) {
         if (this.updateCursorFromPoint(event.getX(), event.getY())) {
            this.sendMouseState(0);
         }

         return true;
      } else if (event.getActionMasked() == 8) {
         this.updateCursorFromPoint(event.getX(), event.getY());
         // Each nonzero value on axis 9 becomes one click: mask 8 for positive or 16 for negative,
         // then 0. The cursor update's result is ignored, so the click can go out at the last
         // position.
         float wheel = event.getAxisValue(9);
         if (wheel != 0.0F) {
            this.sendMouseState(wheel > 0.0F ? 8 : 16);
            this.sendMouseState(0);
         }

         return true;
      } else {
         return super.onGenericMotionEvent(event);
      }
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Keys that dispatchKey cannot map go to the default handling.
      return this.dispatchKey(keyCode, event, true) || super.onKeyDown(keyCode, event);
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      return this.dispatchKey(keyCode, event, false) || super.onKeyUp(keyCode, event);
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      // Any size change, such as a rotation, resets zoom and pan.
      this.resetZoom();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Taking focus on touch keeps key events and the input connection on this view.
      this.requestFocus();
      // Input from source 8194 is sent directly as cursor position and buttons. Points off the
      // desktop send nothing but are still consumed.
      if (event.isFromSource(8194)) {
         if (this.updateCursorFromPoint(event.getX(), event.getY())) {
            // button mask: 1 primary, 4 secondary
            int buttons;
            pickButtons: {
               // Action codes 1 and 3 always send 0. Otherwise bit 2 is tested before bit 1, so
               // holding both sends 4.
               if (event.getActionMasked() != 1 && event.getActionMasked() != 3) {
                  if ((event.getButtonState() & 2) != 0) {
                     buttons = 4;
                     break pickButtons;
                  }

                  if ((event.getButtonState() & 1) != 0) {
                     buttons = 1;
                     break pickButtons;
                  }
               }

               buttons = 0;
            }

            this.sendMouseState(buttons);
            return true;
         }
      } else {
         // Action code 0 starts a new gesture, clearing the multi-touch flag and any leftover
         // scroll travel.
         if (event.getActionMasked() == 0) {
            this.multiTouch = false;
            this.scrollRemainder = 0.0F;
         }

         // A second finger ends any drag with a button-release state before pinch or scroll takes
         // over.
         if (event.getPointerCount() > 1) {
            this.multiTouch = true;
            if (this.dragging) {
               this.dragging = false;
               this.sendMouseState(0);
            }

            // Only the first two pointers count; any extra pointers are ignored for the midpoint.
            float centerX = (event.getX(0) + event.getX(1)) / (float)2;
            float centerY = (event.getY(0) + event.getY(1)) / (float)2;
            if (event.getActionMasked() == 5) {
               this.pinchCenterX = centerX;
               this.pinchCenterY = centerY;
            }

            this.scaleDetector.onTouchEvent(event);
            // Move events while no pinch is in progress become scroll and, when zoomed in,
            // horizontal pan.
            if (event.getActionMasked() == 2 && !this.scaleDetector.isInProgress()) {
               // two-finger vertical movement becomes wheel steps of 28 dp
               this.scrollRemainder += centerY - this.pinchCenterY;

               // Example: at density 2 a step is 56 px, so a remainder of 130 sends two clicks
               // with mask 8 and keeps 18.
               for(int step = 28; Math.abs(this.scrollRemainder) >= (float)step * this.density; this.scrollRemainder -= Math.signum(this.scrollRemainder) * (float)step * this.density) {
                  this.sendMouseState(this.scrollRemainder > 0.0F ? 8 : 16);
                  this.sendMouseState(0);
               }

               // Only panX changes here; computeViewport clamps it on the next draw.
               if (this.zoom > 1.0F) {
                  this.panX += centerX - this.pinchCenterX;
                  this.invalidate();
               }
            }

            // Updated on every multi-touch event, so each move is measured from the previous one.
            this.pinchCenterX = centerX;
            this.pinchCenterY = centerY;
         } else {
            // After a multi-touch gesture, the remaining single finger is kept from the gesture
            // detector until the next first-finger down, so it cannot turn into a tap or drag.
            this.scaleDetector.onTouchEvent(event);
            if (!this.multiTouch) {
               this.gestureDetector.onTouchEvent(event);
            }
         }

         // A drag still active at action code 1 or 3 is closed with a button-release state.
         if ((event.getActionMasked() == 1 || event.getActionMasked() == 3) && this.dragging) {
            this.dragging = false;
            this.sendMouseState(0);
         }
      }

      return true;
   }

   /**
    * Always reports the click as handled.
    */
   @Override
   public final boolean performClick() {
      super.performClick();
      return true;
   }

   /**
    * Sends a press and release of one keysym back to back.
    */
   public static final void pressKey(RemoteDesktopView view, int keysym) {
      view.keySink.invoke(keysym, true);
      view.keySink.invoke(keysym, false);
   }

   public final boolean getDirectTouch() {
      return this.directTouch;
   }

   public final void setDirectTouch(boolean directTouch) {
      this.directTouch = directTouch;
   }

   public RemoteDesktopView(Context context, PointerCallback inputSink, BiCallback keySink) {
      super(context);
      this.inputSink = inputSink;
      this.keySink = keySink;
      // Decided once from the configuration at construction.
      this.directTouch = this.getResources().getConfiguration().smallestScreenWidthDp >= 600;
      this.tiles = new HashMap();
      this.paint = new Paint(2);
      this.zoom = 1.0F;
      this.density = this.getResources().getDisplayMetrics().density;
      // Focusable in touch mode so that the requestFocus call in onTouchEvent succeeds and key
      // events reach this view.
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.setContentDescription("Mac 远程桌面");
      this.setBackgroundColor(Color.rgb(31, 33, 34));
      this.scaleDetector = new ScaleGestureDetector(context, new RemoteScaleListener(this));
      this.gestureDetector = new GestureDetector(context, new RemoteGestureListener(this));
   }
}
