/*
 * Builds a sign-in or account-creation screen as one FrameLayout, with the layout chosen by
 * draft.registering. Registration shows a back button, a header and a notice box, while sign-in
 * shows a fixed title bar, a logo and two mode tabs. The constructor builds this fixed frame once,
 * then renderForm fills formLayout for the current draft.mode and refreshState syncs enabled
 * flags, labels and spinners. Field edits flow back into the shared PhoneForm through callbacks,
 * and switchMode, setBusy, countdown and codeSending drive later redraws. The submit and send-code
 * buttons are created once and reused, so they are detached from any old LinearLayout parent
 * before being placed again.
 */
package app.login;

import app.dispatch.Api26WindowController;
import app.dispatch.Api30WindowController;
import app.dispatch.InsetsControllerLegacy;
import cn.elrotro.tie.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.audio.ValueFactory;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.bridera.ActionClickListener;
import app.format.MessageFormatter;
import app.function.Callback;
import app.function.Clock;
import app.insets.InsetsCallback;
import app.main.ThunkSupplier;
import app.overlay.ClickHandler;
import app.overlay.DispatchTask;
import app.picker.PickerUtils;
import app.remote.frame.ActionHandler;
import app.text.StringSplitter;
import app.timetable.PhoneForm;
import app.theme.ThemeTokens;
import app.core.Pair2;
import app.util.DateHolder;
import app.util.Intrinsics;
import app.util.TouchState;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AuthView extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    public final ThemeTokens theme;
    /**
     * Shared form state: renderForm reads its mode, registering flag and field values, and the
     * field callbacks write edits back into it.
     */
    public final PhoneForm draft;
    public final Clock listener;
    public final Clock handler;
    public final DispatchTask onSubmit;
    public final DispatchTask onSwitch;
    public final Clock onForgotPassword;
    public final ViewFactory formFactory;
    public final LinearLayout formLayout;
    public final LinearLayout footerRow;
    public final FrameLayout submitButton;
    public final ProgressBar submitProgress;
    public final FrameLayout sendCodeButton;
    public final ProgressBar sendCodeProgress;
    /**
     * Maps each mode key ("account", then "mobile") to its tab TextView in insertion order. It
     * stays empty on the registration layout, so the tab loops in renderForm and refreshState do
     * nothing there.
     */
    public final LinkedHashMap loginTabs;
    /**
     * Holds strengthBar and strengthLabel. renderForm re-inserts it between the password and
     * confirm fields, and updatePasswordStrength hides it while the password is empty.
     */
    public final LinearLayout strengthRow;
    public final ProgressBarView strengthBar;
    public final TextView strengthLabel;
    public Callback onModeChanged;
    public Clock onWechat;
    public Clock onHelp;
    /**
     * Seconds shown on the send-code button. Any value above zero disables the button and replaces
     * its text, e.g. 42 shows "42s".
     */
    public int countdown;
    /**
     * While true, refreshState disables the send-code button and swaps its label for
     * sendCodeProgress.
     */
    public boolean codeSending;
    /**
     * While set, switchMode is ignored and the tabs and submit button are disabled. Change it
     * through setBusy so the views are refreshed.
     */
    public boolean busy;

    public AuthView(Activity activity, ThemeTokens theme, PhoneForm draft, Clock formHost, Clock handler, DispatchTask onSubmit, DispatchTask dispatchTask, Clock options)
    {
        super((Context) activity);
        // The muted theme color is the box background for both the registration notice and the
        // sign-in tab strip.
        int userLabelColor = theme.muted;
        this.theme = theme;
        this.draft = draft;
        this.listener = formHost;
        this.handler = handler;
        this.onSubmit = onSubmit;
        this.onSwitch = dispatchTask;
        this.onForgotPassword = options;
        // formFactory must be assigned before createActionButton runs below, because that method
        // reads this.formFactory for dp sizes and drawables.
        ViewFactory host = new ViewFactory((Context) activity);
        this.formFactory = host;

        ScrollView scrollView = new ScrollView((Context) activity);
        this.formLayout = new LinearLayout((Context) activity);
        this.footerRow = new LinearLayout((Context) activity);
        // The label starts empty. refreshState later sets its text by finding the view tagged
        // "action-label" inside this button.
        this.submitButton = createActionButton("", theme.primary, 15.0f, 52);

        ProgressBar progressBar = new ProgressBar((Context) this.getContext());
        progressBar.setIndeterminate(true);
        // A tint list of -1 (all ARGB bits set) makes the spinner white, matching the white button
        // label.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf((int) -1));
        this.submitProgress = progressBar;

        // Passing a height of 36 selects the smaller corner radius and label padding in
        // createActionButton.
        FrameLayout frameLayout = this.createActionButton("发送验证码", theme.accent, 12.0f, 36);
        frameLayout.setMinimumWidth(host.dp(92));
        frameLayout.setPadding(host.dp(10), 0, host.dp(10), 0);
        this.sendCodeButton = frameLayout;

        ProgressBar progressBar2 = new ProgressBar((Context) this.getContext());
        progressBar2.setIndeterminate(true);
        progressBar2.setIndeterminateTintList(ColorStateList.valueOf((int) -1));
        this.sendCodeProgress = progressBar2;

        this.loginTabs = new LinkedHashMap();
        this.strengthRow = new LinearLayout((Context) activity);
        this.strengthBar = new ProgressBarView(this, activity);

        TextView textView = ViewFactory.createTextView(host, "", 11.0f, theme.textSecondary, false, false, 600, 24);
        // Gravity 5 is Gravity.RIGHT, so the strength text is right-aligned in its fixed 70dp
        // slot.
        textView.setGravity(5);
        this.strengthLabel = textView;

        this.setBackgroundColor((int) theme.background);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setClipToPadding(false);
        int topPadding = host.dp(24);
        // Sides and bottom get 24dp of padding. The top gets 22dp when registering and 16dp
        // otherwise.
        scrollView.setPadding(topPadding, host.dp(draft.registering ? 22 : 16), host.dp(24), host.dp(24));
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(-1, -1);
        // On sign-in the scroll area starts 56dp down, under the 56dp title bar added to this view
        // later. Registration has no title bar and so no offset.
        if (!draft.registering) {
            scrollParams.topMargin = host.dp(56);
        }
        this.addView((View) scrollView, (ViewGroup.LayoutParams) scrollParams);

        FrameLayout scrollContent = new FrameLayout((Context) activity);
        scrollView.addView((View) scrollContent, new FrameLayout.LayoutParams(-1, -2));

        MaxSizeLayout column = new MaxSizeLayout(activity, this, 0);
        column.setOrientation(1);
        // Gravity 49 is TOP | CENTER_HORIZONTAL, so the column is centred horizontally at the top
        // of the scroll content.
        scrollContent.addView((View) column, new FrameLayout.LayoutParams(-1, -2, 49));

        // One back button serves both layouts. It goes into the column when registering and into
        // the title bar otherwise.
        FrameLayout backButton = new FrameLayout((Context) activity);
        backButton.setContentDescription((CharSequence) "\u8fd4\u56de\u4e0a\u4e00\u9875");
        backButton.setFocusable(true);
        backButton.setOnClickListener((View.OnClickListener) new app.login.ClickHandler(this, 0));
        backButton.addView((View) new SvgIconView((Context) activity, "arrow-left", theme.textPrimary, 0.0f, null, 24),
            (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(host.dp(22), host.dp(22), 17));
        backButton.setFocusable(true);
        backButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        touchState.value = 1.0f;
        backButton.setOnTouchListener(new PressAlphaTouchListener(touchState, 1.0f));

        if (draft.registering) {
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(host.dp(40), host.dp(40));
            // The negative left margin shifts the 40dp touch target 9dp left, so the 22dp icon
            // sits nearer the column's edge.
            backParams.leftMargin = -host.dp(9);
            backParams.bottomMargin = host.dp(10);
            column.addView((View) backButton, (ViewGroup.LayoutParams) backParams);

            LinearLayout headerRow = new LinearLayout(this.getContext());
            headerRow.setGravity(16);
            headerRow.addView((View) this.createLogo(58, 15));

            LinearLayout headerText = new LinearLayout(this.getContext());
            headerText.setOrientation(1);
            headerText.addView((View) ViewFactory.createTextView(host, "创建账号", 25.0f, theme.textPrimary, true, false, null, 48));
            TextView subtitle = ViewFactory.createTextView(host, "设置固定账号和密码，登录你的结绳记", 12.0f, theme.textSecondary, false, false, null, 56);
            subtitle.setLineSpacing((float) host.dp(3), 1.0f);
            LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
            subtitleParams.topMargin = host.dp(5);
            headerText.addView((View) subtitle, (ViewGroup.LayoutParams) subtitleParams);

            LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            headerTextParams.leftMargin = host.dp(14);
            headerRow.addView((View) headerText, (ViewGroup.LayoutParams) headerTextParams);

            LinearLayout.LayoutParams headerRowParams = new LinearLayout.LayoutParams(-1, -2);
            headerRowParams.bottomMargin = host.dp(24);
            column.addView((View) headerRow, (ViewGroup.LayoutParams) headerRowParams);

            LinearLayout notice = new LinearLayout(this.getContext());
            notice.setGravity(16);
            notice.setMinimumHeight(host.dp(64));
            notice.setPadding(host.dp(14), host.dp(11), host.dp(14), host.dp(11));
            notice.setBackground(ViewFactory.createBoxDrawable(host, userLabelColor, 10, null, 12));

            LinearLayout noticeText = new LinearLayout(this.getContext());
            noticeText.setOrientation(1);
            noticeText.setPadding(0, 0, host.dp(10), 0);
            noticeText.addView((View) ViewFactory.createTextView(host, "想更快开始？", 13.0f, theme.textPrimary, true, false, null, 48));
            TextView noticeBody = ViewFactory.createTextView(host, "手机号验证码登录会自动创建账号，无需填写以下信息。", 11.0f, theme.textSecondary, false, false, null, 56);
            noticeBody.setLineSpacing((float) host.dp(3), 1.0f);
            LinearLayout.LayoutParams noticeBodyParams = new LinearLayout.LayoutParams(-1, -2);
            noticeBodyParams.topMargin = host.dp(3);
            noticeText.addView((View) noticeBody, (ViewGroup.LayoutParams) noticeBodyParams);
            notice.addView((View) noticeText, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, -2, 1.0f));
            // This link uses the same handler Clock as the footer switch link built later in the
            // constructor.
            notice.addView((View) createAccentLink(this, "去登录", 12.0f, handler));

            LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-1, -2);
            noticeParams.bottomMargin = host.dp(22);
            column.addView((View) notice, (ViewGroup.LayoutParams) noticeParams);
        } else {
            // The title bar is added to this FrameLayout, not to the scrolling column, so it stays
            // fixed while the form scrolls below the 56dp offset set earlier.
            FrameLayout titleBar = new FrameLayout((Context) activity);
            TextView titleText = ViewFactory.createTextView(host, "登录", 17.0f, theme.textPrimary, false, false, 600, 24);
            titleText.setTag("auth-page-title");
            titleText.setGravity(17);
            titleText.setPadding(host.dp(48), host.dp(8), host.dp(48), host.dp(8));
            titleBar.addView((View) titleText, (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(-1, -2, 17));
            FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(host.dp(44), host.dp(44), 19);
            backParams.leftMargin = host.dp(12);
            titleBar.addView((View) backButton, (ViewGroup.LayoutParams) backParams);
            this.addView((View) titleBar, (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(-1, host.dp(56)));

            LinearLayout logoColumn = new LinearLayout((Context) activity);
            logoColumn.setOrientation(1);
            logoColumn.setGravity(1);
            logoColumn.setPadding(0, host.dp(30), 0, host.dp(32));
            ImageView logo = this.createLogo(72, 20);
            logo.setContentDescription((CharSequence) "结绳记 Logo");
            logoColumn.addView((View) logo);
            TextView brandName = ViewFactory.createTextView(host, "结绳记", 15.0f, theme.textPrimary, true, false, null, 48);
            LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(-2, -2);
            brandParams.topMargin = host.dp(12);
            logoColumn.addView((View) brandName, (ViewGroup.LayoutParams) brandParams);
            column.addView((View) logoColumn, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));

            LinearLayout tabRow = new LinearLayout((Context) activity);
            tabRow.setGravity(16);
            tabRow.setMinimumHeight(host.dp(48));
            tabRow.setPadding(host.dp(3), host.dp(3), host.dp(3), host.dp(3));
            tabRow.setBackground(ViewFactory.createBoxDrawable(host, userLabelColor, 10, null, 12));

            // Builds one tab per mode, account first. Each click listener carries its mode key,
            // and each tab is stored in loginTabs so renderForm can style the active one.
            for (Pair2 tabInfo : (List<Pair2>) Lists.of(new Pair2[]{
                new Pair2("account", "用户名密码登录"),
                new Pair2("mobile", "手机号登录")
            })) {
                String mode = (String) tabInfo.first;
                String label = (String) tabInfo.second;
                TextView tab = ViewFactory.createTextView(this.formFactory, label, 13.0f, theme.textTertiary, false, false, null, 56);
                // When the font scale exceeds 1.2, a label of exactly four characters is split
                // into two lines of two. Any other label keeps its text, and the content
                // description always keeps the unsplit label.
                tab.setText(tab.getResources().getConfiguration().fontScale > 1.2f && label.length() == 4 ? MessageFormatter.concat(StringSplitter.take(2, label), "\n", StringSplitter.drop(2, label)) : label);
                tab.setContentDescription((CharSequence) label);
                tab.setGravity(17);
                tab.setMinimumHeight(host.dp(40));
                tab.setPadding(host.dp(3), host.dp(8), host.dp(3), host.dp(8));
                tab.setFocusable(true);
                tab.setOnClickListener(new ClickHandler(this, 3, mode));
                tab.setFocusable(true);
                tab.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                TouchState tabTouch = new TouchState();
                tabTouch.value = 1.0f;
                tab.setOnTouchListener(new PressAlphaTouchListener(tabTouch, 1.0f));
                this.loginTabs.put(mode, tab);
                tabRow.addView((View) tab, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, -2, 1.0f));
            }
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-1, -2);
            tabParams.bottomMargin = host.dp(24);
            column.addView(tabRow, tabParams);
        }

        // Only this container is cleared and refilled by renderForm. Everything added to the
        // column after it stays fixed.
        this.formLayout.setOrientation(1);
        column.addView(this.formLayout, new LinearLayout.LayoutParams(-1, -2));
        // The spinner sits centred over the label and starts hidden (8 is GONE). refreshState
        // toggles between the two when busy changes.
        this.submitButton.addView((View) this.submitProgress, (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(host.dp(22), host.dp(22), 17));
        this.submitProgress.setVisibility(8);
        this.submitButton.setOnClickListener((View.OnClickListener) new app.login.ClickHandler(this, 1));
        this.footerRow.setGravity(17);
        // Only the registration footer gets 8dp of bottom padding.
        this.footerRow.setPadding(0, 0, 0, this.draft.registering ? host.dp(8) : 0);
        this.footerRow.addView((View) ViewFactory.createTextView(host, this.draft.registering ? "已有账号" : "还没有账号？", 13.0f, theme.textSecondary, false, false, null, 56));
        LinearLayout linearLayout18 = this.footerRow;
        TextView switchLink = createAccentLink(this, this.draft.registering ? "返回登录" : "创建账号", 13.0f, this.handler);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(-2, -2);
        switchParams.leftMargin = host.dp(6);
        linearLayout18.addView((View) switchLink, (ViewGroup.LayoutParams) switchParams);
        if (!this.draft.registering) {
            TextView forgotLink = this.createLink("忘记密码", 12.0f, options, theme.textSecondary, false);
            LinearLayout.LayoutParams forgotParams = new LinearLayout.LayoutParams(-2, -2);
            forgotParams.leftMargin = host.dp(16);
            this.footerRow.addView((View) forgotLink, (ViewGroup.LayoutParams) forgotParams);
        }
        // The wechatButton row exists only on sign-in. Its border color depends on theme.dark.
        if (!this.draft.registering) {
            LinearLayout wechatButton = new LinearLayout((Context) activity);
            wechatButton.setGravity(17);
            wechatButton.setMinimumHeight(host.dp(52));
            wechatButton.setFocusable(true);
            wechatButton.setBackground(ViewFactory.createBoxDrawable(host, theme.surface, 26, Color.parseColor((String) (theme.dark ? "#315440" : "#CDE5D7")), 8));
            wechatButton.setContentDescription((CharSequence) "微信免注册登录");
            wechatButton.setOnClickListener((View.OnClickListener) new app.login.ClickHandler(this, 2));
            wechatButton.setFocusable(true);
            wechatButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
            TouchState wechatTouch = new TouchState();
            wechatTouch.value = 1.0f;
            wechatButton.setOnTouchListener(new PressAlphaTouchListener(wechatTouch, 0.2f));

            ImageView wechatIcon = new ImageView((Context) activity);
            wechatIcon.setImageResource(R.drawable.ic_wechat);
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the icon is skipped and the row's content
            // description is read instead.
            wechatIcon.setImportantForAccessibility(2);
            wechatButton.addView((View) wechatIcon, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(host.dp(26), host.dp(26)));
            TextView wechatText = ViewFactory.createTextView(host, "微信免注册登录", 15.0f, theme.textPrimary, true, false, null, 48);
            LinearLayout.LayoutParams wechatTextParams = new LinearLayout.LayoutParams(-2, -2);
            wechatTextParams.leftMargin = host.dp(10);
            wechatButton.addView((View) wechatText, (ViewGroup.LayoutParams) wechatTextParams);
            LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(-1, -2);
            wechatParams.topMargin = host.dp(16);
            column.addView((View) wechatButton, (ViewGroup.LayoutParams) wechatParams);
        }
        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(-1, -2);
        submitParams.topMargin = host.dp(22);
        column.addView((View) this.submitButton, (ViewGroup.LayoutParams) submitParams);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, -2);
        footerParams.topMargin = host.dp(22);
        column.addView((View) this.footerRow, (ViewGroup.LayoutParams) footerParams);
        if (!this.draft.registering) {
            TextView helpLink = this.createLink("登录遇到问题？", 12.0f, new ThunkSupplier(10, this), theme.textSecondary, false);
            helpLink.setGravity(17);
            helpLink.setMinimumHeight(host.dp(44));
            LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(-1, -2);
            helpParams.topMargin = host.dp(32);
            column.addView((View) helpLink, (ViewGroup.LayoutParams) helpParams);
        }
        // The send-code spinner follows the same pattern as the submit spinner: centred, hidden,
        // and toggled by refreshState through codeSending.
        this.sendCodeButton.addView((View) this.sendCodeProgress, (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(host.dp(18), host.dp(18), 17));
        this.sendCodeProgress.setVisibility(8);
        this.sendCodeButton.setOnClickListener((View.OnClickListener) new app.login.ClickHandler(this, 3));
        // renderForm runs first so the fields and the inline send-code button exist for the
        // current mode. refreshState then applies the labels and enabled states.
        this.renderForm();
        this.refreshState();
    }

    public final PhoneForm getDraft() {
        return this.draft;
    }

    public final Clock getOnHelp() {
        return this.onHelp;
    }

    public final Callback getOnModeChanged() {
        return this.onModeChanged;
    }

    public final Clock getOnWechat() {
        return this.onWechat;
    }

    public final void setOnModeChanged(Callback callback) {
        this.onModeChanged = callback;
    }

    public final void setOnWechat(Clock action) {
        this.onWechat = action;
    }

    public final void setOnHelp(Clock action) {
        this.onHelp = action;
    }

    /**
     * Builds a rounded, focusable button with a centred white label tagged "action-label". n3 is
     * the minimum height in dp and also picks the style. 52 gives corner 10, 12dp label padding
     * and press alpha 0.88. 36 gives corner 8, 8dp padding and press alpha 0.2. Any other height
     * gets corner 10, 12dp padding and press alpha 0.2.
     */
    public final FrameLayout createActionButton(String str, int userLabelArgb, float f, int n3) {
        FrameLayout frameLayout = new FrameLayout(this.getContext());
        int bottomPadding = n3 == 52 ? 12 : 8;
        frameLayout.setBackground(ViewFactory.createBoxDrawable(this.formFactory, userLabelArgb, n3 == 36 ? 8 : 10, null, 12));
        frameLayout.setFocusable(true);
        frameLayout.setMinimumHeight(this.formFactory.dp(n3));
        float f2 = n3 == 52 ? 0.88f : 0.2f;
        frameLayout.setFocusable(true);
        frameLayout.setAccessibilityDelegate((View.AccessibilityDelegate) new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        touchState.value = 1.0f;
        frameLayout.setOnTouchListener((View.OnTouchListener) new PressAlphaTouchListener(touchState, f2));
        TextView label = ViewFactory.createTextView(this.formFactory, str, f, -1, true, false, null, 48);
        label.setGravity(17);
        label.setTag("action-label");
        label.setPadding(0, this.formFactory.dp(n3 == 36 ? 8 : 12), 0, this.formFactory.dp(n3 == 36 ? bottomPadding : 12));
        frameLayout.addView(label, (ViewGroup.LayoutParams) new FrameLayout.LayoutParams(-1, -2, 17));
        return frameLayout;
    }

    // Bits of n5 select defaults: 8 for the input type, 16 for the trailing view, 32 for the length limit
    public static FormField addField(AuthView authView, String str3, String str4, String str5, int n, TextView textView, Integer n3, Callback function12, int n5) {
        // Tracing renderForm's calls: flag 24 (8|16) forces type 524289 (text, no suggestions) and
        // drops the trailing view but keeps the limit. Flag 16 keeps the phone's numeric type 2
        // and limit 11. Flag 32 keeps the password type 129 and its toggle but drops the limit.
        // Flag 56 resets all three.
        if ((n5 & 8) != 0) {
            n = 524289;
        }
        if ((n5 & 16) != 0) {
            textView = null;
        }
        if ((n5 & 32) != 0) {
            n3 = null;
        }
        return authView.buildField(str3, str4, str5, n, textView, n3, function12);
    }

    /**
     * The link color follows theme.dark: accent on dark themes, primary otherwise.
     */
    public static TextView createAccentLink(AuthView authView, String string, float f, Clock action) {
        int color = authView.theme.dark ? authView.theme.accent : authView.theme.primary;
        return authView.createLink(string, f, action, color, true);
    }

    /**
     * Rebuilds formLayout from scratch for the current draft. Registration gets account, invite
     * code, password, strength row and confirm fields. Mobile sign-in gets a hint, a phone field
     * and a code field with the send-code button inline. Any other mode gets account and password.
     * Tab styling runs first so the highlighted tab matches draft.mode.
     */
    public final void renderForm() {
        this.formLayout.removeAllViews();
        for (Object item : this.loginTabs.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            // A tab is active when its key equals draft.mode. The active tab gets the accent or
            // primary color, a bold typeface (style 1), a surface box, 1dp elevation and the
            // selected state. The other tabs are reset to the tertiary color and no background.
            boolean active = Intrinsics.areEqual(this.draft.mode, key);
            TextView view2 = (TextView) entry.getValue();
            int textColor = !active ? this.theme.textTertiary : (this.theme.dark ? this.theme.accent : this.theme.primary);
            view2.setTextColor(textColor);
            view2.setTypeface(Typeface.create((String) "sans-serif", (int) (active ? 1 : 0)));
            view2.setBackground(active ? ViewFactory.createBoxDrawable(this.formFactory, this.theme.surface, 9, null, 12) : null);
            view2.setElevation(active ? (float) this.formFactory.dp(1) : 0.0f);
            view2.setSelected(active);
        }
        if (this.draft.registering) {
            addField(this, "账号", "字母开头，3-16 位", this.draft.account, 0, null, 16, new FieldSetter(this, 1), 24);
            // The holder exists before the field so the TextHandler callback can reach the field
            // once addField's result is stored in holder.value.
            DateHolder holder = new DateHolder();
            holder.value = addField(this, "邀请码（选填）", "好友的邀请码", this.draft.inviteCode, 0, null, 14, new TextHandler(this, holder, 1), 24);
            addPasswordField("密码", "6-32 位密码", false);
            LinearLayout linearLayout22 = this.strengthRow;
            // A view with a parent cannot be added elsewhere, so strengthRow is detached from any
            // LinearLayout parent first. formLayout.removeAllViews above already clears it when
            // formLayout was that parent.
            ViewParent viewParent = linearLayout22.getParent();
            ViewGroup viewGroup = viewParent instanceof LinearLayout ? (LinearLayout)viewParent : null;
            if (viewGroup != null) {
                viewGroup.removeView((View) linearLayout22);
            }
            linearLayout22.removeAllViews();
            linearLayout22.setGravity(16);
            linearLayout22.addView((View) this.strengthBar, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, this.formFactory.dp(4), 1.0f));
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(this.formFactory.dp(70), -2);
            labelParams.leftMargin = this.formFactory.dp(10);
            linearLayout22.addView((View) this.strengthLabel, (ViewGroup.LayoutParams) labelParams);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // The negative top margin pulls the row 8dp up into the password field's 15dp bottom
            // margin, so it reads as part of that field.
            rowParams.topMargin = -this.formFactory.dp(8);
            rowParams.bottomMargin = this.formFactory.dp(15);
            this.formLayout.addView((View) linearLayout22, (ViewGroup.LayoutParams) rowParams);
            // Runs right after placement so the row's visibility and bar reflect any password
            // already in the draft.
            this.updatePasswordStrength();
            addPasswordField("确认密码", "再次输入密码", true);
            return;
        }
        if (Intrinsics.areEqual(this.draft.mode, "mobile")) {
            TextView textView3 = ViewFactory.createTextView(this.formFactory, "未注册手机号验证成功后将自动注册", 12.0f, this.theme.textSecondary, false, false, null, 56);
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
            hintParams.bottomMargin = this.formFactory.dp(18);
            this.formLayout.addView((View) textView3, (ViewGroup.LayoutParams) hintParams);
            DateHolder holder2 = new DateHolder();
            holder2.value = addField(this, "手机号", "请输入 11 位手机号", this.draft.phone, 2, null, 11, new TextHandler(this, holder2, 2), 16);
            // sendCodeButton outlives re-renders and can still sit inside the previous code
            // field's row. It is removed from that LinearLayout parent before becoming the
            // trailing view of the new field; otherwise adding it would throw.
            View view5 = this.sendCodeButton;
            ViewParent viewParent2 = view5.getParent();
            ViewGroup viewGroup2 = viewParent2 instanceof LinearLayout ? (LinearLayout)viewParent2 : null;
            if (viewGroup2 != null) {
                viewGroup2.removeView(view5);
            }
            LinearLayout.LayoutParams sendBtnParams = new LinearLayout.LayoutParams(-2, -2);
            sendBtnParams.leftMargin = this.formFactory.dp(8);
            view5.setLayoutParams((ViewGroup.LayoutParams) sendBtnParams);
            DateHolder holder3 = new DateHolder();
            // Calls buildField directly, so numeric type 2, the button and the 6-character limit
            // are used as given. The editor then gets IME option 6 (IME_ACTION_DONE) and an
            // EditorActionHandler for the keyboard's done key.
            holder3.value = buildField("短信验证码", "6 位验证码", this.draft.smsCode, 2, view5, 6, new TextHandler(this, holder3, 0));
            ((FormField)holder3.value).getEditor().setImeOptions(6);
            ((FormField)holder3.value).getEditor().setOnEditorActionListener(new EditorActionHandler(this, 0));
            return;
        }
        // Flag 56 resets type, trailing view and limit, so the account field uses type 524289 with
        // no length filter.
        addField(this, "账号", "请输入账号", this.draft.account, 0, null, null, new FieldSetter(this, 0), 56);
        addPasswordField("密码", "请输入密码", false);
    }

    /**
     * Creates a FormField, sets an autofill hint on API 26 and above (where setAutofillHints
     * exists), applies an optional length filter and appends the field to formLayout with a 15dp
     * bottom margin. The field is returned so the caller can keep it in a holder.
     */
    public final FormField buildField(String str, String str2, String str3, int n, View hint, Integer n2, Callback function1) {
        FormField field = new FormField(this.getContext(), this.theme, str, str2, str3, n, hint, function1);
        if (Build.VERSION.SDK_INT >= 26) {
            String hintText = "";
            // The label is matched by hashCode and then confirmed with equals, so a different
            // string with the same hash falls through. A label matching none of the five cases
            // keeps hintText's initial value. Three cases depend on draft.registering and pick the
            // "new" hint variants during registration.
            int n4 = str.hashCode();
            switch (n4) {
                case 25022344:
                    if (!str.equals("\u624b\u673a\u53f7")) {
                        break;
                    }
                    hintText = "phone";
                    break;
                case 953569393:
                    if (!str.equals("\u786e\u8ba4\u5bc6\u7801")) {
                        break;
                    }
                    hintText = this.draft.registering ? "newPassword" : "password";
                    break;
                case 759035:
                    if (!str.equals("\u5bc6\u7801")) {
                        break;
                    }
                    hintText = this.draft.registering ? "newPassword" : "password";
                    break;
                case 1141649:
                    if (!str.equals("\u8d26\u53f7")) {
                        break;
                    }
                    hintText = this.draft.registering ? "newUsername" : "username";
                    break;
                case -1063395880:
                    if (!str.equals("\u77ed\u4fe1\u9a8c\u8bc1\u7801")) {
                        break;
                    }
                    hintText = "smsOTPCode";
                    break;

            }
            field.getEditor().setAutofillHints(hintText);
        }
        // setFilters replaces the editor's whole filter array with this single length filter. A
        // null n2 leaves the filters untouched.
        if (n2 != null) {
        field.getEditor().setFilters(new InputFilter[] { new InputFilter.LengthFilter(n2.intValue()) });
        }
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(-1, -2);
        fieldParams.bottomMargin = this.formFactory.dp(15);
        this.formLayout.addView((View) field, (ViewGroup.LayoutParams) fieldParams);
        return field;
    }

    /**
     * The visible flag selects which draft field is read: true reads confirmPasswordVisible, false
     * reads passwordVisible. The toggle shows one of two words, and its content description is
     * that word followed by the field label. The editor then shows plain text, or masks it with
     * PasswordTransformationMethod.
     */
    public static final void updatePasswordToggle(DateHolder holder, TextView view, AuthView authView, String label, boolean visible) {
        boolean shouldShow = visible ? authView.draft.confirmPasswordVisible : authView.draft.passwordVisible;
        view.setText((CharSequence) (shouldShow ? "\u9690\u85cf" : "\u663e\u793a"));
        view.setContentDescription((shouldShow ? "\u9690\u85cf" : "\u663e\u793a").concat(label));
        FormField formField = (FormField)holder.value;
        boolean bl = visible ? authView.draft.confirmPasswordVisible : authView.draft.passwordVisible;
        EditText editText = formField.editor;
        // The selection is captured before the transformation swap and restored afterwards,
        // clamped to the current length. This keeps the cursor where the user left it; a -1 (no
        // selection) skips the restore.
        int n2 = editText.getSelectionStart();
        int n3 = editText.getSelectionEnd();
        editText.setTransformationMethod(bl ? null : PasswordTransformationMethod.getInstance());
        if (n2 >= 0 && n3 >= 0) {
            editText.setSelection(n2 > editText.length() ? editText.length() : n2, n3 > editText.length() ? editText.length() : n3);
        }
    }

    /**
     * Builds a password field with a text toggle as its trailing view. Flag 32 keeps input type
     * 129 (text plus password variation) and the toggle, with no length limit. bl marks the
     * confirm field, which reads and writes confirmPassword and confirmPasswordVisible.
     */
    public final void addPasswordField(String string, String string2, boolean bl) {
        // The holder is handed to the toggle's listener before the field exists and is filled two
        // statements later.
        DateHolder visibilityToggle = new DateHolder();
        TextView textView = createAccentLink(this, "", 12.0f, new ValueFactory(8));
        textView.setMinimumWidth(this.formFactory.dp(44));
        textView.setGravity(21);
        textView.setMinimumHeight(this.formFactory.dp(36));
        textView.setPadding(0, this.formFactory.dp(6), 0, this.formFactory.dp(6));
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // Toggle clicks go to ToggleClickListener2, which gets the holder, the toggle view and the
        // label so it can call updatePasswordToggle again.
        textView.setOnClickListener(new ToggleClickListener2(visibilityToggle, textView, this, string, bl));
        visibilityToggle.value = addField(this, string, string2, bl ? this.draft.confirmPassword : this.draft.password, 129, textView, null, new ActionHandler(1, this, bl), 32);
        // Runs once so the toggle text and the masking match the draft before any click.
        AuthView.updatePasswordToggle(visibilityToggle, textView, this, string, bl);
        // The done action goes to the confirm field, or to the only password field on sign-in. The
        // first password field during registration keeps the default action because more fields
        // follow it.
        if (bl || !this.draft.registering) {
            ((FormField)visibilityToggle.value).getEditor().setImeOptions(6);
            ((FormField)visibilityToggle.value).getEditor().setOnEditorActionListener((TextView.OnEditorActionListener)new EditorActionHandler(this, 1));
        }
    }

    /**
     * Maps the draft password to level 0 when empty, 1 for a score of at most 1, 2 for a score of
     * 2, and 3 otherwise. Examples: "Abc12345" scores length, mixed case and digit, so 3.
     * "abc-1234" scores length, digit and other, also 3. "abcdef" scores nothing and lands on
     * level 1.
     */
    public final void updatePasswordStrength() {
        int n2;
        String string = this.draft.password;
        if (string.length() == 0) {
            n2 = 0;
        } else {
            // One point each for length >= 8, upper and lower case together, a digit and any other character
            int score = string.length() >= 8 ? 1 : 0;
            boolean hasUpper = false;
            boolean hasLower = false;
            boolean hasDigit = false;
            boolean hasOther = false;
            for (int n4 = 0; n4 < string.length(); n4++) {
                char c2 = string.charAt(n4);
                // The ranges are ASCII only: '[' follows 'Z', '{' follows 'z' and ':' follows '9'.
                // Accented letters, CJK characters and spaces all count as other.
                if ('A' <= c2 && c2 < '[') {
                    hasUpper = true;
                } else if ('a' <= c2 && c2 < '{') {
                    hasLower = true;
                } else if ('0' <= c2 && c2 < ':') {
                    hasDigit = true;
                } else {
                    hasOther = true;
                }
            }
            if (hasUpper && hasLower) {
                score++;
            }
            if (hasDigit) {
                score++;
            }
            if (hasOther) {
                score++;
            }
            if (score <= 1) {
                n2 = 1;
            } else if (score == 2) {
                n2 = 2;
            } else {
                n2 = 3;
            }
        }
        // Level 0 hides the row. The same index picks the color, label and fill fraction from
        // three parallel four-entry lists, e.g. level 2 gives 0.66 fill.
        boolean bl = n2 != 0;
        this.strengthRow.setVisibility(bl ? 0 : 8);
        String color = (String) IndexUtils.listOf(new String[] { "#DCE5E2", "#D76C5F", "#D79A3B", "#2F8F87" }).get(n2);
        String label = (String) IndexUtils.listOf(new String[] { "", "\u5b89\u5168\u6027\u8f83\u5f31", "\u5b89\u5168\u6027\u9002\u4e2d", "\u5b89\u5168\u6027\u8f83\u597d" }).get(n2);
        int n5 = Color.parseColor((String) color);
        this.strengthLabel.setText((CharSequence) label);
        this.strengthLabel.setTextColor(n5);
        Float f2 = (Float)IndexUtils.listOf(new Float[] { Float.valueOf((float)0.0f), Float.valueOf((float)0.33f), Float.valueOf((float)0.66f), Float.valueOf((float)1.0f) }).get(n2);
        // The bar's progress and color fields are written directly, then invalidate makes it
        // redraw.
        ProgressBarView animationSync = this.strengthBar;
        animationSync.progress = f2.floatValue();
        animationSync.progressColor = n5;
        animationSync.invalidate();
    }

    /**
     * Ignores the call while busy, for any mode other than "account" or "mobile", and when the
     * mode is already current. For example, switching from account to "mobile" re-renders the
     * fields, refreshes state, then notifies the listener.
     */
    public final void switchMode(String string) {
        if (this.busy || !Lists.of(new String[] { "account", "mobile" }).contains(string) || Intrinsics.areEqual(this.draft.mode, string)) {
            return;
        }
        this.draft.mode = string;
        this.renderForm();
        this.refreshState();
        // The listener is called only after the new form is on screen, and is skipped when unset.
        Callback function1 = this.onModeChanged;
        if (function1 != null) {
            function1.invoke(string);
        }
    }

    /**
     * Builds a focusable text link whose clicks run the given Clock through ActionClickListener,
     * with a button accessibility role and press alpha 0.2. n2 is the text color.
     */
    public final TextView createLink(String string, float f, Clock action, int n2, boolean bl) {
        TextView textView = ViewFactory.createTextView(this.formFactory, string, f, n2, bl, false, null, 48);
        textView.setFocusable(true);
        textView.setOnClickListener((View.OnClickListener) new ActionClickListener(action, 2));
        textView.setFocusable(true);
        textView.setAccessibilityDelegate((View.AccessibilityDelegate) new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        touchState.value = 1.0f;
        textView.setOnTouchListener((View.OnTouchListener) new PressAlphaTouchListener(touchState, 0.2f));
        return textView;
    }

    /**
     * Makes a square logo n2 dp on a side. n3 goes to createBoxDrawable with the surface color,
     * and clipToOutline clips the image to that background's outline. Sign-in uses 72/20 and
     * registration 58/15.
     */
    public final ImageView createLogo(int n2, int n3) {
        ImageView imageView = new ImageView(this.getContext());
        imageView.setImageResource(R.drawable.ic_app_mark);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(ViewFactory.createBoxDrawable(this.formFactory, this.theme.surface, n3, null, 12));
        imageView.setClipToOutline(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(this.formFactory.dp(n2), this.formFactory.dp(n2)));
        return imageView;
    }

    /**
     * Recomputes every busy and code-sending dependent view from the fields busy, codeSending,
     * countdown and draft. It holds no state of its own, so calling it again with unchanged fields
     * gives the same result.
     */
    public final void refreshState() {
        Iterator iterator2 = this.loginTabs.values().iterator();
        while (iterator2.hasNext()) {
            ((TextView)iterator2.next()).setEnabled(!this.busy);
        }
        // This local holds busy, so the submit button is drawn at 0.5 alpha while busy and fully
        // opaque otherwise.
        boolean enabled = this.busy;
        this.submitButton.setEnabled(!this.busy);
        this.submitButton.setAlpha((float)(enabled ? 0.5f : 1.0f));
        TextView submitLabel = (TextView)this.submitButton.findViewWithTag("action-label");
        // The label is picked by registering first, then by whether the mode is "mobile", with a
        // third text for account sign-in.
        submitLabel.setText((CharSequence) (this.draft.registering ? "\u521b\u5efa\u5e76\u767b\u5f55" : (Intrinsics.areEqual(this.draft.mode, "mobile") ? "\u9a8c\u8bc1\u5e76\u767b\u5f55" : "\u7acb\u5373\u767b\u5f55")));
        submitLabel.setVisibility(this.busy ? 8 : 0);
        this.submitProgress.setVisibility(this.busy ? 0 : 8);
        // Enabled only when no code request is pending and countdown is at most zero. The alpha
        // follows the resulting enabled state.
        boolean codeEnabled = !this.codeSending && this.countdown <= 0;
        this.sendCodeButton.setEnabled(codeEnabled);
        this.sendCodeButton.setAlpha((float)(!this.sendCodeButton.isEnabled() ? 0.5f : 1.0f));
        TextView sendLabel = (TextView)this.sendCodeButton.findViewWithTag("action-label");
        sendLabel.setText(this.countdown > 0 ? this.countdown + "s" : "\u53d1\u9001\u9a8c\u8bc1\u7801");
        sendLabel.setVisibility(this.codeSending ? 8 : 0);
        this.sendCodeProgress.setVisibility(this.codeSending ? 0 : 8);
    }

    /**
     * Use this setter rather than writing busy directly, so the tabs, submit button and spinner
     * update in the same call.
     */
    public final void setBusy(boolean bl) {
        this.busy = bl;
        this.refreshState();
    }

    /**
     * Runs only when focus is gained and the context is an Activity. It then picks a window
     * controller by SDK level (30+, 26+, or legacy) and requests light status and navigation bars
     * whenever the theme is not dark. A new controller is built for each of the two bar settings.
     */
    @Override
    public final void onWindowFocusChanged(boolean bl) {
        super.onWindowFocusChanged(bl);
        if (!bl) {
            return;
        }
        Context context = this.getContext();
        Activity activity = context instanceof Activity ? (Activity)context : null;
        if (activity == null) {
            return;
        }
        PickerUtils insetsController = Build.VERSION.SDK_INT >= 30 ? (PickerUtils)new Api30WindowController(activity.getWindow(), new InsetsCallback(this)) : (Build.VERSION.SDK_INT >= 26 ? (PickerUtils)new Api26WindowController(activity.getWindow(), new InsetsCallback(this)) : (PickerUtils)new InsetsControllerLegacy(activity.getWindow(), new InsetsCallback(this)));
        insetsController.setLightStatusBars(!this.theme.dark);
        PickerUtils pickerUtils = Build.VERSION.SDK_INT >= 30 ? (PickerUtils)new Api30WindowController(activity.getWindow(), new InsetsCallback(this)) : (Build.VERSION.SDK_INT >= 26 ? (PickerUtils)new Api26WindowController(activity.getWindow(), new InsetsCallback(this)) : (PickerUtils)new InsetsControllerLegacy(activity.getWindow(), new InsetsCallback(this)));
        pickerUtils.setLightNavigationBars(!this.theme.dark);
    }
}
