/*
 * Builds a membership purchase screen entirely in code. It has a back header, a perks grid, a plan
 * list, the current subscription, payment methods, an activation-code box, an agreement row and a
 * bottom bar with price and pay button pinned over the scroll area. The constructor creates every
 * view once and then calls renderState, which reads MembershipState. The plan and payment lists
 * are rebuilt from scratch on each call, while the other views are updated in place, so
 * renderState can run again after the state changes. close marks the view closed, which makes
 * later renderState calls do nothing, and releases the dialog and the agreement web view.
 */
package app.membership;

import app.collect.Lists;
import app.collect.ListUtils;

import app.main.CallbackAdapter;
import app.main.MainActionTask;

import app.overlay.ClickHandler;
import app.overlay.DispatchTask;

import app.agreement.AgreementWebView;
import app.agreement.PageLoader;

import app.customization.DispatchClickListener;

import app.imagecrop.BackHeaderBar;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.FlowLayout;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import app.invite.EditorActionListener;

import app.internal.CompatHelper;

import app.login.InputWatcher;

import app.theme.ThemeTokens;

import app.glance.support.WidgetUtils;

import app.widget.support.AppHelper;

import app.util.Intrinsics;
import app.util.TouchState;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import app.config.AppConfig;

import app.function.Clock;

import app.core.MemberRow;

