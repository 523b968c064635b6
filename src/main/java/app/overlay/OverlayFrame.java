/*
 * Hosts a FrameLayout whose mode is fixed per constructor and selects which owner-specific
 * behavior its touch and size hooks run. Mode 0 closes an OverlayController's menu on outside
 * touches, and mode 1 sizes a PreviewDialog's image to the frame. Mode 2 lets a BottomSheetDialog
 * swallow touches while it dismisses, and mode 3 builds a quick-create popup in its constructor.
 * The static row builders reuse the frame's owner as their ViewFactory, so they only work on a
 * mode 3 frame.
 */
package app.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.bridera.session.CarConnectionService;

import app.glance.support.WidgetUtils;
import app.collect.TaggedLambda;
import app.drawer.AddItemClickListener;
import app.drawer.BadgeView;
import app.drawer.InsetsListener;
import app.timetable.EntryRoute;
import app.picker.PickerUtils;
import app.theme.ThemeTokens;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.ViewFactory;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.PreviewDialog;
import app.imagecrop.SvgIconView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One frame class whose behavior depends on mode, and each mode expects a different owner type.
 * Mode 0 needs an OverlayController, mode 1 a PreviewDialog, mode 2 a BottomSheetDialog, and mode
 * 3 a ViewFactory. A mismatched pair fails with a ClassCastException on the first event that mode
 * handles.
 */
public final class OverlayFrame extends FrameLayout {
    /**
     * Chosen once at construction; each overridden hook switches on it.
     */
    public final int mode;
    /**
     * Owner whose type depends on mode; the mode 3 constructor creates a ViewFactory here rather
     * than receiving one.
     */
    public final Object owner;

    /**
     * The caller supplies the mode, so the Dialog passed in must match it, for example a
     * PreviewDialog for mode 1 or a BottomSheetDialog for mode 2; the Activity only serves as the
     * view context.
     */
    public OverlayFrame(Activity activity, Dialog dialog, int mode) {
        super(activity);
        this.mode = mode;
        this.owner = dialog;
    }

    /**
     * The service is the view context and the controller becomes the owner, fixing mode 0.
     */
    public OverlayFrame(OverlayController overlayController, CarConnectionService carConnectionService) {
        super(carConnectionService);
        this.mode = 0;
        this.owner = overlayController;
    }

