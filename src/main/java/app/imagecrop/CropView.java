/*
 * Shows an image inside its fitted bounds and, unless the fit mode is original, draws a crop
 * rectangle over it. In free mode the user can move or resize that rectangle by touch. The shared
 * ImageFitter state supplies rotation, fit mode and a crop rectangle in fractions of the image.
 * fitBounds works in dp, so each use divides the view size by display density and scales the
 * result back to pixels. updateImageLayout positions the child image view, dispatchDraw paints the
 * mask, grid and corner marks, and onTouchEvent stores each new crop in state and calls
 * listener.compute.
 */
package app.imagecrop;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import app.core.Pair2;
import app.collect.Lists;
import app.account.NormalizedCropRect;
import app.timetable.ImageBounds;
import app.timetable.ImageFitter;
import app.main.ThunkSupplier;
import app.text.IntParser;
import app.util.Intrinsics;

public final class CropView extends FrameLayout {
    /**
     * Shared with the code that created the view; touch handling writes cropMode and fitMode into
     * it.
     */
    public final ImageFitter state;
    public final ThunkSupplier listener;
    public final ViewFactory density;
    public final float displayDensity;
    public final UrlImageView imageView;
    public final Paint paint;
    /**
     * Holds the handle picked on the down event, either a corner name or move, or null when no
     * drag is active.
     */
    public String dragHandle;
    /**
     * Holds the crop rectangle and touch point from the down event. Each move step is measured
     * from these, not from the previous step.
     */
    public NormalizedCropRect startCrop;
    public float touchX;
    public float touchY;

    public CropView(final Activity activity, final ImageFitter state, final String urlOrPath, final Executor worker, final ThunkSupplier listener) {
        super(activity);
        this.state = state;
        this.listener = listener;
        this.density = new ViewFactory(activity);
        this.displayDensity = this.getResources().getDisplayMetrics().density;
        final UrlImageView imageView = new UrlImageView(activity, worker, 2048);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.loadUrl(urlOrPath);
        this.imageView = imageView;
        this.paint = new Paint(1);
        this.startCrop = new NormalizedCropRect();
        this.setContentDescription("图片裁剪区域");
        this.setClipChildren(true);
        // The image view has size 0 until updateImageLayout gives it real layout params.
        this.addView((View) imageView, new FrameLayout.LayoutParams(0, 0));
        this.setWillNotDraw(false);
    }

    /**
     * Maps the fractional crop onto the image rectangle in pixels. With image left 100 and width
     * 400, originX 0.25 and cropWidth 0.5 give left 200 and right 300.
     */
    public final RectF getCropRectInView() {
        final RectF imageRect = this.getImageRect();
        final NormalizedCropRect cropMode = this.state.cropMode;
        return new RectF(imageRect.left + (float) (imageRect.width() * cropMode.originX), imageRect.top + (float) (imageRect.height() * cropMode.originY), imageRect.left + (float) ((cropMode.originX + cropMode.cropWidth) * imageRect.width()), imageRect.top + (float) ((cropMode.originY + cropMode.cropHeight) * imageRect.height()));
    }

    // Touch areas around the four corners of the crop rectangle
    public final List getHandleRects(final RectF rectF) {
        // Each corner square is 30dp wide and starts 3dp outside its crop corner, so it reaches
        // 27dp inward. onTouchEvent tests the squares in this list's order.
        final int dpToPx = this.density.dpToPx((double) 3);
        final int dpToPx2 = this.density.dpToPx((double) 30);
        return Lists.listOf(new Pair2("topLeft", new RectF(rectF.left - dpToPx, rectF.top - dpToPx, (rectF.left - dpToPx) + dpToPx2, (rectF.top - dpToPx) + dpToPx2)), new Pair2("topRight", new RectF((rectF.right + dpToPx) - dpToPx2, rectF.top - dpToPx, rectF.right + dpToPx, (rectF.top - dpToPx) + dpToPx2)), new Pair2("bottomLeft", new RectF(rectF.left - dpToPx, (rectF.bottom + dpToPx) - dpToPx2, (rectF.left - dpToPx) + dpToPx2, rectF.bottom + dpToPx)), new Pair2("bottomRight", new RectF((rectF.right + dpToPx) - dpToPx2, (rectF.bottom + dpToPx) - dpToPx2, rectF.right + dpToPx, rectF.bottom + dpToPx)));
    }

    public final RectF getImageRect() {
        // fitBounds takes and returns dp, so the view size is divided by density and the bounds
        // are multiplied back.
        final ImageBounds fitBounds = this.state.fitBounds((double) this.getWidth() / this.displayDensity, (double) this.getHeight() / this.displayDensity);
        final float displayDensity = this.displayDensity;
        return new RectF((float) (fitBounds.left * displayDensity), (float) (fitBounds.top * displayDensity), (float) ((fitBounds.left + fitBounds.width) * displayDensity), (float) ((fitBounds.top + fitBounds.height) * displayDensity));
    }

    /** Redraws for a new crop or rotation (the image is laid out again). */
    public final void refresh() {
        updateImageLayout();
    }

