/*
 * Builds a full-screen image crop dialog. A top bar holds cancel, title and done, the CropView
 * fills the middle, and a bottom panel holds a rotate button and five aspect-ratio chips. The
 * width, height and url from the JSON feed an ImageFitter, and that same fitter is handed to the
 * CropView. Each chip is kept with its key in ratioItems, so refreshRatioSelection can restyle the
 * chips from the fitter's fitMode and setProcessing can disable them. While processing is true,
 * the controls are disabled, a spinner replaces the done label, and back presses are ignored.
 */
package app.imagecrop;

import kotlin.jvm.functions.Function2;

import app.collect.IndexUtils;
import app.collect.Lists;
import app.dispatch.Binder2;
import app.dispatch.ReflectionCache;
import app.main.CallbackWrapper;
import app.main.ThunkSupplier;
import app.overlay.ClickHandler;
import app.timetable.ImageFitter;
import app.widget.support.AppHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class CropDialog extends Dialog {
    public final ViewFactory styles;
    public final Function2 listener;
    public final LinearLayout root;
    public final CropView cropView;
    public final LinearLayout buttonRow;
    public final LinearLayout content;
    public final LinearLayout rotateButton;
    public final TextView cancelButton;
    public final FrameLayout doneContainer;
    public final TextView doneText;
    public final ProgressBar progress;
    public final ArrayList ratioItems;
    public final ImageFitter frameSize;
    /**
     * Set only by setProcessing; onBackPressed reads it to decide whether the dialog may close.
     */
    public boolean processing;
    /** frameSize, cropView, the top bar and styles under the names other callers use. */
    public final ImageFitter fitter;
    public final CropView preview;
    public final LinearLayout header;
    public final ViewFactory scale;

    public CropDialog(Activity activity, JSONObject imageInfo, Executor executor, Function2 listener) {
        super(activity);
        P2.i_2.f("activity", activity);
        P2.i_2.f("worker", executor);
        this.listener = listener;
        this.styles = new ViewFactory(activity);
        this.scale = this.styles;
        // Missing width or height fall back to 1.0, so a JSON object without them yields a 1 by 1
        // frame instead of a zero size.
        double imgWidth = imageInfo.optDouble("width", 1.0);
        double imgHeight = imageInfo.optDouble("height", 1.0);
        this.frameSize = new ImageFitter(imgWidth, imgHeight);
        this.fitter = this.frameSize;
        String imageUrl;
        // The url is required: getString throws JSONException when it is absent, and rethrow
        // passes that on unchecked because the constructor declares no exceptions.
        try {
            imageUrl = imageInfo.getString("url");
        } catch (JSONException e) {
            throw rethrow(e);
        }
        P2.i_2.e("getString(...)", imageUrl);
        ThunkSupplier cropListener = new ThunkSupplier(12, this);
        this.cropView = new CropView(activity, this.frameSize, imageUrl, executor, cropListener);
        this.preview = this.cropView;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(9, 9, 11));
        this.root = layout;
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        this.buttonRow = buttonRow;
        this.header = buttonRow;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Pads the bottom panel by 24dp left and right and 14dp top and bottom, around the rotate
        // button and ratio row.
        int horizontalPadding = styles.dpToPx(24);
        int verticalPadding = styles.dpToPx(14);
        int horizontalPadding2 = styles.dpToPx(24);
        int verticalPadding2 = styles.dpToPx(14);
        content.setPadding(horizontalPadding, verticalPadding, horizontalPadding2, verticalPadding2);
        this.content = content;
        // Alpha 204 of 255 makes the cancel label about 80% opaque white.
        int cancelTextColor = Color.argb(204, 255, 255, 255);
        TextView cancel = ViewFactory.createTextView$default(styles, "取消", 15.0f, cancelTextColor, false, false, null, 56);
        cancel.setGravity(Gravity.CENTER);
        cancel.setContentDescription("取消图片编辑");
        this.cancelButton = cancel;
        FrameLayout doneContainer = new FrameLayout(activity);
        doneContainer.setContentDescription("保存图片编辑");
        this.doneContainer = doneContainer;
        ViewGroup contentGroup = this.content;
        FrameLayout doneFrame = this.doneContainer;
        // A color of -1 is 0xFFFFFFFF, opaque white, which is also used for the heading, spinner
        // tint and icons below.
        TextView doneLabel = ViewFactory.createTextView$default(styles, "完成", 15.0f, -1, true, false, null, 48);
        doneLabel.setGravity(Gravity.CENTER);
        this.doneText = doneLabel;
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(-1));
        // The spinner stays hidden until setProcessing(true) swaps it in for the done label.
        spinner.setVisibility(View.GONE);
        this.progress = spinner;
        this.ratioItems = new ArrayList();
        // Cancel and done each get a fixed slot 72dp wide and 54dp tall.
        int cancelWidth = styles.dpToPx(72);
        int rowHeight = styles.dpToPx(54);
        buttonRow.addView(cancel, new LinearLayout.LayoutParams(cancelWidth, rowHeight));
        ViewGroup rootView = this.root;
        TextView heading = ViewFactory.createTextView$default(styles, "编辑图片", 16.0f, -1, true, false, null, 48);
        heading.setGravity(Gravity.CENTER);
        int headingHeight = styles.dpToPx(54);
        // Width 0 with weight 1 gives the heading all the width left after the two 72dp slots; for
        // example, 216dp on a row 360dp wide.
        buttonRow.addView(heading, new LinearLayout.LayoutParams(0, headingHeight, 1.0f));
        doneFrame.addView(doneLabel, new FrameLayout.LayoutParams(-1, -1));
        int progressWidth = styles.dpToPx(20);
        int progressHeight = styles.dpToPx(20);
        // The 20dp spinner is centered over the label in the same frame, so swapping their
        // visibility never changes the button's size.
        doneFrame.addView(spinner, new FrameLayout.LayoutParams(progressWidth, progressHeight, Gravity.CENTER));
        int buttonWidth = styles.dpToPx(72);
        int buttonHeight = styles.dpToPx(54);
        buttonRow.addView(doneFrame, new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        rootView.addView(buttonRow);
        View divider = new View(activity);
        divider.setBackgroundColor(Color.argb(31, 255, 255, 255));
        // A height of 1 here is one pixel, not 1dp.
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        rootView.addView(divider);
        // Height 0 with weight 1 makes the crop view take all vertical space left over by the bar,
        // the dividers and the bottom panel.
        rootView.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        View divider2 = new View(activity);
        divider2.setBackgroundColor(Color.argb(31, 255, 255, 255));
        divider2.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        rootView.addView(divider2);
        LinearLayout rotateBtn = new LinearLayout(activity);
        rotateBtn.setGravity(Gravity.CENTER);
        rotateBtn.setPadding(styles.dpToPx(14), 0, styles.dpToPx(14), 0);
        rotateBtn.setContentDescription("旋转图片");
        SvgIconView rotateIcon = new SvgIconView(activity, "rotate-ccw", -1, 0.0f, null, 24);
        int iconSize = styles.dpToPx(22);
        int iconSize2 = styles.dpToPx(22);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize2);
        iconParams.rightMargin = styles.dpToPx(7);
        rotateBtn.addView(rotateIcon, iconParams);
        TextView rotateLabel = ViewFactory.createTextView$default(styles, "旋转", 13.0f, -1, false, false, null, 56);
        rotateBtn.addView(rotateLabel);
        // Rotate clicks go to ButtonClickListener with code 0; cancel clicks use the same class
        // with code 1.
        rotateBtn.setOnClickListener(new ButtonClickListener(this, 0));
        this.rotateButton = rotateBtn;
        int rotateHeight = styles.dpToPx(40);
        LinearLayout.LayoutParams rotateParams = new LinearLayout.LayoutParams(-2, rotateHeight);
        rotateParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentGroup.addView(rotateButton, rotateParams);
        LinearLayout rowContainer = new LinearLayout(activity);
        // Each pair holds the ratio key that is matched against fitMode, and the label shown on
        // the chip.
        List ratios = Lists.listOf(new B2.d_2[]{new B2.d_2("original", "原图"), new B2.d_2("free", "自由"),
                new B2.d_2("square", "1:1"), new B2.d_2("fourThree", "4:3"), new B2.d_2("sixteenNine", "16:9")});
        Iterator iterator = ratios.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int currentIndex = index;
            // guards against index overflow
            if (index < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            B2.d_2 pair = (B2.d_2) item;
            String ratioKey = (String) pair.a;
            String ratioDisplayName = (String) pair.b;
            TextView ratioText = ViewFactory.createTextView$default(this.styles, ratioDisplayName, 12.0f, -1, false, true, null, 40);
            ratioText.setGravity(Gravity.CENTER);
            ratioText.setContentDescription("裁剪比例 " + ratioDisplayName);
            // The chip's click handler, built with code 9, carries that chip's ratio key.
            ratioText.setOnClickListener(new ClickHandler(this, 9, ratioKey));
            // Keeping each key with its view lets refreshRatioSelection and setProcessing reach
            // every chip without searching the row.
            this.ratioItems.add(new B2.d_2(ratioKey, ratioText));
            int itemHeight = this.styles.dpToPx(38);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
            // Only chips after the first get an 8dp left gap, so the five equal-weight chips share
            // the row width minus four gaps.
            if (index > 0) {
                params.leftMargin = this.styles.dpToPx(8);
            }
            rowContainer.addView(ratioText, params);
            index = currentIndex + 1;
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = this.styles.dpToPx(8);
        // The ratio row sits below the rotate button with an 8dp top margin.
        this.content.addView(rowContainer, rowParams);
        root.addView(content);
        this.cancelButton.setOnClickListener(new ButtonClickListener(this, 1));
        // The done frame's click handler is built with code 10 and the activity.
        this.doneContainer.setOnClickListener(new ClickHandler(this, 10, activity));
        CallbackWrapper insetsCallback = new CallbackWrapper(2, this);
        // reading the field makes sure its holder class is initialized
        Field cachedField = ReflectionCache.cachedField;
        // Hands root and the CallbackWrapper built with code 2 to Binder2.bind.
        Binder2.bind(root, insetsCallback);
        // Styles the chips once here, so the chip matching the fitter's starting fitMode already
        // shows as selected when the dialog opens.
        refreshRatioSelection();
        AppHelper.setupDialogWindow(this, root);
        // The dismiss listener is built with code 0 and this dialog.
        setOnDismissListener(new DismissListener(0, this));
    }

    public final void refreshOptions() {
        // Public entry point that only restyles the ratio chips.
        refreshRatioSelection();
    }

    /**
     * Walks every stored chip and derives its selected state from frameSize.fitMode and the chip's
     * key. A selected chip gets near-black text, bold monospace type and a white box; the others
     * get translucent white text, normal type and a faint box.
     */
    public final void refreshRatioSelection() {
        Iterator iterator = this.ratioItems.iterator();
        while (iterator.hasNext()) {
            B2.d_2 pair = (B2.d_2) iterator.next();
            String ratioKey = (String) pair.a;
            TextView ratioText = (TextView) pair.b;
            ratioText.setSelected(P2.i_2.b(this.frameSize.fitMode, ratioKey));
            ratioText.setTextColor(ratioText.isSelected() ? Color.rgb(17, 17, 20) : Color.argb(173, 255, 255, 255));
            // Typeface style 1 is BOLD and 0 is NORMAL.
            ratioText.setTypeface(Typeface.create("monospace", ratioText.isSelected() ? 1 : 0));
            int backgroundColor = ratioText.isSelected() ? -1 : Color.argb(20, 255, 255, 255);
            ratioText.setBackground(ViewFactory.createBoxDrawable$default(this.styles, backgroundColor, 10, null, 12));
        }
    }

    /**
     * With true, it disables cancel, done, rotate, the crop view and every chip, and shows the
     * spinner in place of the done label; false reverses each of these.
     */
    public final void setProcessing(boolean isProcessing) {
        this.processing = isProcessing;
        boolean enabled = !isProcessing;
        this.cancelButton.setEnabled(enabled);
        this.doneContainer.setEnabled(enabled);
        LinearLayout rotateBtn = this.rotateButton;
        if (rotateBtn == null) {
            P2.i_2.j("rotate");
            throw null;
        }
        rotateBtn.setEnabled(enabled);
        this.cropView.setEnabled(enabled);
        Iterator iterator = this.ratioItems.iterator();
        while (iterator.hasNext()) {
            B2.d_2 pair = (B2.d_2) iterator.next();
            TextView ratioText = (TextView) pair.b;
            ratioText.setEnabled(enabled);
        }
        int progressVisibility = isProcessing ? View.VISIBLE : View.GONE;
        this.progress.setVisibility(progressVisibility);
        int doneVisibility = isProcessing ? View.GONE : View.VISIBLE;
        this.doneText.setVisibility(doneVisibility);
    }

    @Override
    public final void onBackPressed() {
        // Back presses are dropped while processing is true; otherwise the dialog dismisses as
        // usual.
        if (!this.processing) {
            dismiss();
        }
    }

    @Override
    public final void show() {
        super.show();
        // Once shown, the window is stretched to MATCH_PARENT (-1) in both directions; a null
        // window is skipped.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
        }
    }

    // lets a checked exception pass without being declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(e), so the compiler
        // treats that branch as ending there.
        throw (T) thrown;
    }
}
