/*
 * Builds a full-screen dialog that shows a bottom sheet over a dimmed scrim: a grab handle, a
 * title row with a close button, a hairline and the caller's content view. show() fades the scrim
 * in, places the sheet below the screen and starts the animation kept in springAnimation.
 * animateDismiss() fades the scrim out and slides the sheet down over 200 ms. dismiss() cancels
 * whatever is still running before closing the window. The animator fields are shared by these
 * methods so each can stop the others' runs, and isDismissing keeps a slide-out from starting
 * twice.
 */
package app.imagecrop;

import E.u_2;
import O2.a_2;
import P2.i_2;
import Q.e_2;
import Q.f_2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.ValueFactory;
import app.belverix.BaseDialog;
import app.login.MaxSizeLayout;
import app.main.CallbackWrapper;
import app.overlay.HomeCardView;
import app.overlay.OverlayFrame;
import app.theme.ThemeTokens;
import app.window.WindowStyles;

public final class BottomSheetDialog extends BaseDialog {
    public static final int DEFAULT_STATE = 0;
    public final MaxSizeLayout sheet;
    public final View scrim;
    /**
     * Null lets the content area wrap its content; any non-null value makes it take the sheet's
     * leftover height instead.
     */
    public final Float heightFraction;
    public final ViewFactory viewFactory;
    /** viewFactory and the sheet, under the names the close button and the insets listener use. */
    public final ViewFactory dpConverter, scale;
    public final MaxSizeLayout content;
    public e_2 springAnimation;
    /**
     * Kept so dismiss() and animateDismiss() can cancel a run that is still in progress.
     */
    public ObjectAnimator sheetAnimator;
    public ObjectAnimator scrimAnimator;
    /**
     * Set by the first accepted animateDismiss() call, after which later calls do nothing.
     */
    public boolean isDismissing;
    /** Runs once the sheet is gone; onShow once it is up. */
    public a_2 onDismiss;
    public a_2 onShow;
    /**
     * Cubic curve with control points (0.42, 0) and (1, 1), an ease-in.
     */
    public final PathInterpolator pathInterpolator;
    /**
     * Asked at the start of animateDismiss(); its Boolean result must be true for the slide-out to
     * start.
     */
    public a_2 canDismiss;
    /**
     * Run after the guards pass and before any animation is cancelled or started.
     */
    public a_2 onDismissStarted;
    public final MirroredInterpolator interpolator;

    public BottomSheetDialog(Activity activity, ThemeTokens themeTokens, String str, ViewGroup viewGroup, Float f) {
        super(activity);
        i_2.f("activity", activity);
        i_2.f("theme", themeTokens);
        i_2.f("title", str);
        i_2.f("content", viewGroup);
        this.heightFraction = f;
        this.viewFactory = new ViewFactory(activity);
        this.dpConverter = this.scale = this.viewFactory;
        ViewGroup rootFrame = new OverlayFrame(activity, this, 2);
        View view = new View(activity);
        // Alpha 115 of 255 is about 45% black; the scrim starts invisible and show() fades it to
        // full alpha.
        view.setBackgroundColor(Color.argb(115, 0, 0, 0));
        view.setAlpha(0.0f);
        this.scrim = view;
        MaxSizeLayout maxSizeLayout = new MaxSizeLayout(activity, this, 1);
        maxSizeLayout.setOrientation(1);
        maxSizeLayout.setPadding(0, this.viewFactory.dpToPx((double) 8), 0, this.viewFactory.dpToPx((double) 16));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(themeTokens.colorParchment);
        float radius = (float) this.viewFactory.dpToPx((double) 16);
        // Pairs run top-left, top-right, bottom-right, bottom-left, so only the two top corners
        // are rounded by 16 dp.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        maxSizeLayout.setBackground(gradientDrawable);
        this.sheet = maxSizeLayout;
        this.content = maxSizeLayout;
        this.canDismiss = new ValueFactory(11);
        this.pathInterpolator = new PathInterpolator(0.42f, 0.0f, 1.0f, 1.0f);
        this.interpolator = new MirroredInterpolator(this);
        Window window = getWindow();
        if (window != null) {
            // Feature 1 is FEATURE_NO_TITLE; requestFeature must run before setContentView below,
            // or the window throws.
            window.requestFeature(1);
        }
        rootFrame.addView(this.scrim, new FrameLayout.LayoutParams(-1, -1));
        this.scrim.setOnClickListener(new ActionClickListener2(this, 0));
        View handle = new View(activity);
        handle.setBackground(ViewFactory.createBoxDrawable(this.viewFactory, themeTokens.colorHairline, 2, null, 12));
        // Grab handle of 40 x 4 dp, centred horizontally, with 8 dp below it before the title row.
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(this.viewFactory.dpToPx((double) 40), this.viewFactory.dpToPx((double) 4));
        handleParams.gravity = 1;
        handleParams.bottomMargin = this.viewFactory.dpToPx((double) 8);
        this.sheet.addView(handle, handleParams);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(16);
        linearLayout.setPadding(this.viewFactory.dpToPx((double) 16), 0, this.viewFactory.dpToPx((double) 16), this.viewFactory.dpToPx((double) 8));
        // An empty 32 dp spacer mirrors the 32 dp close button on the right, so the weighted title
        // stays centred across the row.
        linearLayout.addView(new View(activity), new LinearLayout.LayoutParams(this.viewFactory.dpToPx((double) 32), this.viewFactory.dpToPx((double) 32)));
        TextView createTextView = ViewFactory.createTextView(this.viewFactory, str, 16.0f, themeTokens.colorInk, true, false, null, 48);
        createTextView.setGravity(17);
        createTextView.setMaxLines(1);
        linearLayout.addView(createTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        View homeCardView = new HomeCardView(activity, this, themeTokens);
        homeCardView.setContentDescription("\u5173\u95ed");
        homeCardView.setOnClickListener(new ActionClickListener2(this, 1));
        linearLayout.addView(homeCardView, new LinearLayout.LayoutParams(this.viewFactory.dpToPx((double) 32), this.viewFactory.dpToPx((double) 32)));
        this.sheet.addView(linearLayout);
        View view4 = new View(activity);
        view4.setBackgroundColor(themeTokens.colorHairline);
        // The height is 1 raw pixel, not dp, so the divider stays one pixel thick at any density.
        this.sheet.addView(view4, new LinearLayout.LayoutParams(-1, 1));
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setPadding(this.viewFactory.dpToPx((double) 16), this.viewFactory.dpToPx((double) 16), this.viewFactory.dpToPx((double) 16), 0);
        frameLayout.addView(viewGroup);
        // With no heightFraction the frame wraps its content; otherwise height 0 with weight 1
        // makes it fill the height the sheet has left after the header.
        this.sheet.addView(frameLayout, new LinearLayout.LayoutParams(-1, f == null ? -2 : 0, f == null ? 0.0f : 1.0f));
        // Match width, wrap height and gravity 80 (BOTTOM) pin the sheet to the bottom of the
        // full-screen root.
        rootFrame.addView(this.sheet, new FrameLayout.LayoutParams(-1, -2, 80));
        u_2.u(rootFrame, new CallbackWrapper(3, this));
        setContentView(rootFrame);
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawable(new ColorDrawable(0));
            // Flag 2 is FLAG_DIM_BEHIND; clearing it leaves the scrim view as the only dimming.
            window2.clearFlags(2);
            WindowStyles.applyEdgeToEdge(window2);
            window2.setLayout(-1, -1);
        }
        setOnDismissListener(new DismissListener(2, this));
    }