    public final void updateImageLayout() {
        final ImageBounds fitBounds = this.state.fitBounds((double) this.getWidth() / this.displayDensity, (double) this.getHeight() / this.displayDensity);
        final double width = fitBounds.width;
        final double height = fitBounds.height;
        final int rotation = this.state.rotation;
        // At 90 or 270 degrees the view is sized with width and height swapped and shifted by half
        // their difference, so that after turning about its center it covers fitBounds. Bounds of
        // 200 by 100 at (left, top) give a 100 by 200 view at (left + 50, top - 50), whose center
        // is (left + 100, top + 50).
        final boolean b = rotation == 90 || rotation == 270;
        final ViewFactory density = this.density;
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(density.dpToPx(b ? height : width), density.dpToPx(b ? width : height));
        layoutParams.leftMargin = density.dpToPx(fitBounds.left + (b ? (width - height) / 2 : 0.0));
        layoutParams.topMargin = density.dpToPx(fitBounds.top + (b ? (height - width) / 2 : 0.0));
        this.imageView.setLayoutParams(layoutParams);
        this.imageView.setRotation(this.state.rotation);
        // Redraws the mask and frame, which depend on the same bounds.
        this.invalidate();
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        // Draws the children first, so the mask and frame paint over the image.
        super.dispatchDraw(canvas);
        final ImageFitter state = this.state;
        if (!Intrinsics.areEqual(state.fitMode, "original")) {
            final RectF imageRect = this.getImageRect();
            final RectF cropRectInView = this.getCropRectInView();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.argb(148, 0, 0, 0));
            // Four bands above, below, left and right of the crop darken the image outside it
            // without covering the crop itself.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRectInView.top, this.paint);
            canvas.drawRect(imageRect.left, cropRectInView.bottom, imageRect.right, imageRect.bottom, this.paint);
            canvas.drawRect(imageRect.left, cropRectInView.top, cropRectInView.left, cropRectInView.bottom, this.paint);
            canvas.drawRect(cropRectInView.right, cropRectInView.top, imageRect.right, cropRectInView.bottom, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(1.5f * this.displayDensity);
            this.paint.setColor(-1);
            canvas.drawRect(cropRectInView, this.paint);
            this.paint.setStrokeWidth(1.0f);
            this.paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            // Draws grid lines at one and two thirds of the crop's width and height.
            final Iterator iterator = Lists.listOf(0.3333f, 0.6666f).iterator();
            while (iterator.hasNext()) {
                final float floatValue = ((Number) iterator.next()).floatValue();
                canvas.drawLine(cropRectInView.left + cropRectInView.width() * floatValue, cropRectInView.top, cropRectInView.left + cropRectInView.width() * floatValue, cropRectInView.bottom, this.paint);
                canvas.drawLine(cropRectInView.left, cropRectInView.top + cropRectInView.height() * floatValue, cropRectInView.right, cropRectInView.top + cropRectInView.height() * floatValue, this.paint);
            }
            if (Intrinsics.areEqual(state.fitMode, "free")) {
                this.paint.setColor(-1);
                this.paint.setStrokeWidth(4 * this.displayDensity);
                final Iterator iterator2 = this.getHandleRects(cropRectInView).iterator();
                while (iterator2.hasNext()) {
                    final Pair2 handle = (Pair2) iterator2.next();
                    final String handleName = (String) handle.first;
                    final RectF rectF = (RectF) handle.second;
                    // Each corner mark is an L drawn 2dp inside the outer edges of its handle
                    // square; the Left and top parts of the name pick which edges.
                    final float x = (float) (handleName.endsWith("Left") ? (2 * this.displayDensity + rectF.left) : (rectF.right - 2 * this.displayDensity));
                    final float y = (float) (IntParser.startsWith(handleName, "top") ? (2 * this.displayDensity + rectF.top) : (rectF.bottom - 2 * this.displayDensity));
                    canvas.drawLine(x, (float) rectF.top, x, (float) rectF.bottom, this.paint);
                    canvas.drawLine((float) rectF.left, y, (float) rectF.right, y, this.paint);
                }
            }
        }
    }

