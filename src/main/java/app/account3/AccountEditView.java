/*
 * Builds a scrollable account form for one DraftMode of an AccountForm draft. The constructor
 * picks a title and button label from the mode, adds only that mode's inputs and controls to one
 * vertical LinearLayout, then appends a single action button whose clicks go to the given onSave
 * task. Each input reports edits to the Callback it is given. addEditField$default adds a header
 * and then delegates to addInputField$default, which builds the EditText. refreshSelection and
 * updateCheckmark redraw the single-choice options and the acknowledgement box from draft state,
 * and setBusy switches the button between idle and working, wrapping it with a spinner in deletion
 * mode.
 */
package app.account3;

import app.collect.Lists;
import app.companion.TextChangeWatcher;
import app.drawer.DispatchClickListener;
import app.function.Callback;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.ClickHandler;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;
import app.lang.InvalidKindException;
import app.main.MultiActionCallback;
import app.overlay.ClickRouter;
import app.overlay.DispatchTask;
import app.theme.ThemeTokens;
import app.timetable.AccountForm;
import app.timetable.DraftMode;
import app.util.TouchState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Views are appended to content in the order the constructor calls them, so on-screen order is
 * call order; setBusy later rearranges only the action button.
 */
public final class AccountEditView extends ScrollView {
    public final ThemeTokens theme;
    /**
     * Read by the constructor for mode and initial values, and read again by refreshSelection and
     * updateCheckmark each time they redraw.
     */
    public final AccountForm draft;
    public final ViewFactory viewFactory;
    public final LinearLayout content;
    /**
     * setBusy can move this view into and out of a wrapper FrameLayout, so its parent is not
     * always content.
     */
    public final TextView actionButton;
    /**
     * Kept so setBusy can restore the idle text after showing the working text.
     */
    public final String buttonLabel;
    public final String title;