    @Override
    public final void dismiss() {
        // Stops any show or slide-out still in flight before the window closes.
        e_2 animation = this.springAnimation;
        if (animation != null) {
            animation.a();
        }
        ObjectAnimator objectAnimator = this.scrimAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        objectAnimator = this.sheetAnimator;
        if (objectAnimator != null) {
            // Listeners are removed before cancel because Animator.cancel() reports cancel and end
            // to its listeners; this keeps the slide-out listener from being called back on this
            // path.
            objectAnimator.removeAllListeners();
        }
        objectAnimator = this.sheetAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.dismiss();
    }

    public final void animateDismiss() {
        // Does nothing while a slide-out is already running, when the dialog is not showing, or
        // when canDismiss answers false.
        if (!this.isDismissing && isShowing() && ((Boolean) this.canDismiss.c()).booleanValue()) {
            this.isDismissing = true;
            a_2 callback = this.onDismissStarted;
            if (callback != null) {
                callback.c();
            }
            e_2 animation = this.springAnimation;
            if (animation != null) {
                animation.a();
            }
            ObjectAnimator objectAnimator = this.scrimAnimator;
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            // Taps on the fading scrim no longer reach its click listener.
            this.scrim.setClickable(false);
            // Starts from the current alpha, so a dismiss during the fade-in reverses from where
            // it is, for example from 0.4 down to 0.
            objectAnimator = ObjectAnimator.ofFloat(this.scrim, View.ALPHA, new float[]{this.scrim.getAlpha(), 0.0f});
            objectAnimator.setDuration(200);
            objectAnimator.setInterpolator(this.interpolator);
            objectAnimator.start();
            this.scrimAnimator = objectAnimator;
            // Slides from the current offset to the full screen height in pixels, which moves the
            // bottom-aligned sheet entirely off-screen.
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.sheet, View.TRANSLATION_Y, new float[]{this.sheet.getTranslationY(), (float) getContext().getResources().getDisplayMetrics().heightPixels});
            objectAnimator2.setDuration(200);
            objectAnimator2.setInterpolator(this.interpolator);
            // Only the sheet animator carries the listener, so the end of the slide-out is tied to
            // the sheet, not the scrim.
            objectAnimator2.addListener(new DismissAnimatorListener(this, 0));
            objectAnimator2.start();
            this.sheetAnimator = objectAnimator2;
        }
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The window layout is set to full screen again after super.show().
            window.setLayout(-1, -1);
        }
        // Places the sheet one screen height below its resting position before the first frame, so
        // it enters from off-screen.
        this.sheet.setTranslationY((float) getContext().getResources().getDisplayMetrics().heightPixels);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.scrim, View.ALPHA, new float[]{0.0f, 1.0f});
        ofFloat.setDuration(200);
        ofFloat.setInterpolator(this.interpolator);
        ofFloat.start();
        this.scrimAnimator = ofFloat;
        // Spring with stiffness 338.8; the damping ratio comes from a damping coefficient of 28.
        float f = 338.8f;
        // 28 / (2 * sqrt(338.8)) = 28 / 36.81, about 0.76, so the check below never throws with
        // these constants.
        float min = 28.0f / (2.0f * ((float) Math.sqrt((double) f)));
        e_2 animation = new e_2(this.sheet, e_2.l, 0.0f);
        f_2 spring = new f_2(0.0f);
        spring.a = Math.sqrt((double) f);
        spring.c = false;
        if (min < 0.0f) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        spring.b = min;
        spring.c = false;
        animation.j = spring;
        animation.d();
        this.springAnimation = animation;
        // Called once both animations have started, not when they finish.
        if (this.onShow != null) {
            this.onShow.c();
        }
    }

    /** Back slides the sheet away, as a tap on the scrim does. */
    @Override
    public void onBackPressed() {
        animateDismiss();
    }
}