    public final ImageFitter getState() {
        return this.state;
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change moves fitBounds, so the image is laid out again.
        this.updateImageLayout();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // Touches are consumed only when the view is enabled and in free mode; otherwise returning
        // false lets them pass on.
        if (this.isEnabled()) {
            final ImageFitter state = this.state;
            if (Intrinsics.areEqual(state.fitMode, "free")) {
                final int actionMasked = motionEvent.getActionMasked();
                String handle = "move";
                // 0 is ACTION_DOWN. The first handle square containing the point wins. A point
                // inside the crop but on no handle becomes move, and a point outside both gives
                // null and returns false, so the gesture is not taken.
                if (actionMasked == 0) {
                    final RectF cropRectInView = this.getCropRectInView();
                    final Iterator iterator = this.getHandleRects(cropRectInView).iterator();
                    Object next;
                    do {
                        if (!iterator.hasNext()) {
                            next = null;
                            break;
                        }
                        next = iterator.next();
                    } while (!((RectF) ((Pair2) next).second).contains(motionEvent.getX(), motionEvent.getY()));
                    final Pair2 hit = (Pair2) next;
                    String hitName;
                    if (hit != null && (hitName = (String) hit.first) != null) {
                        handle = hitName;
                    } else if (!cropRectInView.contains(motionEvent.getX(), motionEvent.getY())) {
                        handle = null;
                    }
                    this.dragHandle = handle;
                    if (handle == null) {
                        return false;
                    }
                    // Move steps replace state.cropMode with a new object, so this reference keeps
                    // the rectangle from the down event.
                    this.startCrop = state.cropMode;
                    this.touchX = motionEvent.getX();
                    this.touchY = motionEvent.getY();
                    final ViewParent parent = this.getParent();
                    if (parent != null) {
                        // Stops the parent from taking over the drag, for example a scrolling
                        // container.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                // 1 is ACTION_UP, 2 is ACTION_MOVE and 3 is ACTION_CANCEL. Up and cancel fall
                // through to the reset below, and any other action is consumed.
                if (actionMasked != 1) {
                    if (actionMasked == 2) {
                        final String dragHandle = this.dragHandle;
                        if (dragHandle == null) {
                            return false;
                        }
                        final NormalizedCropRect startCrop = this.startCrop;
                        // Both deltas end up in dp: dy is divided by density here, and dx a few
                        // lines below.
                        final double dx = motionEvent.getX() - this.touchX;
                        final double displayDensity = this.displayDensity;
                        final double dy = (motionEvent.getY() - this.touchY) / displayDensity;
                        final int width = this.getWidth();
                        final double dxDp = dx / displayDensity;
                        final ImageBounds fitBounds = state.fitBounds(width / displayDensity, this.getHeight() / displayDensity);
                        double cropHeight = startCrop.cropHeight;
                        double cropWidth = startCrop.cropWidth;
                        final double originY = startCrop.originY;
                        final double originX = startCrop.originX;
                        // Finger movement as a fraction of the displayed image size
                        final double moveX = (fitBounds.width > 0.0) ? (dxDp / fitBounds.width) : 0.0;
                        final double moveY = (fitBounds.height > 0.0) ? (dy / fitBounds.height) : 0.0;
                        double newX;
                        double newY;
                        if (dragHandle.equals("move")) {
                            // Moving keeps the size and clamps the origin so the crop stays within
                            // 0..1; with cropWidth 0.5, originX stays in 0..0.5.
                            newX = Math.max(0.0, Math.min(1 - cropWidth, originX + moveX));
                            newY = Math.max(0.0, Math.min(1 - cropHeight, originY + moveY));
                        } else {
                            // Corners keep at least 16% of the image in each direction
                            final double startWidth = cropWidth;
                            // Left handles move the left edge while the right edge stays fixed,
                            // stopping 0.16 short of it. With a right edge of 0.7 and moveX 0.6,
                            // newX is 0.54 and the width is 0.16.
                            if (!dragHandle.equals("topLeft") && !dragHandle.equals("bottomLeft")) {
                                newX = originX;
                            } else {
                                final double right = originX + cropWidth;
                                newX = Math.max(0.0, Math.min(right - 0.16, originX + moveX));
                                cropWidth = right - newX;
                            }
                            if (dragHandle.equals("topRight") || dragHandle.equals("bottomRight")) {
                                // Right handles keep originX and change the down-time width,
                                // clamped between 0.16 and the image's right edge.
                                cropWidth = Math.max(0.16, Math.min(1 - originX, startWidth + moveX));
                            }
                            double newHeight;
                            if (!dragHandle.equals("topLeft") && !dragHandle.equals("topRight")) {
                                newHeight = cropHeight;
                                newY = originY;
                            } else {
                                final double bottom = originY + cropHeight;
                                // Top handles move the top edge while the bottom stays fixed, with
                                // the same 0.16 minimum.
                                newY = Math.max(0.0, Math.min(bottom - 0.16, originY + moveY));
                                newHeight = bottom - newY;
                            }
                            if (!dragHandle.equals("bottomLeft") && !dragHandle.equals("bottomRight")) {
                                cropHeight = newHeight;
                            } else {
                                // Bottom handles keep originY and change the height, clamped
                                // between 0.16 and 1 - originY.
                                cropHeight = Math.max(0.16, Math.min(1 - originY, cropHeight + moveY));
                            }
                        }
                        state.cropMode = new NormalizedCropRect(newX, newY, cropWidth, cropHeight);
                        state.fitMode = "free";
                        this.invalidate();
                        // Called after each step, once cropMode holds the new rectangle.
                        this.listener.compute();
                        return true;
                    }
                    if (actionMasked != 3) {
                        return true;
                    }
                }
                // Up or cancel ends the drag and lets the parent intercept again; only up counts
                // as a click.
                this.dragHandle = null;
                final ViewParent parent = this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (motionEvent.getActionMasked() == 1) {
                    super.performClick();
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }
}
