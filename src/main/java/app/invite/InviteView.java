/*
 * Builds the invite screen as one vertical layout: a header bar above a pull-to-refresh scroll
 * column that holds a badge area and four cards. The cards show the user's code, a field for
 * binding a friend's code, milestone rewards and recent invitees. The constructor creates the
 * fixed widgets once and wires in the back, share, bind and refresh actions. bindData then clears
 * and rebuilds the badge, rewards and recent sections from JSON each time data arrives. Claim
 * buttons made there are kept by milestone count, so updateClaimButtons can later disable them and
 * put a spinner on one; the busy flag it sets also drives updateBindButton.
 */
package app.invite;

import app.main.CallbackAdapter;
import app.main.CallbackWrapper;
import app.main.MainActionTask;
import app.overlay.ClickRouter;
import app.overlay.DispatchTask;
import app.util.TouchState;
import app.login.DeferredAction;
import app.login.InputWatcher;
import app.bridera.ActionClickListener;
import app.imagecrop.BackHeaderBar;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.ViewFactory;
import app.collect.Lists;
import app.core.Pair2;
import app.glance.support.WidgetUtils;
import app.refresh.PullRefreshLayout;
import app.internal.CompatHelper;
import app.text.StringSplitter;
import app.function.Callback;
import app.function.Clock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InviteView extends LinearLayout {

    /**
     * Kept as given and not read by any method here.
     */
    public final CallbackAdapter callbacks;
    /**
     * Shared by all helpers for dp-to-pixel sizes and box backgrounds, so it is created before any
     * widget below is styled.
     */
    public final ViewFactory styler;

    public final PullRefreshLayout refreshLayout;
    public final ScrollView scrollView;
    public final EditText codeInput;
    /**
     * The badge, rewards and recent columns live for the life of the view; bindData only swaps
     * their children.
     */
    public final LinearLayout badgeBox;
    public final LinearLayout rewardsBox;
    public final LinearLayout recentBox;
    /**
     * Starts with a placeholder of dots, which bindData also falls back to when the data has no
     * usable code.
     */
    public final TextView inviteCodeText;
    public final FrameLayout bindButton;
    /**
     * Maps a milestone's required count to its claim button, in the order the milestones arrived.
     * It is filled by bindData and read by updateClaimButtons. If two milestones share a count,
     * the later button replaces the earlier entry, and only that later button is updated.
     */
    public final LinkedHashMap<Integer, FrameLayout> claimButtons;

    public Callback onCode;

    /**
     * While true, the bind button is disabled and shows a spinner instead of its label; only
     * updateClaimButtons writes it.
     */
    public boolean busy;

    public InviteView(
            MainActivity activity,
            MainActionTask back,
            DispatchTask share,
            DispatchTask bind,
            Clock onRefresh,
            CallbackAdapter callbacks) {
        super(activity);
        this.callbacks = callbacks;
        this.styler = new ViewFactory(activity);
        this.refreshLayout = new PullRefreshLayout(activity);
        this.scrollView = new ScrollView(activity);
        this.codeInput = new EditText(activity);
        this.badgeBox = createColumn();
        this.rewardsBox = createColumn();
        this.recentBox = createColumn();
        this.inviteCodeText = createText("········", 30f, "#6548B5", 900, true);
        this.bindButton = new FrameLayout(activity);
        this.claimButtons = new LinkedHashMap<>();

        // The root holds the header with a fixed 44dp height and the refresh layout, which takes
        // the remaining height through weight 1 and height 0.
        setOrientation(VERTICAL);
        // A three-stop top-to-bottom gradient with square corners (radius 0) behind the whole
        // screen, which shows through the translucent cards.
        setBackground(createGradient(new String[]{"#667EEA", "#764BA2", "#8E54E9"}, 0, false));

        PullRefreshLayout refresh = this.refreshLayout;
        BackHeaderBar header = new BackHeaderBar(activity, "推广大使", back);
        ScrollView scroll = this.scrollView;
        LinearLayout content = createColumn();

        EditText codeInput = this.codeInput;
        LinearLayout badgeBox = this.badgeBox;
        LinearLayout rewardsBox = this.rewardsBox;
        LinearLayout recentBox = this.recentBox;

        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, this.styler.dpToPx(44)));
        LinearLayout column = content;
        // The 40dp bottom padding leaves room below the last card when scrolled to the end.
        column.setPadding(
                this.styler.dpToPx(16),
                this.styler.dpToPx(16),
                this.styler.dpToPx(16),
                this.styler.dpToPx(40));
        badgeBox.setGravity(Gravity.CENTER_HORIZONTAL);
        badgeBox.setPadding(0, this.styler.dpToPx(18), 0, this.styler.dpToPx(18));
        column.addView(badgeBox);

        ViewGroup inviteCard = createSectionCard("我的邀请码");
        this.inviteCodeText.setLetterSpacing(0.2f / 1.2f);
        LayoutParams inviteCodeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inviteCodeParams.bottomMargin = this.styler.dpToPx(14);
        inviteCard.addView(this.inviteCodeText, inviteCodeParams);
        FrameLayout shareButton = createButton("分享给好友", "#667EEA", share);
        // Replaces the flat box background that createButton just set with a diagonal two-colour
        // gradient at 12dp radius.
        shareButton.setBackground(createGradient(new String[]{"#667EEA", "#8E54E9"}, 12, true));
        shareButton.setContentDescription("分享邀请码给好友");
        inviteCard.addView(shareButton, new LayoutParams(LayoutParams.MATCH_PARENT, this.styler.dpToPx(48)));
        TextView inviteHint = newText(this, "好友注册时填写邀请码，并创建首条事项后计为有效邀请。", 12f, "#777777", 0, 8);
        inviteHint.setLineSpacing(this.styler.dpToPx(4), 1f);
        LayoutParams inviteHintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inviteHintParams.topMargin = this.styler.dpToPx(10);
        inviteCard.addView(inviteHint, inviteHintParams);
        column.addView(inviteCard);

        ViewGroup bindCard = createSectionCard("绑定好友邀请码");
        LinearLayout bindRow = new LinearLayout(activity);
        bindRow.setGravity(Gravity.CENTER_VERTICAL);
        codeInput.setTextSize(15f);
        codeInput.setTextColor(WidgetUtils.parseHexColor("#302A46"));
        codeInput.setHintTextColor(WidgetUtils.parseHexColor("#999999"));
        codeInput.setHint("注册 7 天内可绑定");
        codeInput.setBackground(ViewFactory.createBoxDrawable(this.styler, WidgetUtils.parseHexColor("#F5F3FA"), 10, null, 12));
        codeInput.setPadding(this.styler.dpToPx(14), 0, this.styler.dpToPx(14), 0);
        codeInput.setSingleLine(true);
        // Asks the keyboard for capital letters. The 14-character length filter below caps what
        // can be typed or pasted.
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the keyboard's Done action goes through EditorActionListener with the same bind
        // action the button uses.
        codeInput.setOnEditorActionListener(new EditorActionListener(bind, 0));
        codeInput.addTextChangedListener(new InputWatcher(codeInput, this, 2));
        bindRow.addView(codeInput, new LayoutParams(0, this.styler.dpToPx(48), 1f));

        this.bindButton.setBackground(ViewFactory.createBoxDrawable(this.styler, WidgetUtils.parseHexColor("#7254C7"), 10, null, 12));
        this.bindButton.setFocusable(true);
        // Unlike the buttons from createButton, the bind button is built inline because
        // updateBindButton must later replace its children, enabled state and alpha.
        this.bindButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState bindTouchState = new TouchState();
        bindTouchState.alpha = 1f;
        this.bindButton.setOnTouchListener(new PressAlphaTouchListener(bindTouchState, 0.2f));
        this.bindButton.setContentDescription("绑定");
        this.bindButton.setOnClickListener(new ClickRouter(7, bind));
        LayoutParams bindButtonParams = new LayoutParams(this.styler.dpToPx(76), this.styler.dpToPx(48));
        bindButtonParams.leftMargin = this.styler.dpToPx(10);
        bindRow.addView(this.bindButton, bindButtonParams);
        bindCard.addView(bindRow);
        column.addView(bindCard);

        ViewGroup rewardsCard = createSectionCard("荣誉与会员奖励");
        rewardsCard.addView(rewardsBox);
        column.addView(rewardsCard);

        ViewGroup recentCard = createSectionCard("最近邀请");
        recentCard.addView(recentBox);
        column.addView(recentCard);
        // With fill-viewport off, the column keeps its natural height inside the scroll view
        // instead of stretching to fill it.
        scroll.setFillViewport(false);
        scroll.addView(column);
        refresh.addView(scroll);
        // A pull gesture reaches onRefresh through CallbackWrapper; the spinner is stopped only
        // when updateClaimButtons is called with refreshing false.
        refresh.setOnRefreshListener(new CallbackWrapper(6, onRefresh));
        addView(refresh, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // Renders the empty state (loading badge name, zero stats, placeholder code, empty-invites
        // message) before any data exists. It must run before updateClaimButtons so the claim map
        // is in its cleared state.
        bindData(null, new JSONArray());
        // Sets busy to false and stops refreshing. The bind button starts disabled at alpha 0.45
        // because the code field is empty.
        updateClaimButtons(false, null, false);
    }

    public final EditText getCodeInput() {
        return this.codeInput;
    }

    public final Callback getOnCode() {
        return this.onCode;
    }

    public final void setOnCode(Callback callback) {
        this.onCode = callback;
    }

    public final PullRefreshLayout getRefresh() {
        return this.refreshLayout;
    }

    public final ScrollView getScroll() {
        return this.scrollView;
    }

    /**
     * data may be null, in which case every field falls back to a default; invitees must not be
     * null because its length is read directly. Every call first clears all three sections and the
     * claim map, so repeated calls replace content instead of adding to it.
     */
    public final void bindData(JSONObject data, JSONArray invitees) {
        try {
            this.badgeBox.removeAllViews();
            this.rewardsBox.removeAllViews();
            this.recentBox.removeAllViews();
            this.claimButtons.clear();

            JSONObject badge = data != null ? data.optJSONObject("badge") : null;
            // The emoji comes from WidgetUtils.badgeEmoji using the badge code, or null when there
            // is no badge object.
            this.badgeBox.addView(newText(this, WidgetUtils.badgeEmoji(badge != null ? badge.optString("code") : null), 58f, "#FFFFFF", 0, 8));
            Object badgeName = badge != null ? badge.opt("name") : null;
            // Only a non-empty String counts. A missing key, JSON null, a number or "" all fall
            // back to the loading text below.
            String resolvedName = badgeName instanceof String && !((String) badgeName).isEmpty() ? (String) badgeName : null;
            if (resolvedName == null) {
                resolvedName = "载入中";
            }
            TextView badgeNameText = createText(resolvedName, 24f, "#FFFFFF", 800, true);
            LayoutParams badgeNameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            badgeNameParams.topMargin = this.styler.dpToPx(6);
            this.badgeBox.addView(badgeNameText, badgeNameParams);
            TextView badgeHint = newText(this, "真实邀请、一起记录，解锁专属荣誉与会员天数", 14f, "#FFFFFF", 0, 8);
            badgeHint.setAlpha(0.82f);
            LayoutParams badgeHintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            badgeHintParams.topMargin = this.styler.dpToPx(8);
            this.badgeBox.addView(badgeHint, badgeHintParams);

            Context context = getContext();
            LinearLayout statBox = new LinearLayout(context);
            statBox.setGravity(Gravity.CENTER_VERTICAL);
            // A white fill whose alpha is 0.14 clamped to 0..1 and scaled to 255, giving 35.
            // Color.red/green/blue of -1 (0xFFFFFFFF) are each 255.
            statBox.setBackground(ViewFactory.createBoxDrawable(this.styler, Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.14, 0.0d, 1.0d) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)), 16, null, 12));
            statBox.setPadding(0, this.styler.dpToPx(12), 0, this.styler.dpToPx(12));
            // optInt returns 0 when the key is missing or not numeric, so null data and absent
            // counts both show 0.
            int qualifiedCount = data != null ? data.optInt("qualified_count") : 0;
            int pendingCount = data != null ? data.optInt("pending_count") : 0;
            Iterator<Pair2<Integer, String>> statIterator = Lists.listOf(new Pair2<>(qualifiedCount, "有效邀请"), new Pair2<>(pendingCount, "待创建事项")).iterator();
            int statIndex = 0;
            while (statIterator.hasNext()) {
                int currentIndex = statIndex + 1;
                Pair2<Integer, String> stat = statIterator.next();
                // Index 1 is the second stat, so one 1dp by 34dp divider sits between the two
                // equally weighted columns; the divider alpha is 0.25 × 255, which gives 63.
                if (statIndex == 1) {
                    View divider = new View(getContext());
                    divider.setBackgroundColor(Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.25, 0.0d, 1.0d) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)));
                    statBox.addView(divider, new LayoutParams(this.styler.dpToPx(1), this.styler.dpToPx(34)));
                }
                LinearLayout statColumn = createColumn();
                statColumn.setGravity(Gravity.CENTER);
                statColumn.addView(createText(String.valueOf(stat.first.intValue()), 24f, "#FFFFFF", 800, true));
                TextView statLabel = newText(this, stat.second, 12f, "#FFFFFF", 0, 8);
                statLabel.setAlpha(0.75f);
                statColumn.addView(statLabel);
                statBox.addView(statColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                statIndex = currentIndex;
            }
            // The box is added with width 0 and no weight, which leaves its size to the runnable
            // posted below. View.post runs that runnable on the UI thread after this method
            // returns, or once the view is attached.
            LayoutParams statBoxParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            statBoxParams.topMargin = this.styler.dpToPx(18);
            statBoxParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.badgeBox.addView(statBox, statBoxParams);
            statBox.post(new LayoutWidthRunnable(statBox, this, 0));

            // A missing next milestone switches to the all-badges-complete message in the else
            // branch.
            JSONObject nextMilestone = data != null ? data.optJSONObject("next_milestone") : null;
            if (nextMilestone != null) {
                Context nextContext = getContext();
                JSONObject next = data.optJSONObject("next_milestone");
                double nextProgress;
                if (next == null) {
                    nextProgress = 1.0d;
                } else {
                    JSONObject badgeObj = data.optJSONObject("badge");
                    double badgeCount = badgeObj != null ? badgeObj.optDouble("count", 0.0d) : 0.0d;
                    // Progress runs from the current badge's count to the next milestone's count.
                    // For example, badge count 5, 7 qualified and next count 10 gives (7−5)/(10−5)
                    // = 0.4. The result is clamped to 0..1, so counts past the target show a full
                    // bar.
                    nextProgress = kotlin.ranges.RangesKt.coerceIn((data.optDouble("qualified_count") - badgeCount) / (next.optDouble("count") - badgeCount), 0.0d, 1.0d);
                }
                MilestoneProgressView milestoneProgress = new MilestoneProgressView(nextContext, nextProgress);
                LinearLayout progressBox = createColumn();
                progressBox.addView(milestoneProgress, new LayoutParams(LayoutParams.MATCH_PARENT, this.styler.dpToPx(8)));
                // The remaining number is floored at zero. Next count 10 with 7 qualified shows 3;
                // with 12 qualified it shows 0.
                TextView progressHint = newText(this, "再邀请 " + Math.max(0, nextMilestone.optInt("count") - data.optInt("qualified_count")) + " 人升级为" + nextMilestone.optString("badge_name"), 12f, "#FFFFFF", 0, 8);
                LayoutParams progressHintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                progressHintParams.topMargin = this.styler.dpToPx(7);
                progressBox.addView(progressHint, progressHintParams);
                LayoutParams progressBoxParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                progressBoxParams.topMargin = this.styler.dpToPx(16);
                this.badgeBox.addView(progressBox, progressBoxParams);
                progressBox.post(new LayoutWidthRunnable(progressBox, this, 1));
            } else {
                // Defaults 16 keeps weight 700 and leaves the text uncentered.
                TextView completeText = newText(this, "你已点亮全部推广荣誉", 14f, "#FFD166", 700, 16);
                LayoutParams completeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                completeParams.topMargin = this.styler.dpToPx(14);
                this.badgeBox.addView(completeText, completeParams);
            }

            Object inviteCode = data != null ? data.opt("invite_code") : null;
            String resolvedInviteCode = inviteCode instanceof String && !((String) inviteCode).isEmpty() ? (String) inviteCode : null;
            if (resolvedInviteCode == null) {
                resolvedInviteCode = "········";
            }
            this.inviteCodeText.setText(resolvedInviteCode);

            JSONArray milestones = data != null ? data.optJSONArray("milestones") : null;
            if (milestones == null) {
                milestones = new JSONArray();
            }
            int milestoneIndex = 0;
            int milestoneCount = milestones.length();
            while (milestoneIndex < milestoneCount) {
                // getJSONObject throws JSONException when an element is not an object. The catch
                // at the end rethrows it unchecked, leaving the sections partly rebuilt.
                JSONObject milestone = milestones.getJSONObject(milestoneIndex);
                Context rowContext = getContext();
                LinearLayout rewardRow = new LinearLayout(rowContext);
                rewardRow.setGravity(Gravity.CENTER_VERTICAL);
                rewardRow.setPadding(0, this.styler.dpToPx(10), 0, this.styler.dpToPx(10));
                TextView rewardBadge = newText(this, WidgetUtils.badgeEmoji(milestone.optString("badge_code")), 27f, "#302A46", 0, 24);
                rewardRow.addView(rewardBadge, new LayoutParams(this.styler.dpToPx(40), LayoutParams.WRAP_CONTENT));
                LinearLayout rewardText = createColumn();
                String rewardName = milestone.optString("badge_name");
                rewardText.addView(newText(this, rewardName, 15f, "#302A46", 700, 16));
                TextView rewardInfo = newText(this, milestone.optInt("count") + " 位有效好友 · 会员 +" + milestone.optInt("days") + " 天", 12f, "#8A849B", 0, 24);
                LayoutParams rewardInfoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rewardInfoParams.topMargin = this.styler.dpToPx(2);
                rewardText.addView(rewardInfo, rewardInfoParams);
                rewardRow.addView(rewardText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                String status = milestone.optString("status");
                // Only status "available" gets a claim button. Its DeferredAction carries the
                // milestone count, the same key stored in claimButtons. Every other status gets a
                // text label: green for "claimed", grey for anything else, including a missing
                // status.
                if (Objects.equals(status, "available")) {
                    int count = milestone.optInt("count");
                    FrameLayout claimButton = createButton("领取", "#7655CB", new DeferredAction(count, 1, this));
                    rewardRow.addView(claimButton, new LayoutParams(this.styler.dpToPx(54), this.styler.dpToPx(36)));
                    this.claimButtons.put(count, claimButton);
                } else {
                    TextView statusText = newText(this, Objects.equals(status, "claimed") ? "已领取" : "未解锁", 12f, Objects.equals(status, "claimed") ? "#2BA66A" : "#AAAAAA", 0, 24);
                    rewardRow.addView(statusText);
                }
                this.rewardsBox.addView(rewardRow);
                View rewardDivider = new View(getContext());
                rewardDivider.setBackgroundColor(WidgetUtils.parseHexColor("#EEEAF7"));
                // Each reward row is followed by a 1px divider, including the last one.
                this.rewardsBox.addView(rewardDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                milestoneIndex++;
            }

            // The empty message is added only when there are no invitees; the loop below then runs
            // zero times.
            if (invitees.length() == 0) {
                TextView emptyText = newText(this, "还没有邀请记录，分享你的专属邀请码吧", 14f, "#999999", 0, 8);
                emptyText.setPadding(0, this.styler.dpToPx(12), 0, this.styler.dpToPx(12));
                this.recentBox.addView(emptyText);
            }
            int inviteeIndex = 0;
            int inviteeCount = invitees.length();
            while (inviteeIndex < inviteeCount) {
                JSONObject invitee = invitees.getJSONObject(inviteeIndex);
                Object nickname = invitee.opt("nickname");
                String relationLabel = nickname instanceof String && !((String) nickname).isEmpty() ? (String) nickname : null;
                String status = invitee.optString("status");
                Context inviteeContext = getContext();
                LinearLayout inviteeRow = new LinearLayout(inviteeContext);
                inviteeRow.setGravity(Gravity.CENTER_VERTICAL);
                inviteeRow.setPadding(0, this.styler.dpToPx(9), 0, this.styler.dpToPx(9));
                // The avatar text is taken from the raw nickname, or from 友 when it is missing.
                // The longer 新朋友 fallback is assigned only afterwards, so it never reaches the
                // avatar.
                String avatarText = StringSplitter.take(1, relationLabel != null ? relationLabel : "友");
                TextView avatarText2 = newText(this, avatarText, 14f, "#000000", 0, 8);
                avatarText2.setBackground(ViewFactory.createBoxDrawable(this.styler, WidgetUtils.parseHexColor("#EEE8FF"), 17, null, 12));
                inviteeRow.addView(avatarText2, new LayoutParams(this.styler.dpToPx(34), this.styler.dpToPx(34)));
                LinearLayout inviteeText = createColumn();
                if (relationLabel == null) {
                    relationLabel = "新朋友";
                }
                inviteeText.addView(newText(this, relationLabel, 14f, "#332D49", 600, 16));
                long createTime = invitee.optLong("create_time");
                // create_time is read as epoch seconds and shown as a date in the device's zone. A
                // missing value gives 0, which prints 1970/01/01 in UTC and the day before in
                // zones west of it.
                String formattedTime = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT).format(Instant.ofEpochSecond(createTime).atZone(ZoneId.systemDefault()));
                TextView inviteeTime = newText(this, formattedTime, 11f, "#AAAAAA", 0, 24);
                LayoutParams inviteeTimeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                inviteeTimeParams.topMargin = this.styler.dpToPx(2);
                inviteeText.addView(inviteeTime, inviteeTimeParams);
                LayoutParams inviteeTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                inviteeTextParams.leftMargin = this.styler.dpToPx(10);
                inviteeRow.addView(inviteeText, inviteeTextParams);
                // "qualified" is shown in green and every other status in amber. Any value other
                // than "qualified" or "pending" is labelled as not passed.
                String statusLabel = Objects.equals(status, "qualified") ? "有效" : Objects.equals(status, "pending") ? "待创建事项" : "未通过";
                TextView statusText = newText(this, statusLabel, 12f, Objects.equals(status, "qualified") ? "#26A269" : "#D09232", 0, 24);
                inviteeRow.addView(statusText);
                this.recentBox.addView(inviteeRow);
                inviteeIndex++;
            }
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchecked so bindData needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds a white, indeterminate 20dp spinner centred in the container. Both callers remove the
     * container's children first, so the spinner replaces the label.
     */
    public final void showLoading(FrameLayout container) {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        container.addView(progressBar, new FrameLayout.LayoutParams(this.styler.dpToPx(20), this.styler.dpToPx(20), Gravity.CENTER));
    }

    public final void updateBindButton() {
        // Enabled only when not busy and the trimmed input is non-empty. Typing only spaces keeps
        // the button disabled.
        boolean shouldEnable = !this.busy && CompatHelper.trimWhitespace(this.codeInput.getText().toString()).length() > 0;
        this.bindButton.setEnabled(shouldEnable);
        // Reads back isEnabled rather than shouldEnable, so the alpha always matches the button's
        // actual state: full when enabled, 0.45 when not.
        this.bindButton.setAlpha(this.bindButton.isEnabled() ? 1f : 0.45f);
        this.bindButton.removeAllViews();
        if (this.busy) {
            showLoading(this.bindButton);
        } else {
            this.bindButton.addView(createText("绑定", 14f, "#FFFFFF", 700, true), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * isBusy feeds updateBindButton, and refreshing drives the pull-to-refresh spinner.
     * loadingCount null enables every claim button with its label. A count disables all of them
     * and shows the spinner only on the button with that key; a count matching no key disables
     * them all without any spinner.
     */
    public final void updateClaimButtons(boolean isBusy, Integer loadingCount, boolean refreshing) {
        this.busy = isBusy;
        this.refreshLayout.setRefreshing(refreshing);
        updateBindButton();
        Set<Map.Entry<Integer, FrameLayout>> entries = this.claimButtons.entrySet();
        for (Map.Entry<Integer, FrameLayout> entry : entries) {
            int count = entry.getKey().intValue();
            FrameLayout button = entry.getValue();
            button.setEnabled(loadingCount == null);
            button.removeAllViews();
            if (loadingCount == null || loadingCount.intValue() != count) {
                button.addView(createText("领取", 14f, "#FFFFFF", 700, true), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                showLoading(button);
            }
        }
    }

    // Bit 8 of defaults selects the default weight 400, bit 16 leaves the text uncentered.
    public static TextView newText(InviteView inviteView, String text, float sizeSp, String colorHex, int weight, int defaults) {
        // For example, defaults 24 has both bits set and yields weight 400, not centred, while
        // defaults 16 keeps the given weight and also leaves the text uncentred.
        return inviteView.createText(text, sizeSp, colorHex, (defaults & 8) != 0 ? 400 : weight, (defaults & 0x10) == 0);
    }

    public final TextView createText(String text, float sizeSp, String colorHex, int weight, boolean centered) {
        // Colours are given as hex strings and parsed here, so every builder in this class passes
        // strings such as #FFFFFF.
        TextView textView = ViewFactory.createTextView(
                this.styler,
                text,
                sizeSp,
                WidgetUtils.parseHexColor(colorHex),
                false,
                false,
                Integer.valueOf(weight),
                24
        );
        if (centered) {
            textView.setGravity(Gravity.CENTER);
        }
        return textView;
    }

    public final LinearLayout createColumn() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(VERTICAL);
        return linearLayout;
    }

    public final LinearLayout createSectionCard(String headerText) {
        LinearLayout section = createColumn();
        // Near-opaque white at alpha 0.97 × 255, which gives 247, with an 18dp radius.
        section.setBackground(ViewFactory.createBoxDrawable(this.styler, Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.97, 0.0d, 1.0d) * 255), Color.red(-1), Color.green(-1), Color.blue(-1)), 18, null, 12));
        section.setPadding(
                this.styler.dpToPx(18),
                this.styler.dpToPx(18),
                this.styler.dpToPx(18),
                this.styler.dpToPx(18));
        LayoutParams sectionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sectionParams.bottomMargin = this.styler.dpToPx(14);
        // Setting the params on the card itself keeps its 14dp bottom gap when a caller adds it
        // with a plain addView.
        section.setLayoutParams(sectionParams);
        TextView header = newText(this, headerText, 17f, "#2E2850", 700, 16);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.bottomMargin = this.styler.dpToPx(14);
        section.addView(header, headerParams);
        return section;
    }

    public final FrameLayout createButton(String text, String colorHex, Clock action) {
        FrameLayout button = new FrameLayout(getContext());
        button.setBackground(ViewFactory.createBoxDrawable(this.styler, WidgetUtils.parseHexColor(colorHex), 16, null, 12));
        button.setFocusable(true);
        button.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState touchState = new TouchState();
        touchState.alpha = 1f;
        // The touch listener gets its own TouchState, starting at alpha 1, for each button it is
        // set on.
        button.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.85f));
        button.setContentDescription(text);
        // Clicks reach the given action through ActionClickListener. The share button passes its
        // DispatchTask here, and claim buttons pass a DeferredAction.
        button.setOnClickListener(new ActionClickListener(action, 7));
        button.addView(createText(text, 15f, "#FFFFFF", 700, true), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    public final GradientDrawable createGradient(String[] colors, int radius, boolean isDiagonal) {
        // Diagonal runs top-left to bottom-right; otherwise the colours run top to bottom in array
        // order.
        GradientDrawable.Orientation orientation = isDiagonal ? GradientDrawable.Orientation.TL_BR : GradientDrawable.Orientation.TOP_BOTTOM;
        ArrayList<Integer> parsedColors = new ArrayList<>(colors.length);
        for (String color : colors) {
            parsedColors.add(WidgetUtils.parseHexColor(color));
        }
        GradientDrawable gradient = new GradientDrawable(orientation, C2.o_2.E0(parsedColors));
        // The radius is given in dp and converted to pixels, so 0 yields square corners.
        gradient.setCornerRadius(this.styler.dpToPx(radius));
        return gradient;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original exception propagates as
        // is; the declared RuntimeException return only lets callers write throw.
        throw (T) thrown;
    }
}