    /**
     * Builds the whole quick-create popup at once: a full-screen scrim, a panel anchored
     * top-right, a pointer above it, four tiles in a 2x2 grid and two navigation rows. Tiles and
     * rows navigate through navigator; tapping the scrim runs closeTask.
     */
    public OverlayFrame(MainActivity mainActivity, ThemeTokens themeTokens, JSONObject profile, JSONObject activeCheckin, String origin, TaggedLambda navigator, DispatchTask closeTask) {
        super(mainActivity);
        this.mode = 3;
        P2.i_2.f("theme", themeTokens);
        ViewFactory dimenHelper = new ViewFactory(mainActivity);
        this.owner = dimenHelper;
        // The frame sits at 20dp elevation, the panel at 16dp and the pointer one unit above the
        // panel.
        setElevation(dimenHelper.dpToPx(20));
        View view = new View(mainActivity);
        // In dark mode the scrim is black with alpha equal to g2.d_2.r(0.26, 0, 1) times 255;
        // otherwise it is the parsed hex color at alpha 0.14 via WidgetUtils.
        view.setBackgroundColor(themeTokens.darkMode ? Color.argb((int) (g2.d_2.r(0.26d, 0.0d, 1.0d) * 255), Color.red(-16777216), Color.green(-16777216), Color.blue(-16777216)) : WidgetUtils.withAlpha(0.14d, WidgetUtils.parseHexColor("#172023")));
        view.setContentDescription("关闭快速创建");
        // Tapping anywhere on the scrim goes through ClickRouter kind 6, which calls
        // closeTask.c().
        view.setOnClickListener(new ClickRouter(6, closeTask));
        addView(view, new FrameLayout.LayoutParams(-1, -1));
        // Panel width in dp is the smaller of 308 and the screen width minus 20: a 360dp screen
        // gives 308dp, and a 320dp screen gives 300dp.
        int panelWidth = dimenHelper.dpToPx(Math.min(308.0d, getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density - 20.0d));
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        frameLayout.setBackground(ViewFactory.createBoxDrawable(dimenHelper, themeTokens.parchmentSoft, 18, themeTokens.hairline, 8));
        frameLayout.setElevation(dimenHelper.dpToPx(16));
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);
        // Gravity 8388661 is top|end, so the margins below place the panel 10dp from the right and
        // 62dp from the top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(panelWidth, -2, 8388661);
        layoutParams.rightMargin = dimenHelper.dpToPx(10);
        layoutParams.topMargin = dimenHelper.dpToPx(62);
        addView(frameLayout, layoutParams);
        BadgeView badgeView = new BadgeView(mainActivity, themeTokens);
        // Value 2 marks the pointer as not important for accessibility, so screen readers skip it.
        badgeView.setImportantForAccessibility(2);
        badgeView.setElevation(frameLayout.getElevation() + 1.0f);
        // Pointer above the panel: a square rotated by 45 degrees, hence the sqrt(2) factors.
        int arrowWidth = dimenHelper.dpToPx(12 * Math.sqrt(2.0d));
        int arrowHeight = dimenHelper.dpToPx(Math.sqrt(2.0d) * 6);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(arrowWidth, arrowHeight, 8388661);
        // With arrowWidth about 17dp, the right margin is about 25.5dp, putting the pointer's
        // center 34dp from the right edge. The top margin makes the pointer end exactly where the
        // panel begins at 62dp.
        arrowParams.rightMargin = dimenHelper.dpToPx(34) - (arrowWidth / 2);
        arrowParams.topMargin = dimenHelper.dpToPx(62) - arrowHeight;
        addView(badgeView, arrowParams);
        // The listener receives both LayoutParams objects, the arrow height and both views, and is
        // passed with this frame to E.u_2.u after the margins above are set.
        InsetsListener insetsListener = new InsetsListener(layoutParams, this, frameLayout, arrowParams, arrowHeight, badgeView);
        Field field = E.D_2.a;
        E.u_2.u(this, insetsListener);
        LinearLayout content = new LinearLayout(mainActivity);
        content.setOrientation(1);
        content.setPadding(dimenHelper.dpToPx(10), dimenHelper.dpToPx(10), dimenHelper.dpToPx(10), dimenHelper.dpToPx(10));
        frameLayout.addView(content, new FrameLayout.LayoutParams(-1, -2));
        TextView title = ViewFactory.createTextView(dimenHelper, "快速创建", 11.0f, themeTokens.inkMute, false, false, 600, 24);
        // Letter spacing is measured in ems: 1/11 em on 11sp text is 1sp.
        title.setLetterSpacing(0.09090909f);
        title.setPadding(dimenHelper.dpToPx(6), dimenHelper.dpToPx(2), dimenHelper.dpToPx(6), dimenHelper.dpToPx(8));
        content.addView(title);
        // The four lists are parallel and must keep the same length and order, because one index
        // picks a tile's label, kind, icon and tint.
        List labels = C2.n_2.K(new String[]{"待办", "笔记", "纪念日", "倒计时"});
        List kinds = C2.n_2.K(new String[]{"todo", "note", "anniversary", "countdown"});
        List icons = C2.n_2.K(new String[]{"list-checks", "notebook-pen", "calendar-heart", "hourglass"});
        List tints = C2.n_2.K(new Integer[]{themeTokens.accent, themeTokens.gold, themeTokens.vermillion, themeTokens.sage});
        // Two rows of two quick-create tiles.
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(mainActivity);
            for (int column = 0; column < 2; column++) {
                // index runs 0..3 in row-major order, so row 1, column 0 is index 2, the third
                // entry of each list.
                int index = row * 2 + column;
                LinearLayout item = new LinearLayout(mainActivity);
                item.setGravity(16);
                item.setMinimumHeight(dimenHelper.dpToPx(52));
                item.setPadding(dimenHelper.dpToPx(8), dimenHelper.dpToPx(6), dimenHelper.dpToPx(8), dimenHelper.dpToPx(6));
                item.setBackground(ViewFactory.createBoxDrawable(dimenHelper, 0, 12, null, 12));
                item.setContentDescription("新建" + labels.get(index));
                // The listener gets the whole kinds list plus the index rather than a single kind.
                item.setOnClickListener(new AddItemClickListener(navigator, kinds, index, origin));
                item.setFocusable(true);
                item.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                // Each tile gets its own holder starting at 1.0, passed with 0.72 to
                // PressAlphaTouchListener, so tiles share no press state.
                P2.o_2 touchScale = new P2.o_2();
                touchScale.a = 1.0f;
                item.setOnTouchListener(new PressAlphaTouchListener(touchScale, 0.72f));
                item.addView(createIconBadge(mainActivity, this, (String) icons.get(index), ((Number) tints.get(index)).intValue()), new LinearLayout.LayoutParams(dimenHelper.dpToPx(34), dimenHelper.dpToPx(34)));
                TextView label = ViewFactory.createTextView(dimenHelper, (String) labels.get(index), 14.0f, themeTokens.ink, false, false, 600, 24);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
                labelParams.leftMargin = dimenHelper.dpToPx(9);
                item.addView(label, labelParams);
                // Zero width with weight 1 splits each row into two equal columns; only the second
                // column gets a 6dp gap.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                if (column == 1) {
                    itemParams.leftMargin = dimenHelper.dpToPx(6);
                }
                rowLayout.addView(item, itemParams);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // Only the second row gets a top margin, giving a 6dp gap between rows and none above
            // the first.
            if (row == 1) {
                rowParams.topMargin = dimenHelper.dpToPx(6);
            }
            content.addView(rowLayout, rowParams);
        }
        // Logged in means the profile carries a non-empty token; this choice drives the voice
        // row's subtitle and route below.
        boolean loggedIn = profile.optString("token").length() > 0;
        // The check-in row's title depends on whether an active check-in was passed, and its
        // subtitle uses that check-in's title when there is one, otherwise a fixed hint.
        String checkinTitle = activeCheckin != null ? "查看进行中的打卡" : "开始打卡";
        String checkinSubtitle;
        if (activeCheckin == null || (checkinSubtitle = activeCheckin.optString("title")) == null) {
            checkinSubtitle = "记录学习、运动或专注";
        }
        // The check-in row always opens the Checkin screen and sits 7dp below the tiles; the voice
        // row below gets no extra margin.
        addSettingsRow(mainActivity, this, themeTokens, content, navigator, checkinTitle, checkinSubtitle, "timer", themeTokens.sage, new EntryRoute("Checkin"), 7);
        // There are three subtitles: logged out, logged in with a positive vip value, and logged
        // in without one (a missing vip counts as 0).
        String voiceSubtitle = !loggedIn ? "登录后说一句，生成可编辑草稿" : (profile.optInt("vip", 0) > 0 ? "说一句，自动整理为可编辑草稿" : "会员功能 · 自动整理为可编辑草稿");
        int accent = themeTokens.accent;
        EntryRoute voiceRoute;
        if (!loggedIn) {
            // Send the user to login first, then on to voice capture.
            JSONObject put;
            // JSONObject.put declares JSONException. It is rethrown unchecked through sneakyThrow,
            // and the throw keyword tells the compiler that put is assigned after the try.
            try {
                put = new JSONObject().put("redirect", new JSONObject().put("screen", "VoiceCapture"));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            P2.i_2.e("put(...)", put);
            // The route carries the payload {"redirect":{"screen":"VoiceCapture"}} with Login as
            // its screen.
            voiceRoute = new EntryRoute(put, "Login");
        } else {
            voiceRoute = new EntryRoute("VoiceCapture");
        }
        addSettingsRow(mainActivity, this, themeTokens, content, navigator, "语音创建", voiceSubtitle, "mic", accent, voiceRoute, 0);
    }

    /**
     * The frame must be mode 3, because its owner is cast to ViewFactory. The background is the
     * tint at 0.14 alpha behind a 19dp icon.
     */
    public static final FrameLayout createIconBadge(MainActivity mainActivity, OverlayFrame overlayFrame, String icon, int color) {
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        ViewFactory dimenHelper = (ViewFactory) overlayFrame.owner;
        frameLayout.setBackground(ViewFactory.createBoxDrawable(dimenHelper, Color.argb((int) (g2.d_2.r(0.14d, 0.0d, 1.0d) * 255), Color.red(color), Color.green(color), Color.blue(color)), 10, null, 12));
        // The icon uses the tint at full strength over the badge's 0.14-alpha background.
        SvgIconView svgIconView = new SvgIconView(mainActivity, icon, color, 0.0f, null, 24);
        frameLayout.addView(svgIconView, new FrameLayout.LayoutParams(dimenHelper.dpToPx(19), dimenHelper.dpToPx(19), 17));
        return frameLayout;
    }

    /**
     * Appends one navigation row to parent: a divider above a tappable row holding an icon badge,
     * a title, a one-line subtitle and a chevron. overlayFrame must be mode 3, because its owner
     * is cast to ViewFactory; topMargin is given in dp.
     */
    public static final void addSettingsRow(MainActivity mainActivity, OverlayFrame overlayFrame, ThemeTokens themeTokens, LinearLayout parent, TaggedLambda navigator, String title, String subtitle, String icon, int color, EntryRoute entryRoute, int topMargin) {
        LinearLayout container = new LinearLayout(mainActivity);
        container.setOrientation(1);
        View divider = new View(mainActivity);
        divider.setBackgroundColor(themeTokens.hairline);
        // Height 1 here is in pixels, not dp, so the divider stays one pixel thick on every
        // density.
        container.addView(divider, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout row = new LinearLayout(mainActivity);
        row.setGravity(16);
        ViewFactory dimenHelper = (ViewFactory) overlayFrame.owner;
        row.setMinimumHeight(dimenHelper.dpToPx(54));
        row.setPadding(dimenHelper.dpToPx(8), dimenHelper.dpToPx(7), dimenHelper.dpToPx(8), dimenHelper.dpToPx(7));
        row.setContentDescription(title);
        // Clicks go to ClickHandler kind 17 with the navigator and this row's route.
        row.setOnClickListener(new ClickHandler(navigator, 17, entryRoute));
        row.setFocusable(true);
        row.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        P2.o_2 touchScale = new P2.o_2();
        touchScale.a = 1.0f;
        row.setOnTouchListener(new PressAlphaTouchListener(touchScale, 0.72f));
        row.addView(createIconBadge(mainActivity, overlayFrame, icon, color), new LinearLayout.LayoutParams(dimenHelper.dpToPx(34), dimenHelper.dpToPx(34)));
        LinearLayout texts = new LinearLayout(mainActivity);
        texts.setOrientation(1);
        texts.addView(ViewFactory.createTextView(dimenHelper, title, 14.0f, themeTokens.ink, false, false, 600, 24));
        TextView subtitleView = ViewFactory.createTextView(dimenHelper, subtitle, 10.0f, themeTokens.inkMute, false, false, null, 56);
        // A long subtitle, such as a check-in title, is cut to one line with an ellipsis at the
        // end.
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.topMargin = dimenHelper.dpToPx(2);
        texts.addView(subtitleView, subtitleParams);
        // The text column takes all the width left between the 34dp badge and the 18dp chevron.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        textsParams.leftMargin = dimenHelper.dpToPx(10);
        row.addView(texts, textsParams);
        SvgIconView chevron = new SvgIconView(mainActivity, "chevron-right", themeTokens.inkMute, 0.0f, null, 24);
        LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(dimenHelper.dpToPx(18), dimenHelper.dpToPx(18));
        chevronParams.leftMargin = dimenHelper.dpToPx(8);
        row.addView(chevron, chevronParams);
        container.addView(row);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        containerParams.topMargin = dimenHelper.dpToPx(topMargin);
        parent.addView(container, containerParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                P2.i_2.f("event", motionEvent);
                // Only ACTION_DOWN (0) is checked, so a gesture that starts inside the panel is
                // not closed by later moves outside it.
                if (motionEvent.getActionMasked() == 0) {
                    OverlayController overlayController = (OverlayController) this.owner;
                    View panel = overlayController.panel;
                    if (panel != null) {
                        float x = motionEvent.getX();
                        float left = panel.getLeft();
                        // Bounds are half-open: a touch at exactly panel.getRight() or getBottom()
                        // counts as outside.
                        boolean insidePanel = x >= left && motionEvent.getX() < panel.getRight() && motionEvent.getY() >= panel.getTop()
                                && motionEvent.getY() < panel.getBottom();
                        // The bottom strip is the last 28dp of the frame's height; at density 3
                        // that is 84px, so in a 2000px frame any y from 1916 counts as in the
                        // strip.
                        boolean inBottomStrip = motionEvent.getY() >= getHeight() - PickerUtils.dpToPixelsInt(overlayController.service, 28);
                        // A touch outside the panel and above the bottom strip closes the menu.
                        if (!insidePanel && !inBottomStrip) {
                            overlayController.removeMenu();
                        }
                    }
                }
                // The event is still dispatched after removeMenu, so children receive it as well.
                return super.dispatchTouchEvent(motionEvent);
            default:
                return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (this.mode) {
            case 2:
                P2.i_2.f("event", motionEvent);
                // While the sheet is dismissing this returns true, taking every touch away from
                // the children, and onTouchEvent then consumes those touches too.
                return ((BottomSheetDialog) this.owner).isDismissing || super.onInterceptTouchEvent(motionEvent);
            default:
                return super.onInterceptTouchEvent(motionEvent);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        switch (this.mode) {
            case 1:
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                PreviewDialog previewDialog = (PreviewDialog) this.owner;
                // The image fills the width and 86% of the new height, centered; a 1000px tall
                // frame gives an 860px image.
                previewDialog.image.setLayoutParams(new FrameLayout.LayoutParams(-1, kotlin.math.MathKt.roundToInt(height * 0.86d), 17));
                return;
            default:
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (this.mode) {
            case 2:
                P2.i_2.f("event", motionEvent);
                return ((BottomSheetDialog) this.owner).isDismissing || super.onTouchEvent(motionEvent);
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the original exception unchanged; the RuntimeException return
        // type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