    public AccountEditView(Context context, ThemeTokens theme, AccountForm draft, DispatchTask onSave) {
        super(context);
        boolean permanentDelete;

        this.theme = theme;
        this.draft = draft;
        this.viewFactory = new ViewFactory(context);

        // Vertical column and the ScrollView's only child; every header, field and the button are
        // added here.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        this.content = linearLayout;

        DraftMode mode = draft.mode;
        DraftMode draftMode = DraftMode.DELETION;
        // True only for DraftMode.DELETION; it picks the smaller 14 button text and the deletion
        // label, and later the button's colour, spacing and size.
        permanentDelete = mode == draftMode;
        this.actionButton = ViewFactory.createTextView(this.viewFactory, "", permanentDelete ? 14.0f : 16.0f, -1, false, false, 600, 24);
        this.buttonLabel = permanentDelete ? "申请永久注销账号" : "保存";
        String title;
        // The title follows the mode's ordinal 0 to 4. Any other ordinal throws
        // InvalidKindException before any view is added, so the later switch never reaches its
        // default.
        int i2 = mode.ordinal();
        if (i2 == 0) {
            title = "编辑资料";
        } else if (i2 == 1) {
            title = "修改用户名";
        } else if (i2 == 2) {
            title = "修改密码";
        } else if (i2 == 3) {
            title = "绑定邮箱";
        } else {
            if (i2 != 4) {
                throw new InvalidKindException(0);
            }
            title = "注销账号";
        }
        this.title = title;
        // Content keeps its natural height instead of being stretched to fill the viewport.
        setVerticalScrollBarEnabled(false);
        setFillViewport(false);
        addView(this.content);
        // Each DraftFieldSetter gets this view and a code that differs from every other one here,
        // and serves as the Callback for that field's edits.
        switch (mode.ordinal()) {
            case 0: {
                // Mask 48 (0x30) keeps the 20-character limit and sets the not-password and
                // plain-text bits, giving a single-line plain text field seeded from draft.email.
                AccountEditView.addEditField$default(this, "昵称", draft.email, "请输入昵称", 20, new DraftFieldSetter(this, 0), 48);
                // Custom header row instead of addSectionHeader, so a counter can sit at its right
                // end; the label takes all spare width (weight 1) and the 16 and 4 margins match
                // addSectionHeader.
                final LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setGravity(16);
                linearLayout2.addView(ViewFactory.createTextView(this.viewFactory, "座右铭", 13.0f, this.theme.inkSoft, false, false, null, 56), new LinearLayout.LayoutParams(0, -2, 1.0f));
                // The counter starts from the seeded length, e.g. a 12-character draft.password
                // reads 12/50, matching the 50-character limit on the field below.
                final TextView textView = ViewFactory.createTextView(this.viewFactory, draft.password.length() + "/50", 11.0f, this.theme.inkMute, false, true, null, 40);
                linearLayout2.addView(textView);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.topMargin = viewFactory.dpToPx(16);
                layoutParams.bottomMargin = viewFactory.dpToPx(4);
                linearLayout.addView(linearLayout2, layoutParams);
                // Updates the character counter as the motto changes
                AccountEditView.addInputField$default(this, "座右铭", draft.password, "写一句座右铭", 50, false, 0, new MultiActionCallback(this, 21, textView), 96);
                this.addSectionHeader("性别");
                final LinearLayout linearLayout3 = new LinearLayout(context);
                final ArrayList<TextView> list = new ArrayList<TextView>();
                // List position is the gender value: refreshSelection marks the option whose index
                // equals draft.selectedIndex, so reordering these changes the meaning of the stored
                // value.
                final Iterator<String> iterator = Lists.listOf(new String[] { "保密", "男", "女" }).iterator();
                // i is both the value handed to the option's click handler and its position in
                // list.
                int i = 0;
                while (iterator.hasNext()) {
                    final String obj = iterator.next();
                    final int n = i + 1;
                    final TextView e = ViewFactory.createTextView(this.viewFactory, obj, 14.0f, this.theme.inkSoft, false, false, null, 56);
                    e.setGravity(17);
                    e.setFocusable(true);
                    e.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                    final TouchState touchState = new TouchState();
                    touchState.value = 1.0f;
                    e.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.8f));
                    // Each handler gets its index and the shared list; the list is still being
                    // filled here but holds all three options once the constructor returns.
                    e.setOnClickListener(new ClickHandler(this, i, list, 1));
                    list.add(e);
                    final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, this.viewFactory.dpToPx(40), 1.0f);
                    // An 8 gap before every option except the first, so the three equal-weight
                    // options line up with both edges of the row.
                    if (i > 0) {
                        layoutParams2.leftMargin = this.viewFactory.dpToPx(8);
                    }
                    linearLayout3.addView(e, layoutParams2);
                    i = n;
                }
                // Runs once after the loop so the initial highlight reflects draft.selectedIndex;
                // an index outside 0 to 2 leaves no option highlighted.
                AccountEditView.refreshSelection(list, this);
                linearLayout.addView(linearLayout3);
                // Mask 48 again gives plain single-line text, capped at 10 characters, the length
                // of the YYYY-MM-DD hint.
                AccountEditView.addEditField$default(this, "生日", this.draft.nickname, "YYYY-MM-DD", 10, new DraftFieldSetter(this, 5), 48);
                break;
            }
            // Deletion form: a boxed list of notices, an acknowledgement row with a checkbox, two
            // confirmation fields, then the vermillion action button.
            case 4: {
                final LinearLayout linearLayout4 = new LinearLayout(context);
                linearLayout4.setOrientation(1);
                linearLayout4.setPadding(viewFactory.dpToPx(16), viewFactory.dpToPx(16), viewFactory.dpToPx(16), viewFactory.dpToPx(16));
                linearLayout4.setBackground(ViewFactory.createBoxDrawable(viewFactory, theme.parchmentDeep, 10, null, 12));
                final TextView textView2 = ViewFactory.createTextView(viewFactory, "永久注销前请确认", 16.0f, theme.ink, false, false, 600, 24);
                final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams3.bottomMargin = viewFactory.dpToPx(2);
                linearLayout4.addView(textView2, layoutParams3);
                for (final String text : Lists.listOf(new String[] { "• 当前账号会立即退出，其他设备的登录状态同时失效。", "• 云端同步数据、账号资料和反馈记录将在撤销期结束后清除。", "• 本机单机记录不会因注销账号自动清除。", "• 连续订阅需先在会员中心停止自动续费；必要的支付流水依法留存。", "• 7 天内再次验证登录会撤销申请；清理后可使用相同手机号或用户名注册新账号。" })) {
                    final TextView view = ViewFactory.createTextView(this.viewFactory, text, 12.0f, this.theme.inkSoft, false, false, null, 56);
                    // Extra spacing is the target line height minus the font's top-to-bottom
                    // height; if dpToPx(19) gives 38 and the font spans 32, 6 is added so each
                    // line spans 38.
                    final float n3 = (float)this.viewFactory.dpToPx(19);
                    final Paint.FontMetrics fontMetrics = view.getPaint().getFontMetrics();
                    view.setLineSpacing(n3 - (fontMetrics.bottom - fontMetrics.top), 1.0f);
                    final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams4.topMargin = this.viewFactory.dpToPx(6);
                    linearLayout4.addView(view, layoutParams4);
                }
                linearLayout.addView(linearLayout4);
                final FrameLayout frameLayout = new FrameLayout(context);
                final LinearLayout linearLayout5 = new LinearLayout(context);
                linearLayout5.setGravity(48);
                linearLayout5.setContentDescription((CharSequence)"我已了解上述后果，并已自行备份需要保留的内容");
                linearLayout5.setFocusable(true);
                linearLayout5.setAccessibilityDelegate(new ButtonRoleDelegate(0));
                final TouchState touchState = new TouchState();
                touchState.value = 1.0f;
                linearLayout5.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.75f));
                // Set after the ButtonRoleDelegate above, so this is the delegate the row keeps.
                linearLayout5.setAccessibilityDelegate(new CheckBoxAccessibilityDelegate(this));
                // Draws the box from draft.selected before any click, so a draft already
                // acknowledged shows checked.
                AccountEditView.updateCheckmark(frameLayout, this, context);
                // Row clicks go to DispatchClickListener along with the row and the box frame that
                // updateCheckmark redraws.
                linearLayout5.setOnClickListener(new DispatchClickListener(this, linearLayout5, frameLayout, context, 3));
                // Fixed 20-square box nudged down 1 so it sits beside the first text line, since
                // the row uses top gravity (48).
                final LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(this.viewFactory.dpToPx(20), this.viewFactory.dpToPx(20));
                layoutParams5.topMargin = this.viewFactory.dpToPx(1);
                linearLayout5.addView(frameLayout, layoutParams5);
                final TextView textView3 = ViewFactory.createTextView(this.viewFactory, "我已了解上述后果，并已自行备份需要保留的内容", 13.0f, this.theme.inkSoft, false, false, null, 56);
                // Same line-height technique as the notices, with a 20 target.
                final float n4 = (float)this.viewFactory.dpToPx(20);
                final Paint.FontMetrics fontMetrics2 = textView3.getPaint().getFontMetrics();
                textView3.setLineSpacing(n4 - (fontMetrics2.bottom - fontMetrics2.top), 1.0f);
                final LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams6.leftMargin = this.viewFactory.dpToPx(8);
                linearLayout5.addView(textView3, layoutParams6);
                final LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams7.topMargin = this.viewFactory.dpToPx(24);
                linearLayout.addView(linearLayout5, layoutParams7);
                // Mask 56 (0x38) means no length limit, no password masking and plain single-line
                // text.
                AccountEditView.addEditField$default(this, "当前用户名或手机号", this.draft.verificationCode, "用于确认当前账号", null, new DraftFieldSetter(this, 3), 56);
                // Capped at 4 characters, the length of the phrase shown as the hint.
                AccountEditView.addEditField$default(this, "输入“永久注销”", this.draft.website, "永久注销", 4, new DraftFieldSetter(this, 4), 48);
                break;
            }
            case 3: {
                // Mask 24 (0x18) drops the limit and the password masking but keeps input type 33,
                // text with the email-address variation.
                AccountEditView.addEditField$default(this, "邮箱地址", draft.phoneNumber, "name@example.com", null, new DraftFieldSetter(this, 2), 24);
                break;
            }
            case 2: {
                // Mask 40 (0x28) leaves the password bit clear, so each of these three fields is
                // masked and gets input type 129, text with the password variation.
                AccountEditView.addEditField$default(this, "旧密码（如已设置）", draft.bio, "请输入旧密码", null, new DraftFieldSetter(this, 7), 40);
                AccountEditView.addEditField$default(this, "新密码", draft.region, "至少 6 位", null, new DraftFieldSetter(this, 8), 40);
                // draft.website also holds the deletion phrase. Only one mode's fields are
                // built per view, so the two uses never share a screen.
                AccountEditView.addEditField$default(this, "确认新密码", draft.website, "请再次输入新密码", null, new DraftFieldSetter(this, 1), 40);
                break;
            }
            case 1: {
                // Mask 48 makes this plain single-line text with a 32-character cap.
                AccountEditView.addEditField$default(this, "新用户名", draft.avatarUrl, "请输入新用户名", 32, new DraftFieldSetter(this, 6), 48);
                final TextView textView4 = ViewFactory.createTextView(viewFactory, "用户名为 VIP 专属功能，请谨慎修改。", 12.0f, theme.inkMute, false, false, null, 56);
                final LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams8.topMargin = viewFactory.dpToPx(8);
                linearLayout.addView(textView4, layoutParams8);
                break;
            }
            default:
                throw new InvalidKindException(0);
        }
        final TextView actionButton = this.actionButton;
        actionButton.setText((CharSequence)this.buttonLabel);
        actionButton.setGravity(17);
        // Letter spacing is in ems, so 0.071428575 at the 14-size deletion text adds 1 unit per
        // character and 0.125 at size 16 adds 2.
        actionButton.setLetterSpacing(this.draft.mode == DraftMode.DELETION ? 0.071428575f : 0.125f);
        actionButton.setBackground(ViewFactory.createBoxDrawable(this.viewFactory, (this.draft.mode == DraftMode.DELETION) ? this.theme.vermillion : this.theme.accent, 10, null, 12));
        final float alphaAdjust = (this.draft.mode == DraftMode.DELETION) ? 0.82f : 0.85f;
        actionButton.setFocusable(true);
        actionButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        final TouchState buttonTouchState = new TouchState();
        buttonTouchState.value = 1.0f;
        actionButton.setOnTouchListener(new PressAlphaTouchListener(buttonTouchState, alphaAdjust));
        // setBusy(true) disables this button, so no further clicks reach onSave until
        // setBusy(false).
        actionButton.setOnClickListener(new ClickRouter(11, onSave));
        final LinearLayout content = this.content;
        final TextView actionButton2 = this.actionButton;
        final LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, this.viewFactory.dpToPx((this.draft.mode == DraftMode.DELETION) ? 48 : 50));
        layoutParams9.topMargin = this.viewFactory.dpToPx((this.draft.mode == DraftMode.DELETION) ? 32 : 24);
        content.addView(actionButton2, (ViewGroup.LayoutParams)layoutParams9);
        // Extra 24 of bottom padding below the button, only in deletion mode.
        if (this.draft.mode == DraftMode.DELETION) {
            this.content.setPadding(0, 0, 0, this.viewFactory.dpToPx(24));
        }
    }

    /**
     * Appends a label at the end of content, so a header must be added just before the field it
     * names; addEditField$default does this for each field.
     */
    public final void addSectionHeader(String text) {
        TextView textView = ViewFactory.createTextView(this.viewFactory, text, 13.0f, this.theme.inkSoft, false, false, null, 56);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        ViewFactory viewFactory = this.viewFactory;
        layoutParams.topMargin = viewFactory.dpToPx(16);
        layoutParams.bottomMargin = viewFactory.dpToPx(4);
        this.content.addView(textView, (ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Restyles every option from draft.selectedIndex. With selectedIndex 2, the third option gets
     * the accent fill, white (-1) text, weight 600 and selected state, while the other two get
     * parchmentDeep fill, inkSoft text and weight 400.
     */
    public static final void refreshSelection(ArrayList<TextView> views, AccountEditView editView) {
        int size = views.size();
        for (int i = 0; i < size; i += 1) {
            TextView option = views.get(i);
            ThemeTokens theme = editView.theme;
            boolean selected = editView.draft.selectedIndex == i;
            option.setBackground(ViewFactory.createBoxDrawable(editView.viewFactory, selected ? theme.accent : theme.parchmentDeep, 10, null, 12));
            option.setTextColor(selected ? -1 : theme.inkSoft);
            // Weighted typefaces need API 28; on older versions both states use the regular face,
            // so only colour marks the choice.
            option.setTypeface(Build.VERSION.SDK_INT >= 28
                    ? Typeface.create(Typeface.create("sans-serif", 0), selected ? 600 : 400, false)
                    : Typeface.create("sans-serif", 0));
            option.setSelected(selected);
        }
    }

    /**
     * Redraws the box from draft.selected: checked gives a vermillion fill and border with a
     * centred white check icon, unchecked a transparent (0) fill with a hairline border.
     * removeAllViews runs first, so repeated calls never stack icons.
     */
    public static final void updateCheckmark(FrameLayout $this$updateCheckmark, AccountEditView editView, Context context) {
        ViewFactory viewFactory = editView.viewFactory;
        ThemeTokens theme = editView.theme;
        AccountForm draft = editView.draft;
        boolean checked = draft.selected;
        $this$updateCheckmark.setBackground(ViewFactory.createBoxDrawable(viewFactory, checked ? theme.vermillion : 0, 6, checked ? theme.vermillion : theme.hairline, 8));
        $this$updateCheckmark.removeAllViews();
        if (draft.selected) {
            $this$updateCheckmark.addView(new SvgIconView(context, "check", -1, 0.0f, null, 24), new FrameLayout.LayoutParams(viewFactory.dpToPx(13), viewFactory.dpToPx(13), 17));
        }
    }

    public final AccountForm getDraft() {
        return this.draft;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * busy true disables the button and sets alpha 0.6, false re-enables it at 1. Deletion mode
     * hides the text behind a spinner; every other call shows the working or idle label and undoes
     * any spinner wrapper.
     */
    public final void setBusy(boolean busy) {
        this.actionButton.setEnabled(busy ^ true);
        this.actionButton.setAlpha((float)(busy ? 0.6f : 1.0f));
        if ((this.draft.mode == DraftMode.DELETION) && busy) {
            this.actionButton.setText((CharSequence)"");
            this.actionButton.setCompoundDrawables(null, null, null, null);
            // The tag check means repeated setBusy(true) calls wrap the button only once.
            if (this.content.findViewWithTag((Object)"deletion-progress") == null) {
                final ProgressBar progressBar = new ProgressBar(this.getContext());
                progressBar.setTag((Object)"deletion-progress");
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(-1));
                // Index and layout params are read before removal so the wrapper takes the
                // button's exact slot and size in content.
                final int indexOfChild = this.content.indexOfChild(this.actionButton);
                final ViewGroup.LayoutParams layoutParams = this.actionButton.getLayoutParams();
                // The button must leave content first, because a view that still has a parent
                // cannot be added to another parent.
                this.content.removeView(this.actionButton);
                final FrameLayout frameLayout = new FrameLayout(this.getContext());
                frameLayout.setTag((Object)"deletion-button");
                frameLayout.addView(this.actionButton, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
                frameLayout.addView(progressBar, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(24), 17));
                this.content.addView(frameLayout, indexOfChild, layoutParams);
            }
            return;
        }
        // Reached whenever busy is false, and also when busy is true outside deletion mode.
        this.actionButton.setText((CharSequence)(busy ? "处理中…" : this.buttonLabel));
        final FrameLayout frameLayout2 = (FrameLayout)this.content.findViewWithTag((Object)"deletion-button");
        // Unwrap: the spinner is dropped with the wrapper and the button returns at the wrapper's
        // index with its params; it is removed from the wrapper first so it is free to rejoin
        // content.
        if (frameLayout2 != null) {
            final int indexOfChild2 = this.content.indexOfChild(frameLayout2);
            final ViewGroup.LayoutParams layoutParams2 = frameLayout2.getLayoutParams();
            frameLayout2.removeView(this.actionButton);
            this.content.removeView(frameLayout2);
            this.content.addView(this.actionButton, indexOfChild2, layoutParams2);
        }
    }

    /**
     * Adds a section header and then a single-line field: it passes mask 16 to
     * addInputField$default, which selects single line while forwarding the limit, password flag
     * and input type resolved here. Example: mask 40 resolves to no limit, password true and input
     * type 1.
     */
    public static void addEditField$default(final AccountEditView accountEditView, final String label, final String text, final String hint, Integer maxLength, final Callback onChange, int mask) {
        // Mask bits mark arguments left at their defaults: 0x08 no length limit, 0x10 not a password, 0x20 plain text input
        Integer limit;
        if ((mask & 0x8) != 0) {
            limit = null;
        }
        else {
            limit = maxLength;
        }
        final boolean password = (mask & 0x10) == 0;
        int inputType;
        if ((mask & 0x20) == 0) {
            inputType = 33;
        }
        else {
            inputType = 1;
        }
        accountEditView.addSectionHeader(label);
        AccountEditView.addInputField$default(accountEditView, label, text, hint, limit, password, inputType, onChange, 16);
    }

    /**
     * Builds one themed EditText and appends it to content after any header the caller added.
     * Password fields get input type 129 and ignore the argument; otherwise multi-line fields OR
     * in 0x20000, the multi-line flag, so 1 becomes 0x20001.
     */
    public static void addInputField$default(final AccountEditView accountEditView, final String label, final String text, final String hint, Integer maxLength, boolean password, final int inputTypeArg, final Callback onChange, int mask) {
        final ViewFactory viewFactory = accountEditView.viewFactory;
        int inputType = 1;
        // Mask bits mark arguments left at their defaults: 0x10 single line, 0x20 not a password, 0x40 plain text input
        final boolean multiLine = (mask & 0x10) == 0;
        if ((mask & 0x20) != 0) {
            password = false;
        }
        if ((mask & 0x40) == 0) {
            inputType = inputTypeArg;
        }
        final EditText editText = new EditText(accountEditView.getContext());
        editText.setContentDescription((CharSequence)label);
        editText.setTextSize(15.0f);
        final ThemeTokens theme = accountEditView.theme;
        editText.setTextColor(theme.ink);
        editText.setHintTextColor(theme.inkMute);
        editText.setHint((CharSequence)hint);
        editText.setBackground(ViewFactory.createBoxDrawable(viewFactory, theme.parchmentDeep, 10, null, 12));
        editText.setPadding(viewFactory.dpToPx(16), viewFactory.dpToPx(10), viewFactory.dpToPx(16), viewFactory.dpToPx(10));
        if (password) {
            inputType = 129;
        }
        else if (multiLine) {
            inputType = (inputType | 0x20000);
        }
        editText.setInputType(inputType);
        if (password) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setTypeface(Typeface.create("sans-serif", 0));
        // Replaces the field's filter list with a single length cap; a null maxLength leaves input
        // unlimited.
        if (maxLength != null) {
            editText.setFilters(new InputFilter[] { (InputFilter)new InputFilter.LengthFilter((int)maxLength) });
        }
        editText.setSingleLine(!multiLine);
        int gravity;
        // Multi-line fields start text at the top and get a 64 minimum height, while single-line
        // fields centre vertically; both are start-aligned (0x800003).
        if (multiLine) {
            gravity = 48;
        }
        else {
            gravity = 16;
        }
        editText.setGravity(gravity | 0x800003);
        if (multiLine) {
            editText.setMinHeight(viewFactory.dpToPx(64));
        }
        // Text is set before the watcher is attached, so seeding the field does not call onChange;
        // only later edits do.
        editText.setText((CharSequence)text);
        editText.addTextChangedListener(new TextChangeWatcher(onChange, 1));
        accountEditView.content.addView(editText, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
    }
}