import app.format.MessageFormatter;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MembershipView extends LinearLayout implements Closeable {
    /**
     * Host activity; every child view and icon is constructed against it.
     */
    public final MainActivity activity;
    /**
     * Shared helper for dp conversion, text views and rounded backgrounds. It must be assigned
     * before any createText, createCard or createButton call, because each of those reads it.
     */
    public final ViewFactory styler;
    /**
     * Source of every dynamic value that renderState shows: loading flag, plans, selection,
     * payment methods, subscription, agreement and in-flight flags.
     */
    public final MembershipState state;
    public final ScrollView scrollView;
    /**
     * Rebuilt on every renderState call, either with a spinner while loading or with one card per
     * plan.
     */
    public final LinearLayout planContainer;
    /**
     * Rebuilt on every renderState call with one selectable row per payment method.
     */
    public final LinearLayout paymentContainer;
    /**
     * Shown only when state.subscription is non-null. Its name, status and manage label are
     * rewritten in place.
     */
    public final LinearLayout renewalBox;
    public final TextView planNameView;
    public final TextView statusView;
    public final FrameLayout manageButton;
    /**
     * Shown only while state.pendingPayment is true.
     */
    public final LinearLayout redeemBox;
    public final EditText codeInput;
    public final FrameLayout redeemButton;
    /**
     * Has no fixed child; renderState redraws its box and adds a check icon only when state.agreed
     * is true.
     */
    public final FrameLayout agreementCheckbox;
    public final TextView priceView;
    public final TextView periodView;
    public final FrameLayout payButton;
    public final CallbackAdapter planCallback;
    public final CallbackAdapter redeemCallback;
    public final CallbackAdapter agreementCallback;
    public final PageLoader loader;
    /**
     * An AppConfig kept under this name; the shown code stores it but does not read it.
     */
    public final AppConfig listener;
    /**
     * Built from a fixed light/neutral theme config. The shown code stores it but does not read
     * it.
     */
    public final ThemeTokens themeBridge;
    /**
     * Agreement web view, if one is open; close() closes it and clears this reference.
     */
    public AgreementWebView session;
    /**
     * Dialog that close() dismisses if present. It is not cleared afterwards.
     */
    public Dialog dialog;
    /**
     * Set once by close(); after that renderState returns at once and close() does nothing
     * further.
     */
    public boolean closed;

    /**
     * Constructs the whole view tree in display order, then renders the initial state. It throws
     * JSONException only because of the JSONObject.put calls used for the theme config.
     */
    public MembershipView(MainActivity activity, MembershipState state, MainActionTask backTask, CallbackAdapter planTask, CallbackAdapter redeemTask, CallbackAdapter agreementTask, DispatchTask payTask, DispatchTask redeemDispatchTask, MembershipAction manageTask, AppConfig listener, PageLoader loader) throws JSONException {
        super(activity);
        this.activity = activity;
        this.state = state;
        this.planCallback = planTask;
        this.redeemCallback = redeemTask;
        this.agreementCallback = agreementTask;
        this.listener = listener;
        this.loader = loader;
        // Assigned before the buttons and text views below, since their helper methods dereference
        // styler.
        this.styler = new ViewFactory(activity);
        JSONObject themeConfig = new JSONObject().put("themeMode", "light").put("themeStyle", "neutral");
        this.themeBridge = new ThemeTokens(activity, themeConfig);
        this.scrollView = new ScrollView(activity);
        this.codeInput = new EditText(activity);
        // The final buttons are built here, before the layout code that places them. The pay and
        // redeem labels are replaced later through bindButton inside renderState.
        this.payButton = this.createButton("", "", 23, payTask, "", 14.0f);
        this.redeemButton = this.createButton("", "", 10, redeemDispatchTask, "", 14.0f);
        // The manage button starts with one label, but renderState overwrites its first TextView
        // child with a label chosen by subscription channel.
        this.manageButton = this.createButton("\u505c\u6b62\u652f\u4ed8\u5b9d\u81ea\u52a8\u7eed\u8d39", "", 9, manageTask, "", 12.0f);
        this.planContainer = this.createColumn();
        this.paymentContainer = this.createColumn();
        // createCard adds a title TextView as the first child, so items added later to these cards
        // appear below their titles.
        this.renewalBox = this.createCard("\u5f53\u524d\u8fde\u7eed\u8ba2\u9605");
        this.redeemBox = this.createCard("");
        // Mask 16 keeps weight 800 and drops line spacing. statusView below uses mask 8, which
        // forces weight 400 and keeps an 18 dp line height.
        this.planNameView = MembershipView.createText$default(this, "", 16.0f, "", 800, null, 16);
        this.statusView = MembershipView.createText$default(this, "", 12.0f, "", 0, (Integer)18, 8);
        this.agreementCheckbox = new FrameLayout(activity);
        this.priceView = MembershipView.createText$default(this, "", 24.0f, "", 900, null, 16);
        this.periodView = MembershipView.createText$default(this, "", 11.0f, "", 0, null, 24);
        // Orientation 1 is VERTICAL: header bar on top, then the scroll host, which takes the
        // remaining height.
        this.setOrientation(1);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{WidgetUtils.parseHexColor(""), WidgetUtils.parseHexColor(""), WidgetUtils.parseHexColor("")});
        this.setBackground(gradientDrawable);
        BackHeaderBar backHeaderBar = new BackHeaderBar(activity, "", backTask);
        // Width -1 is MATCH_PARENT with a fixed 44 dp height for the back bar.
        LinearLayout.LayoutParams headerBarParams = new LinearLayout.LayoutParams(-1, this.styler.dpToPx(44));
        this.addView(backHeaderBar, headerBarParams);
        LinearLayout content = this.createColumn();
        // The 110 dp bottom padding leaves room so the last content can scroll clear of the bottom
        // bar, which is overlaid on the scroll area rather than placed after it.
        content.setPadding(this.styler.dpToPx(15.0), this.styler.dpToPx(15.0), this.styler.dpToPx(15.0), this.styler.dpToPx(110));
        LinearLayout header = this.createColumn();
        // Gravity 1 is CENTER_HORIZONTAL, which centres the crown, title and subtitle.
        header.setGravity(1);
        header.setPadding(0, this.styler.dpToPx(18.0), 0, this.styler.dpToPx(18.0));
        SvgIconView crownIcon = new SvgIconView(activity, "crown", WidgetUtils.parseHexColor(""), 0.0f, null, 24);
        LinearLayout.LayoutParams crownParams = new LinearLayout.LayoutParams(this.styler.dpToPx(48.0), this.styler.dpToPx(48.0));
        header.addView(crownIcon, crownParams);
        TextView titleView = MembershipView.createText$default(this, "", 25.0f, "", 800, null, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.topMargin = this.styler.dpToPx(6.0);
        header.addView(titleView, titleParams);
        TextView subtitleView = MembershipView.createText$default(this, "\u4e3a\u591a\u7aef\u540c\u6b65\u3001\u8bed\u97f3\u8bc6\u522b\u4e0e\u957f\u671f\u7ef4\u62a4\u63d0\u4f9b\u652f\u6301", 14.0f, "", 0, null, 24);
        subtitleView.setAlpha(0.88f);
        subtitleView.setGravity(17);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.topMargin = this.styler.dpToPx(5.0);
        header.addView(subtitleView, subtitleParams);
        content.addView(header);
        LinearLayout perksCard = this.createCard("");
        // Each MemberRow supplies icon name, title and subtitle as first, second and third, read
        // back in that order below.
        MemberRow[] perks = new MemberRow[]{new MemberRow("", "", "\u6700\u957f30\u79d2\uff0c\u5f62\u6210\u53ef\u7f16\u8f91\u8349\u7a3f"), new MemberRow("sparkles", "", "\u6309\u65e5\u4e0e\u6309\u6708\u53cc\u91cd\u7528\u91cf\u4fdd\u62a4"), new MemberRow("cloud", "", "\u591a\u8bbe\u5907\u6570\u636e\u6301\u7eed\u540c\u6b65"), new MemberRow("chart", "", "\u66f4\u5b8c\u6574\u7684\u6570\u636e\u6d1e\u5bdf"), new MemberRow("palette", "", "\u4f1a\u5458\u4e3b\u9898\u4e0e\u4f18\u5148\u80fd\u529b"), new MemberRow("shield", "", "\u786e\u8ba4\u540e\u5165\u5e93\uff0c\u5f55\u97f3\u4e0d\u957f\u671f\u4fdd\u5b58")};
        // Perks are laid out three to a row.
        ArrayList rows = ListUtils.chunked(3, Lists.listOf(perks));
        // With six perks, chunking by three yields two rows. Each row is a horizontal
        // LinearLayout, the default orientation.
        for (Object row : rows) {
            LinearLayout perkRow = new LinearLayout(this.activity);
            // Each chunk is cast back to a list of MemberRow because chunked returns an untyped
            // ArrayList of lists.
            for (MemberRow perk : (List<MemberRow>) row) {
                String icon = (String)perk.first;
                String title = (String)perk.second;
                String subtitle = (String)perk.third;
                LinearLayout perkCell = this.createColumn();
                perkCell.setGravity(1);
                perkCell.setPadding(this.styler.dpToPx(5.0), 0, this.styler.dpToPx(5.0), 0);
                perkCell.addView(new SvgIconView(this.activity, icon, WidgetUtils.parseHexColor(""), 0.0f, null, 24), new LinearLayout.LayoutParams(this.styler.dpToPx(25.0), this.styler.dpToPx(25.0)));
                TextView perkTitle = MembershipView.createText$default(this, title, 12.0f, "", 700, null, 16);
                // Gravity 17 is CENTER, so the label centres within the full-width cell.
                perkTitle.setGravity(17);
                LinearLayout.LayoutParams perkTitleParams = new LinearLayout.LayoutParams(-1, -2);
                perkTitleParams.topMargin = this.styler.dpToPx(6.0);
                perkCell.addView(perkTitle, perkTitleParams);
                TextView perkSubtitle = MembershipView.createText$default(this, subtitle, 10.0f, "", 0, 14, 8);
                perkSubtitle.setGravity(17);
                LinearLayout.LayoutParams perkSubtitleParams = new LinearLayout.LayoutParams(-1, -2);
                perkSubtitleParams.topMargin = this.styler.dpToPx(3);
                perkCell.addView(perkSubtitle, perkSubtitleParams);
                // Width 0 with weight 1 splits the row evenly, so three cells each take a third
                // regardless of text length.
                LinearLayout.LayoutParams perkCellParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                perkCellParams.bottomMargin = this.styler.dpToPx(16);
                perkRow.addView(perkCell, perkCellParams);
            }
            perksCard.addView(perkRow);
        }
        content.addView(perksCard);
        LinearLayout planCard = this.createCard("\u9009\u62e9\u4f1a\u5458\u5957\u9910");
        planCard.addView(this.planContainer);
        content.addView(planCard);
        this.renewalBox.addView(this.planNameView);
        // The status line gets a 5 dp gap under the plan name. The manage button follows with
        // wrap-content size so it does not stretch.
        TextView statusText = this.statusView;
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = this.styler.dpToPx(5.0);
        this.renewalBox.addView(statusText, statusParams);
        FrameLayout manage = this.manageButton;
        LinearLayout.LayoutParams manageParams = new LinearLayout.LayoutParams(-2, -2);
        manageParams.topMargin = this.styler.dpToPx(12.0);
        this.renewalBox.addView(manage, manageParams);
        content.addView(this.renewalBox);
        LinearLayout paymentCard = this.createCard("");
        paymentCard.addView(this.paymentContainer);
        // Mask 8 gives weight 400 and keeps a 17 dp line height for this multi-line note.
        TextView paymentNote = MembershipView.createText$default(this, "\u8fde\u7eed\u5957\u9910\u9700\u5728\u652f\u4ed8\u5b9d\u786e\u8ba4\u81ea\u52a8\u6263\u6b3e\u534f\u8bae\uff0c\u53ef\u5728\u4f1a\u5458\u4e2d\u5fc3\u968f\u65f6\u505c\u6b62\u540e\u7eed\u7eed\u8d39\u3002", 11.0f, "", 0, 17, 8);
        LinearLayout.LayoutParams paymentNoteParams = new LinearLayout.LayoutParams(-1, -2);
        paymentNoteParams.topMargin = this.styler.dpToPx(7);
        paymentCard.addView(paymentNote, paymentNoteParams);
        content.addView(paymentCard);
        TextView redeemNote = MembershipView.createText$default(this, "\u7528\u4e8e\u6d3b\u52a8\u8d60\u9001\u3001\u4f01\u4e1a\u5408\u4f5c\u6216\u552e\u540e\u8865\u507f\uff1b\u6bcf\u4e2a\u6fc0\u6d3b\u7801\u53d7\u6709\u6548\u671f\u4e0e\u6b21\u6570\u9650\u5236\u3002", 12.0f, "", 0, (Integer)18, 8);
        LinearLayout.LayoutParams redeemNoteParams = new LinearLayout.LayoutParams(-1, -2);
        redeemNoteParams.bottomMargin = this.styler.dpToPx(12.0);
        this.redeemBox.addView(redeemNote, redeemNoteParams);
        // Horizontal row: the code field takes the free width, and the redeem button keeps a fixed
        // 76 by 48 dp beside it.
        LinearLayout inputRow = new LinearLayout(activity);
        EditText editText = this.codeInput;
        editText.setTextSize(15.0f);
        editText.setTextColor(WidgetUtils.parseHexColor(""));
        editText.setHintTextColor(WidgetUtils.parseHexColor(""));
        editText.setHint("\u8bf7\u8f93\u5165\u4f1a\u5458\u6fc0\u6d3b\u7801");
        editText.setSingleLine(true);
        editText.setBackground(ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(""), 10, null, 12));
        editText.setPadding(this.styler.dpToPx(14.0), 0, this.styler.dpToPx(14.0), 0);
        // 4097 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_CAP_CHARACTERS, so the keyboard offers
        // capital letters for activation codes.
        editText.setInputType(4097);
        // IME option 6 is IME_ACTION_DONE. The editor-action listener on the next line receives
        // that action together with the redeem dispatch task.
        editText.setImeOptions(6);
        editText.setOnEditorActionListener(new EditorActionListener(redeemDispatchTask, 1));
        // The watcher gets this view so text changes can reach it. updateRedeemState is what ties
        // button enablement to the trimmed input.
        editText.addTextChangedListener(new InputWatcher(editText, this, 4));
        inputRow.addView(this.codeInput, new LinearLayout.LayoutParams(0, this.styler.dpToPx(48.0), 1.0f));
        FrameLayout redeem = this.redeemButton;
        LinearLayout.LayoutParams redeemParams = new LinearLayout.LayoutParams(this.styler.dpToPx(76), this.styler.dpToPx(48.0));
        redeemParams.leftMargin = this.styler.dpToPx(9.0);
        inputRow.addView(redeem, redeemParams);
        this.redeemBox.addView(inputRow);
        content.addView(this.redeemBox);
        LinearLayout agreementRow = new LinearLayout(activity);
        // Gravity 16 is CENTER_VERTICAL, aligning the 21 dp checkbox with the text.
        agreementRow.setGravity(16);
        agreementRow.setPadding(this.styler.dpToPx(4.0), this.styler.dpToPx(10.0), this.styler.dpToPx(4.0), this.styler.dpToPx(10.0));
        // Four ClickHandler instances share this view and differ only by index 0 to 3: the row,
        // the checkbox, the agree text and the agreement link each get their own index.
        agreementRow.setOnClickListener(new app.membership.ClickHandler(this, 0));
        this.agreementCheckbox.setOnClickListener(new app.membership.ClickHandler(this, 1));
        agreementRow.addView(this.agreementCheckbox, new LinearLayout.LayoutParams(this.styler.dpToPx(21.0), this.styler.dpToPx(21.0)));
        TextView agreeText = MembershipView.createText$default(this, "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f", 12.0f, "", 0, null, 24);
        agreeText.setOnClickListener(new app.membership.ClickHandler(this, 2));
        LinearLayout.LayoutParams agreeTextParams = new LinearLayout.LayoutParams(-2, -2);
        agreeTextParams.leftMargin = this.styler.dpToPx(9.0);
        agreementRow.addView(agreeText, agreeTextParams);
        TextView agreementLink = MembershipView.createText$default(this, "\u300a\u4f1a\u5458\u670d\u52a1\u534f\u8bae\u300b", 12.0f, "", 700, null, 16);
        agreementLink.setOnClickListener(new app.membership.ClickHandler(this, 3));
        agreementRow.addView(agreementLink);
        content.addView(agreementRow);
        // A FrameLayout host lets the bottom bar sit on top of the ScrollView instead of taking
        // its own slot in the vertical layout.
        FrameLayout scrollHost = new FrameLayout(activity);
        ScrollView scrollView = this.scrollView;
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(content);
        scrollHost.addView(this.scrollView, new FrameLayout.LayoutParams(-1, -1));
        // Height 0 with weight 1 makes the scroll host fill whatever the 44 dp header leaves.
        LinearLayout.LayoutParams scrollHostParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        this.addView(scrollHost, scrollHostParams);
        LinearLayout bottomBar = new LinearLayout(activity);
        bottomBar.setGravity(16);
        // -1 as a colour int is opaque white, so scrolled content does not show through the bar.
        bottomBar.setBackgroundColor(-1);
        bottomBar.setPadding(this.styler.dpToPx(18.0), this.styler.dpToPx(12.0), this.styler.dpToPx(18.0), this.styler.dpToPx(12.0));
        LinearLayout priceColumn = this.createColumn();
        priceColumn.addView(this.periodView);
        priceColumn.addView(this.priceView);
        // The price column takes the free width, and the pay button keeps a fixed 145 by 46 dp at
        // the end.
        bottomBar.addView(priceColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        bottomBar.addView(this.payButton, new LinearLayout.LayoutParams(this.styler.dpToPx(145), this.styler.dpToPx(46)));
        FrameLayout bottomHost = new FrameLayout(activity);
        bottomHost.addView(bottomBar, new FrameLayout.LayoutParams(-1, -2));
        View divider = new View(activity);
        divider.setBackgroundColor(WidgetUtils.parseHexColor(""));
        // The divider is 1 px tall with gravity 48 (TOP). It is added after the bar, so it draws
        // over the bar's top edge.
        bottomHost.addView(divider, new FrameLayout.LayoutParams(-1, 1, 48));
        // Gravity 80 is BOTTOM, which pins the bar to the bottom of the scroll host.
        scrollHost.addView(bottomHost, new FrameLayout.LayoutParams(-1, -2, 80));
        // Runs last because renderState touches every container and text view created above.
        this.renderState();
    }

    // Mask bit 8 resets the weight to 400, bit 16 drops the line spacing.
    public static TextView createText$default(MembershipView membershipView, String text, float sizeSp, String colorHex, int fontWeight, Integer lineSpacingDp, int flag) {
        if ((flag & 8) != 0) {
            fontWeight = 400;
        }
        if ((flag & 16) != 0) {
            lineSpacingDp = null;
        }
        // The colour hex is parsed here, so every caller's colour string must be accepted by
        // parseHexColor.
        TextView textView = ViewFactory.createTextView$default(membershipView.styler, text, sizeSp, WidgetUtils.parseHexColor(colorHex), false, false, fontWeight, 24);
        // Font padding is turned off so the line-height calculation below is based on the font's
        // ascent and descent only.
        textView.setIncludeFontPadding(false);
        if (lineSpacingDp != null) {
            // The requested spacing is a total line height, not an extra gap.
            int spacingPx = membershipView.styler.dpToPx(lineSpacingDp.intValue());
            Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The added spacing is the target minus the glyph height, which can be negative. For
            // example, if dpToPx(18) returns 54 and descent minus ascent is 40, 14 px is added and
            // each line takes about 54 px.
            textView.setLineSpacing((float)spacingPx - textHeight, 1.0f);
        }
        return textView;
    }

    /**
     * Every card is a padded vertical column with a title row. Callers append their own content
     * after that title.
     */
    public final LinearLayout createCard(String title) {
        LinearLayout linearLayout = this.createColumn();
        linearLayout.setPadding(this.styler.dpToPx(18.0), this.styler.dpToPx(18.0), this.styler.dpToPx(18.0), this.styler.dpToPx(18.0));
        ViewFactory viewFactory = this.styler;
        // The alpha is 0.98 times 255, which the cast truncates to 249. With white channels taken
        // from -1, the result is argb(249, 255, 255, 255), a nearly opaque white box with radius
        // 18.
        linearLayout.setBackground(ViewFactory.createBoxDrawable$default(viewFactory, Color.argb((int)(kotlin.ranges.RangesKt.coerceIn(0.98, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)), 18, null, 12));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = this.styler.dpToPx(14.0);
        // Layout params are set on the card itself, so later addView calls without params keep the
        // full width and 14 dp bottom gap.
        linearLayout.setLayoutParams(layoutParams);
        TextView titleView = MembershipView.createText$default(this, title, 17.0f, "", 700, null, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.bottomMargin = this.styler.dpToPx(14.0);
        linearLayout.addView(titleView, titleParams);
        return linearLayout;
    }

    /**
     * Factory for vertical LinearLayouts, used for cards, cells and text columns throughout.
     */
    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(this.activity);
        column.setOrientation(1);
        return column;
    }

    /**
     * Produces the frame-based button shape used for pay, redeem and manage. Its single child is a
     * centred TextView that bindButton and renderState later replace or relabel.
     */
    public final FrameLayout createButton(String text, String fillColor, int radius, Clock onPress, String textColor, float textSize) {
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.setBackground(ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(fillColor), radius, null, 12));
        frameLayout.setFocusable(true);
        // The delegate gives the FrameLayout a button role for accessibility services.
        frameLayout.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        // The touch state starts fully opaque. The listener receives 0.85 as the pressed alpha
        // value.
        touchState.alpha = 1.0f;
        frameLayout.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.85f));
        frameLayout.setContentDescription(text);
        frameLayout.setPadding(this.styler.dpToPx(12.0), this.styler.dpToPx(9.0), this.styler.dpToPx(12.0), this.styler.dpToPx(9.0));
        TextView textView = MembershipView.createText$default(this, text, textSize, textColor, 700, null, 16);
        textView.setGravity(17);
        frameLayout.addView(textView, new FrameLayout.LayoutParams(-1, -1));
        // The click handler receives the press callback, so pressing runs the task passed in by
        // the constructor.
        frameLayout.setOnClickListener(new ClickHandler(this, onPress));
        return frameLayout;
    }

    /**
     * Swaps the button's content between a 20 dp centred spinner and a label. The label is rebuilt
     * on every call rather than edited, so any earlier child is discarded.
     */
    public final void bindButton(FrameLayout button, boolean loading, String label, float textSize) {
        if (loading) {
            button.removeAllViews();
            ProgressBar progressBar = new ProgressBar(this.activity);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(WidgetUtils.parseHexColor("")));
            button.addView(progressBar, new FrameLayout.LayoutParams(this.styler.dpToPx(20.0), this.styler.dpToPx(20.0), 17));
        }
        else {
            button.removeAllViews();
            // The pay button gets weight 800 while other buttons get 700, so the bottom-bar call
            // stands out.
            TextView textView = MembershipView.createText$default(this, label, textSize, "", button == this.payButton ? 800 : 700, null, 16);
            textView.setGravity(17);
            button.addView(textView, new FrameLayout.LayoutParams(-1, -1));
        }
        // Set in both branches, so the button keeps its spoken label while its spinner shows.
        button.setContentDescription(label);
    }

    public final ScrollView getScroll() {
        return this.scrollView;
    }

    public final EditText getCodeInput() {
        return this.codeInput;
    }

    public final FrameLayout getRedeemButton() {
        return this.redeemButton;
    }

    public final FrameLayout getManageButton() {
        return this.manageButton;
    }

    public final FrameLayout getPayButton() {
        return this.payButton;
    }

    /**
     * Refreshes every state-driven part: plan list, payment list, subscription box, redeem box
     * visibility and button, agreement checkbox, and bottom-bar price and pay button. It returns
     * early once close() has run.
     */
    public final void renderState() {
        if (this.closed) {
            return;
        }
        // Cleared first so repeated calls replace the plan cards rather than stacking new ones
        // under old ones.
        this.planContainer.removeAllViews();
        if (this.state.loading) {
            ProgressBar progressBar = new ProgressBar(this.activity);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(WidgetUtils.parseHexColor("")));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.styler.dpToPx(24.0), this.styler.dpToPx(24.0));
            // Gravity 1 centres the loading spinner horizontally inside the plan container.
            layoutParams.gravity = 1;
            this.planContainer.addView(progressBar, layoutParams);
        }
        else {
            // Plans are shown in the order of state.plans. Each card is highlighted when its id
            // equals selectedPlanId, and none is highlighted when selectedPlanId is null.
            for (JSONObject plan : (List<JSONObject>) this.state.plans) {
                int planId = plan.optInt("");
                Integer selectedPlanId = this.state.selectedPlanId;
                boolean selected = selectedPlanId != null && planId == selectedPlanId.intValue();
                FrameLayout frameLayout = new FrameLayout(this.activity);
                GradientDrawable background = ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(selected ? "" : ""), 14, null, 12);
                background.setStroke(this.styler.dpToPx(1.5), WidgetUtils.parseHexColor(selected ? "" : ""));
                frameLayout.setBackground(background);
                // Clipping to the outline keeps the corner badge added at the end inside the
                // rounded card.
                frameLayout.setClipToOutline(true);
                frameLayout.setFocusable(true);
                frameLayout.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                TouchState touchState = new TouchState();
                touchState.alpha = 1.0f;
                frameLayout.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.85f));
                frameLayout.setContentDescription(plan.optString("name"));
                // The handler receives this plan object, so a tap is tied to the exact card that
                // was pressed.
                frameLayout.setOnClickListener(new ClickHandler(this, 28, plan));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = this.styler.dpToPx(11.0);
                frameLayout.setLayoutParams(cardParams);
                LinearLayout planBody = this.createColumn();
                planBody.setPadding(this.styler.dpToPx(14.0), this.styler.dpToPx(14.0), this.styler.dpToPx(14.0), this.styler.dpToPx(14.0));
                LinearLayout top = new LinearLayout(this.activity);
                top.setGravity(16);
                LinearLayout nameColumn = this.createColumn();
                String name = plan.optString("name");
                nameColumn.addView(MembershipView.createText$default(this, name, 17.0f, "", 800, null, 16));
                int durationDays = plan.optInt("duration_days");
                String period;
                // The unit is chosen by day count. 365 takes the first branch. 90 takes the second
                // with 90 / 30 = 3. 45 takes the third with the raw 45. 360 also takes the second
                // branch, giving 12.
                if (durationDays == 365) {
                    period = "";
                } else if (durationDays % 30 == 0) {
                    period = durationDays / 30 + "";
                } else {
                    period = durationDays + "";
                }
                // The auto-renew note is passed only when billing_type equals auto_renew exactly.
                TextView periodText = MembershipView.createText$default(this, MessageFormatter.formatPeriodLabel(period, "", Intrinsics.areEqual(plan.optString("billing_type"), "auto_renew") ? "\u81ea\u52a8\u7eed\u8d39\uff0c\u53ef\u968f\u65f6\u53d6\u6d88" : ""), 12.0f, "", 0, null, 24);
                LinearLayout.LayoutParams periodParams = new LinearLayout.LayoutParams(-1, -2);
                periodParams.topMargin = this.styler.dpToPx(4.0);
                nameColumn.addView(periodText, periodParams);
                LinearLayout.LayoutParams nameColumnParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                top.addView(nameColumn, nameColumnParams);
                // Price comes from the raw price value through formatCents before it is wrapped by
                // formatPrice.
                TextView priceText = MembershipView.createText$default(this, MessageFormatter.formatPrice("", AppHelper.formatCents(plan.opt("price"))), 23.0f, "", 900, null, 16);
                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(-2, -2);
                priceParams.leftMargin = this.styler.dpToPx(10.0);
                priceParams.rightMargin = this.styler.dpToPx(4.0);
                top.addView(priceText, priceParams);
                planBody.addView(top);
                String promotion = plan.optString("promotion_label");
                // An empty promotion_label becomes null, so no empty badge is added.
                if (promotion.length() <= 0) {
                    promotion = null;
                }
                if (promotion != null) {
                    TextView promotionView = MembershipView.createText$default(this, promotion, 11.0f, "", 700, null, 16);
                    promotionView.setBackground(ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(""), 6, null, 12));
                    promotionView.setPadding(this.styler.dpToPx(7.0), this.styler.dpToPx(3.0), this.styler.dpToPx(7.0), this.styler.dpToPx(3.0));
                    LinearLayout.LayoutParams promotionParams = new LinearLayout.LayoutParams(-2, -2);
                    promotionParams.topMargin = this.styler.dpToPx(9);
                    planBody.addView(promotionView, promotionParams);
                }
                String description = plan.optString("description");
                TextView descriptionView = MembershipView.createText$default(this, description, 12.0f, "", 0, 17, 8);
                LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
                descriptionParams.topMargin = this.styler.dpToPx(10.0);
                planBody.addView(descriptionView, descriptionParams);
                FlowLayout flow = new FlowLayout(this.activity, 5);
                // A missing or non-array features_json is replaced by an empty array, which gives
                // an empty flow row instead of a failure.
                JSONArray features = plan.optJSONArray("features_json");
                if (features == null) {
                    features = new JSONArray();
                }
                int cnt = features.length();
                for (int i = 0; i < cnt; ++i) {
                    String feature = features.optString(i);
                    TextView tv = MembershipView.createText$default(this, feature, 10.0f, "", 0, null, 24);
                    tv.setBackground(ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(""), 6, null, 12));
                    tv.setPadding(this.styler.dpToPx(7.0), this.styler.dpToPx(3.0), this.styler.dpToPx(7.0), this.styler.dpToPx(3.0));
                    flow.addView(tv);
                }
                LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(-1, -2);
                flowParams.topMargin = this.styler.dpToPx(8);
                planBody.addView(flow, flowParams);
                frameLayout.addView(planBody);
                // Any non-zero recommended value adds the corner badge. optInt returns 0 when the
                // key is missing, so no badge appears then.
                if (plan.optInt("recommended") != 0) {
                    TextView badge = MembershipView.createText$default(this, "", 11.0f, "", 700, null, 16);
                    GradientDrawable badgeBackground = ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(""), 0, null, 12);
                    // Only the bottom-left corner is rounded.
                    badgeBackground.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, this.styler.dpToPx(10.0), this.styler.dpToPx(10.0)});
                    badge.setBackground(badgeBackground);
                    badge.setPadding(this.styler.dpToPx(11.0), this.styler.dpToPx(4.0), this.styler.dpToPx(11.0), this.styler.dpToPx(4.0));
                    // 8388661 is TOP | END, which places the badge in the card's top-end corner
                    // over the plan body.
                    frameLayout.addView(badge, new FrameLayout.LayoutParams(-2, -2, 8388661));
                }
                this.planContainer.addView(frameLayout);
            }
        }
        // Cleared for the same reason as the plan container, so reruns do not duplicate method
        // rows.
        this.paymentContainer.removeAllViews();
        for (JSONObject option : (Iterable<JSONObject>) this.state.paymentMethods) {
            // Selection compares method with selectedMethod by equality, so a null selectedMethod
            // matches no row.
            boolean selected = Intrinsics.areEqual(option.optString("method"), this.state.selectedMethod);
            boolean enabled = option.optBoolean("enabled");
            LinearLayout card = new LinearLayout(this.activity);
            card.setGravity(16);
            card.setPadding(this.styler.dpToPx(12.0), this.styler.dpToPx(12.0), this.styler.dpToPx(12.0), this.styler.dpToPx(12.0));
            GradientDrawable cardBackground = ViewFactory.createBoxDrawable$default(this.styler, WidgetUtils.parseHexColor(selected ? "" : ""), 12, null, 12);
            cardBackground.setStroke(this.styler.dpToPx(1.5), WidgetUtils.parseHexColor(selected ? "" : ""));
            card.setBackground(cardBackground);
            // A disabled method stays visible at 0.48 alpha. It also receives setEnabled(false),
            // and its listener is built with the same enabled flag.
            card.setAlpha(enabled ? 1.0f : 0.48f);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
            cardParams.bottomMargin = this.styler.dpToPx(9);
            card.setLayoutParams(cardParams);
            card.setEnabled(enabled);
            card.setOnClickListener(new DispatchClickListener(enabled, this, option));
            FrameLayout glyph = new FrameLayout(this.activity);
            Object companion = SvgIconView.Companion;
            // The apple_iap method gets the shield icon; every other method gets the wallet icon.
            String iconName = Intrinsics.areEqual(option.optString("method"), "apple_iap") ? "shield" : "wallet";
            glyph.addView(new SvgIconView(this.activity, iconName, WidgetUtils.parseHexColor(""), 0.0f, null, 24), new FrameLayout.LayoutParams(this.styler.dpToPx(22.0), this.styler.dpToPx(22.0), 16));
            card.addView(glyph, new LinearLayout.LayoutParams(this.styler.dpToPx(38), this.styler.dpToPx(28)));
            LinearLayout copy = this.createColumn();
            String methodName = option.optString("name");
            copy.addView(MembershipView.createText$default(this, methodName, 14.0f, "", 700, null, 16));
            // The reason text is read only for disabled methods. Enabled rows get a different
            // string in this slot.
            String reason = enabled ? "" : option.optString("reason");
            TextView reasonView = MembershipView.createText$default(this, reason, 11.0f, "", 0, null, 24);
            LinearLayout.LayoutParams reasonParams = new LinearLayout.LayoutParams(-1, -2);
            reasonParams.topMargin = this.styler.dpToPx(3);
            copy.addView(reasonView, reasonParams);
            card.addView(copy, new LinearLayout.LayoutParams(0, -2, 1.0f));
            FrameLayout radio = new FrameLayout(this.activity);
            ViewFactory viewFactory = this.styler;
            // The radio mark is filled and outlined in selection colours when selected. Otherwise
            // its fill is 0, fully transparent, with only a ring.
            radio.setBackground(viewFactory.createDrawable(selected ? WidgetUtils.parseHexColor("") : 0, 11, WidgetUtils.parseHexColor(selected ? "" : ""), 2));
            if (selected) {
                radio.addView(new SvgIconView(this.activity, "check", -1, 0.0f, null, 24), new FrameLayout.LayoutParams(this.styler.dpToPx(13.0), this.styler.dpToPx(13.0), 17));
            }
            card.addView(radio, new LinearLayout.LayoutParams(this.styler.dpToPx(22.0), this.styler.dpToPx(22.0)));
            card.setContentDescription(option.optString("name") + (selected ? "" : ""));
            this.paymentContainer.addView(card);
        }
        // Visibility 8 is GONE and 0 is VISIBLE, so the box takes no space when there is no
        // subscription.
        this.renewalBox.setVisibility(this.state.subscription == null ? 8 : 0);
        JSONObject subscription = this.state.subscription;
        if (subscription != null) {
            String planName = subscription.optString("plan_name");
            // An empty plan_name falls back to plan_code for the displayed name.
            String displayName = planName.length() == 0 ? subscription.optString("plan_code") : planName;
            this.planNameView.setText(displayName);
            // The status line depends only on cancel_at_period_end.
            this.statusView.setText(subscription.optBoolean("cancel_at_period_end") ? "\u5df2\u505c\u6b62\u7eed\u8d39\uff0c\u6743\u76ca\u6301\u7eed\u81f3\u5f53\u524d\u5468\u671f\u7ed3\u675f" : "\u81ea\u52a8\u7eed\u8d39\u5df2\u5f00\u542f");
            String text = Intrinsics.areEqual(subscription.optString("channel"), "apple") ? "" : "\u505c\u6b62\u652f\u4ed8\u5b9d\u81ea\u52a8\u7eed\u8d39";
            // The label is edited in place only when child 0 is a TextView. If the button holds
            // something else, such as a spinner from bindButton, the text is skipped, but the
            // content description below is still updated.
            View firstChild = this.manageButton.getChildAt(0);
            TextView labelView = firstChild instanceof TextView ? (TextView)firstChild : null;
            if (labelView != null) {
                labelView.setText(text);
                labelView.setTextSize(12.0f);
            }
            this.manageButton.setContentDescription(text);
            // The manage button is disabled while a cancellation is in flight, which blocks
            // repeated presses.
            this.manageButton.setEnabled(!this.state.cancelling);
        }
        this.redeemBox.setVisibility(this.state.pendingPayment ? 0 : 8);
        // The redeem button depends on both state.redeeming and the current input text, so it is
        // refreshed on every render.
        this.updateRedeemState();
        FrameLayout checkbox = this.agreementCheckbox;
        checkbox.removeAllViews();
        // Unchecked boxes are transparent with a white ring at 0.8 alpha (0.8 × 255 truncates to
        // 204). Checked boxes use fill and ring colours, and only they get a check icon.
        checkbox.setBackground(this.styler.createDrawable(this.state.agreed ? WidgetUtils.parseHexColor("") : 0, 5, this.state.agreed ? WidgetUtils.parseHexColor("") : Color.argb((int)(kotlin.ranges.RangesKt.coerceIn(0.8, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)), 2));
        if (this.state.agreed) {
            Object companion = SvgIconView.Companion;
            checkbox.addView(new SvgIconView(this.activity, "check", -1, 0.0f, null, 24), new FrameLayout.LayoutParams(this.styler.dpToPx(13.0), this.styler.dpToPx(13.0), 17));
        }
        checkbox.setContentDescription(this.state.agreed ? "\u5df2\u540c\u610f\u4f1a\u5458\u670d\u52a1\u534f\u8bae" : "\u540c\u610f\u4f1a\u5458\u670d\u52a1\u534f\u8bae");
        // A missing selection leaves plan null. Price, period label and pay label then use the
        // null-plan branches, and pay stays disabled.
        JSONObject plan = this.state.selectedPlan();
        String price = "" + AppHelper.formatCents(plan != null ? plan.opt("price") : null);
        this.priceView.setText(price);
        String period = Intrinsics.areEqual(plan != null ? plan.optString("billing_type") : null, "auto_renew") ? "" : "";
        this.periodView.setText(period);
        // Pay needs a selected plan and a selected method, with no payment in flight. Any missing
        // condition disables it and drops its alpha to 0.45.
        boolean payEnabled = plan != null && this.state.selectedMethod != null && !this.state.paying;
        FrameLayout pay = this.payButton;
        pay.setEnabled(payEnabled);
        pay.setAlpha(payEnabled ? 1.0f : 0.45f);
        String payLabel = Intrinsics.areEqual(plan != null ? plan.optString("billing_type") : null, "auto_renew") ? "" : "";
        // While paying, the label is replaced by a spinner. That state also disables the button
        // through payEnabled above.
        this.bindButton(pay, this.state.paying, payLabel, 16.0f);
    }

    /**
     * The redeem button is enabled only when no redemption is running and the trimmed code is
     * non-empty. An input of only spaces therefore leaves it disabled at 0.45 alpha.
     */
    public final void updateRedeemState() {
        boolean enabled = !this.state.redeeming && CompatHelper.trimWhitespace(this.codeInput.getText().toString()).length() > 0;
        FrameLayout redeem = this.redeemButton;
        redeem.setEnabled(enabled);
        redeem.setAlpha(enabled ? 1.0f : 0.45f);
        // The label is rebuilt or swapped for a spinner on each call, following state.redeeming.
        this.bindButton(redeem, this.state.redeeming, "", 14.0f);
    }

    @Override
    public final void close() {
        if (!this.closed) {
            this.closed = true;
            Dialog currentDialog = this.dialog;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            AgreementWebView webView = this.session;
            if (webView != null) {
                webView.close();
            }
            // Cleared after closing, so a later session can be assigned without the old one being
            // closed twice.
            this.session = null;
        }
    }
}
