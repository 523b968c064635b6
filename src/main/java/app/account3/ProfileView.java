/*
 * Builds the account profile screen entirely in code and keeps as fields the labels and containers
 * that other code fills in later. The constructor stacks a 44dp header with a back button above a
 * weighted ScrollView. The ScrollView holds the profile card, a hidden recovery guide, the menu
 * card of action rows, a logout button and an underlined delete-account link. Clicks go to
 * ClickRouter, ClickHandler or AccountActionClickListener, built with either the passed
 * AccountAction or this view. setAvatarBusy and setDownloadBusy switch the avatar and download row
 * between idle and working, and close releases the avatar image view.
 */
package app.account3;

import app.account2.AccountAction;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.dispatch.ReflectionCache;
import app.dispatch.Binder2;
import app.function.Callback;
import app.glance.support.WidgetUtils;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.UrlImageView;
import app.imagecrop.ViewFactory;
import app.main.CallbackWrapper;
import kotlin.ranges.RangesKt;
import app.overlay.ClickHandler;
import app.overlay.ClickRouter;
import app.theme.ThemeTokens;
import app.core.MemberRow;
import app.main.CallbackAdapter;
import app.util.NullChecks;
import app.util.TouchState;
import androidx.core.graphics.ColorUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProfileView extends LinearLayout implements Closeable {
   public static final int DEFAULT_FLAGS;
   public final ThemeTokens theme;
   public final CallbackAdapter callbacks;
   /** The same callbacks, under the name the row listeners use. */
   public final CallbackAdapter host;
   public final ViewFactory viewFactory;
   public final FrameLayout avatarContainer;
   /**
    * Built with the image worker and 512, then set to GONE in the constructor; while hidden,
    * avatarInitialLabel underneath is what shows.
    */
   public final UrlImageView avatarView;
   public final TextView avatarInitialLabel;
   /**
    * A dimmed circle with a white spinner, drawn above the avatar; only setAvatarBusy(true) makes
    * it visible.
    */
   public final FrameLayout avatarOverlay;
   public final TextView nicknameLabel;
   public final TextView vipBadge;
   public final TextView seatLabel;
   public final TextView daysLabel;
   public final TextView pointsLabel;
   public final TextView balanceLabel;
   public final TextView emailStatusLabel;
   /**
    * Holds exactly one indicator at a time, which setDownloadBusy replaces on every call.
    */
   public final FrameLayout downloadContainer;
   /**
    * Despite its name, this label is attached to the end of the WeChat row, not the download row.
    */
   public final TextView downloadLoadingLabel;
   /**
    * Starts GONE and this class never changes its visibility, so only outside code can show it.
    */
   public final LinearLayout hiddenGuide;
   public final TextView hiddenGuideTitle;
   public final TextView hiddenGuideBody;
   public String currentValue;
   /**
    * Both rows stay null until the constructor's menu loop assigns them; setDownloadBusy checks
    * downloadRow for null.
    */
   public LinearLayout wechatRow;
   public LinearLayout downloadRow;

   static {
      DEFAULT_FLAGS = 0;
   }

   /**
    * Builds the whole tree eagerly: styles is used only by the back button's router and
    * imageWorker only by the avatar image view.
    */
   public ProfileView(Context context, ThemeTokens theme, Executor imageWorker, AccountAction styles, Callback callback) {
      super(context);
      int parchmentDeep = theme.parchmentDeep;
      int hairline = theme.hairline;
      int accent = theme.accent;
      NullChecks.checkParameter("imageWorker", imageWorker);
      this.theme = theme;
      // The callback is cast to CallbackAdapter, so passing any other Callback implementation fails
      // here with a ClassCastException.
      this.callbacks = this.host = (CallbackAdapter) callback;
      this.viewFactory = new ViewFactory(context);
      this.avatarContainer = new FrameLayout(context);
      this.avatarView = new UrlImageView(context, imageWorker, 512);
      // Placeholder initial shown in the avatar slot until avatarView is made visible.
      this.avatarInitialLabel = ViewFactory.createTextView$default(this.viewFactory, "客", 34.0F, theme.ink, false, false, 300, 24);
      this.avatarOverlay = new FrameLayout(context);
      this.nicknameLabel = ViewFactory.createTextView$default(this.viewFactory, "未具名", 22.0F, theme.ink, false, false, 500, 24);
      // Color -1 is opaque white; the gold box background is set later in the name row.
      this.vipBadge = ViewFactory.createTextView$default(this.viewFactory, "VIP", 11.0F, -1, false, false, 700, 24);
      this.seatLabel = ViewFactory.createTextView$default(this.viewFactory, "此处尚无座右铭", 12.0F, theme.inkMute, false, false, null, 56);
      this.daysLabel = ViewFactory.createTextView$default(this.viewFactory, "已加入 0 天", 12.0F, theme.inkSoft, false, false, null, 56);
      this.pointsLabel = ViewFactory.createTextView$default(this.viewFactory, "0", 18.0F, theme.ink, false, false, 600, 24);
      this.balanceLabel = ViewFactory.createTextView$default(this.viewFactory, "￥0.00", 18.0F, theme.ink, false, false, 600, 24);
      // Same text and style as the VIP badge, but it is attached to the USERNAME row with a gold
      // box background.
      this.emailStatusLabel = ViewFactory.createTextView$default(this.viewFactory, "VIP", 10.0F, -1, false, false, 700, 24);
      this.downloadContainer = new FrameLayout(context);
      this.downloadLoadingLabel = ViewFactory.createTextView$default(this.viewFactory, "加载中", 12.0F, theme.inkMute, false, false, null, 56);
      LinearLayout guide = new LinearLayout(context);
      // Orientation 1 is VERTICAL and visibility 8 is GONE.
      guide.setOrientation(1);
      guide.setVisibility(8);
      this.hiddenGuide = guide;
      // In dark mode the title color is 55% accent and 45% white (-1); for example, an accent
      // channel of 0 becomes about 115.
      int titleColor = theme.darkMode ? ColorUtils.blendARGB(accent, -1, 0.45F) : accent;
      this.hiddenGuideTitle = ViewFactory.createTextView$default(this.viewFactory, "找回原账号", 14.0F, titleColor, true, false, null, 48);
      this.hiddenGuideBody = ViewFactory.createTextView$default(this.viewFactory, "验证原账号后，自动绑定微信并切换。", 13.0F, theme.inkSoft, false, false, null, 56);
      this.currentValue = "";
      this.setOrientation(1);
      GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
      // The theme's primary gradient runs top-left to bottom-right behind both the header and the
      // scrolling content.
      int[] colors = theme.gradient("primary");
      this.setBackground(new GradientDrawable(orientation, colors));

      // Header: centered title and back button
      ViewGroup header = new FrameLayout(context);
      TextView titleView = ViewFactory.createTextView$default(this.viewFactory, "个人中心", 18.0F, theme.inkWhite, false, false, 600, 24);
      // Gravity 17 is CENTER.
      titleView.setGravity(17);
      titleView.setMaxLines(1);
      FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-1, this.viewFactory.dpToPx(44));
      // The 72dp side margins keep the centered title clear of the back button, which ends 15 + 30
      // = 45dp from the left.
      titleParams.leftMargin = this.viewFactory.dpToPx(72);
      titleParams.rightMargin = this.viewFactory.dpToPx(72);
      header.addView(titleView, titleParams);
      FrameLayout backButton = new FrameLayout(context);
      int backColor;
      if (theme.whiteStyle) {
         backColor = parchmentDeep;
      } else {
         // Non-white styles get translucent white: coerceIn(0.2, 0, 1) stays 0.2, times 255 is 51,
         // giving argb(51, 255, 255, 255).
         backColor = Color.argb((int) (RangesKt.coerceIn(0.2, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1));
      }

      backButton.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, backColor, 15, null, 12));
      Object iconCompanion = SvgIconView.Companion;
      SvgIconView backIcon = new SvgIconView(context, "arrow-left", theme.inkWhite, 2.1F, null, 16);
      backButton.addView(backIcon, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(18), 17));
      backButton.setContentDescription("返回");
      backButton.setOnClickListener(new ClickRouter(12, styles));
      WidgetUtils.enableTouchFeedback(backButton, 0.2F);
      // 8388627 is START | CENTER_VERTICAL, placing the 30dp square at the left edge, vertically
      // centered.
      FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(this.viewFactory.dpToPx(30), this.viewFactory.dpToPx(30), 8388627);
      backParams.leftMargin = this.viewFactory.dpToPx(15);
      header.addView(backButton, backParams);
      this.addView(header, new LinearLayout.LayoutParams(-1, this.viewFactory.dpToPx(44)));

      ScrollView scrollView = new ScrollView(context);
      scrollView.setVerticalScrollBarEnabled(false);
      // With clipToPadding off, children still draw inside the 24dp side padding instead of being
      // cut off there.
      scrollView.setClipToPadding(false);
      scrollView.setPadding(this.viewFactory.dpToPx(24), 0, this.viewFactory.dpToPx(24), 0);
      LinearLayout content = new LinearLayout(context);
      content.setOrientation(1);
      content.setPadding(0, 0, 0, this.viewFactory.dpToPx(48));

      // Profile card: avatar, name, motto, join days and stats
      LinearLayout profileCard = new LinearLayout(context);
      profileCard.setOrientation(1);
      // Gravity 1 is CENTER_HORIZONTAL, so the avatar, name row and labels are centered.
      profileCard.setGravity(1);
      profileCard.setPadding(this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(32), this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(32));
      this.applyCardBackground(profileCard);
      this.avatarInitialLabel.setGravity(17);
      // The initial label is added first, so the image and then the overlay, added later, draw on
      // top of it.
      this.avatarContainer.addView(this.avatarInitialLabel, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(80), this.viewFactory.dpToPx(80), 17));
      this.avatarInitialLabel.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, parchmentDeep, 40, null, 12));
      this.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      this.avatarView.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, parchmentDeep, 40, null, 12));
      // Clipping to the outline gives the photo the same shape as the placeholder's box
      // background.
      this.avatarView.setClipToOutline(true);
      this.avatarView.setVisibility(8);
      this.avatarContainer.addView(this.avatarView, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(80), this.viewFactory.dpToPx(80), 17));
      // Black at alpha 115 of 255, about 45%, dims the avatar while busy.
      this.avatarOverlay.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, Color.argb(115, 0, 0, 0), 40, null, 12));
      this.avatarOverlay.setVisibility(8);
      ProgressBar overlayProgress = new ProgressBar(context);
      overlayProgress.setIndeterminateTintList(ColorStateList.valueOf(-1));
      this.avatarOverlay.addView(overlayProgress, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(24), 17));
      this.avatarContainer.addView(this.avatarOverlay, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(80), this.viewFactory.dpToPx(80), 17));
      this.avatarContainer.setContentDescription("修改头像");
      // Avatar taps use code 0; the same listener class gets 1 for the guide link, 2 for logout
      // and 3 for account deletion.
      this.avatarContainer.setOnClickListener(new AccountActionClickListener(this, 0));
      WidgetUtils.enableTouchFeedback(this.avatarContainer, 0.8F);
      // The 88dp container centers each 80dp layer, leaving 4dp on every side.
      profileCard.addView(this.avatarContainer, new LinearLayout.LayoutParams(this.viewFactory.dpToPx(88), this.viewFactory.dpToPx(88)));
      LinearLayout nameRow = new LinearLayout(context);
      nameRow.setGravity(16);
      this.nicknameLabel.setMaxWidth(this.viewFactory.dpToPx(200));
      this.nicknameLabel.setMaxLines(1);
      this.nicknameLabel.setEllipsize(TextUtils.TruncateAt.END);
      // 5 / 110 gives about 0.045em of letter spacing; the VIP badge uses the same value.
      this.nicknameLabel.setLetterSpacing((float)(5.0 / (double)110));
      nameRow.addView(this.nicknameLabel);
      this.vipBadge.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, WidgetUtils.parseHexColor("#d79a3b"), 10, null, 12));
      this.vipBadge.setGravity(17);
      this.vipBadge.setLetterSpacing((float)(5.0 / (double)110));
      this.vipBadge.setPadding(this.viewFactory.dpToPx(8), 0, this.viewFactory.dpToPx(8), 0);
      // The badge height is fixed at 20dp and its width wraps the text plus 8dp padding on each
      // side.
      LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, this.viewFactory.dpToPx(20));
      badgeParams.leftMargin = this.viewFactory.dpToPx(8);
      nameRow.addView(this.vipBadge, badgeParams);
      LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(-2, -2);
      nameRowParams.topMargin = this.viewFactory.dpToPx(16);
      profileCard.addView(nameRow, nameRowParams);
      this.seatLabel.setMaxLines(1);
      this.seatLabel.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams seatParams = new LinearLayout.LayoutParams(-2, -2);
      seatParams.topMargin = this.viewFactory.dpToPx(4);
      profileCard.addView(this.seatLabel, seatParams);
      LinearLayout.LayoutParams daysParams = new LinearLayout.LayoutParams(-2, -2);
      daysParams.topMargin = this.viewFactory.dpToPx(4);
      profileCard.addView(this.daysLabel, daysParams);
      // A 1px hairline on top, then a row of two stat columns split by a 1px divider inset by 2dp.
      LinearLayout statsBlock = new LinearLayout(context);
      statsBlock.setOrientation(1);
      View topDivider = new View(context);
      topDivider.setBackgroundColor(hairline);
      statsBlock.addView(topDivider, new LinearLayout.LayoutParams(-1, 1));
      LinearLayout statsRow = new LinearLayout(context);
      statsRow.setPadding(0, this.viewFactory.dpToPx(16), 0, 0);
      // Width 0 with weight 1 on both columns splits the width left over after the divider
      // equally.
      statsRow.addView(buildStatColumn(context, this, this.pointsLabel, "积分"), new LinearLayout.LayoutParams(0, -2, 1.0F));
      View statsDivider = new View(context);
      statsDivider.setBackgroundColor(hairline);
      LinearLayout.LayoutParams statsDividerParams = new LinearLayout.LayoutParams(1, -1);
      statsDividerParams.topMargin = this.viewFactory.dpToPx(2);
      statsDividerParams.bottomMargin = this.viewFactory.dpToPx(2);
      statsRow.addView(statsDivider, statsDividerParams);
      statsRow.addView(buildStatColumn(context, this, this.balanceLabel, "余额"), new LinearLayout.LayoutParams(0, -2, 1.0F));
      statsBlock.addView(statsRow);
      LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(-1, -2);
      statsParams.topMargin = this.viewFactory.dpToPx(24);
      profileCard.addView(statsBlock, statsParams);
      LinearLayout.LayoutParams profileCardParams = new LinearLayout.LayoutParams(-1, -2);
      profileCardParams.topMargin = this.viewFactory.dpToPx(24);
      content.addView(profileCard, profileCardParams);

      // Hidden guide for recovering the original account
      this.hiddenGuide.setPadding(this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(8));
      // Same card styling as the profile and menu cards, so the whiteStyle stroke and elevation
      // apply here too.
      this.applyCardBackground(this.hiddenGuide);
      this.hiddenGuide.addView(ViewFactory.createTextView$default(this.viewFactory, "原来的记录或会员不见了？", 16.0F, theme.ink, true, false, null, 48));
      LinearLayout.LayoutParams guideBodyParams = new LinearLayout.LayoutParams(-1, -2);
      guideBodyParams.topMargin = this.viewFactory.dpToPx(8);
      this.hiddenGuide.addView(this.hiddenGuideBody, guideBodyParams);
      // Gets at least 48dp of height, with gravity 16 (CENTER_VERTICAL) centering the text in that
      // height.
      this.hiddenGuideTitle.setMinimumHeight(this.viewFactory.dpToPx(48));
      this.hiddenGuideTitle.setGravity(16);
      WidgetUtils.enableTouchFeedback(this.hiddenGuideTitle, 0.7F);
      this.hiddenGuideTitle.setOnClickListener(new AccountActionClickListener(this, 1));
      LinearLayout.LayoutParams guideTitleParams = new LinearLayout.LayoutParams(-1, -2);
      guideTitleParams.topMargin = this.viewFactory.dpToPx(4);
      this.hiddenGuide.addView(this.hiddenGuideTitle, guideTitleParams);
      LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(-1, -2);
      guideParams.topMargin = this.viewFactory.dpToPx(20);
      content.addView(this.hiddenGuide, guideParams);

      // Menu card: one row per action (action, icon name, label)
      LinearLayout menuCard = new LinearLayout(context);
      menuCard.setOrientation(1);
      menuCard.setPadding(this.viewFactory.dpToPx(16), 0, this.viewFactory.dpToPx(16), 0);
      this.applyCardBackground(menuCard);
      // Eleven entries, built in this order as rows; CLEAR and SETTINGS share the settings icon.
      MemberRow[] entries = new MemberRow[]{new MemberRow(ListItem.PROFILE, "user-pen", "编辑资料"), new MemberRow(ListItem.AVATAR, "image-plus", "修改头像"), new MemberRow(ListItem.USERNAME, "at-sign", "修改用户名"), new MemberRow(ListItem.PASSWORD, "key", "修改密码"), new MemberRow(ListItem.WECHAT, "messages", "绑定微信"), new MemberRow(ListItem.EMAIL, "mail", "绑定邮箱"), new MemberRow(ListItem.VIP, "crown", "我的会员"), new MemberRow(ListItem.INVITE, "medal", "推广大使"), new MemberRow(ListItem.DOWNLOAD, "download", "下载最新版"), new MemberRow(ListItem.CLEAR, "settings", "清除本机事项"), new MemberRow(ListItem.SETTINGS, "settings", "设置")};
      List entryList = Lists.of(entries);
      Iterator iterator = entryList.iterator();
      int index = 0;

      while(iterator.hasNext()) {
         Object item = iterator.next();
         int nextIndex = index + 1;
         if (index < 0) {
            IndexUtils.throwIndexOverflow();
            throw null;
         }

         MemberRow entry = (MemberRow)item;
         // MemberRow's first, second and third fields hold the action, icon name and label, in
         // that order.
         ListItem action = (ListItem)entry.first;
         String iconName = (String)entry.second;
         String label = (String)entry.third;
         LinearLayout row = new LinearLayout(context);
         row.setGravity(16);
         // The label doubles as the content description; focusable plus ButtonRoleDelegate expose
         // the row as a button to accessibility.
         row.setContentDescription(label);
         row.setFocusable(true);
         row.setAccessibilityDelegate(new ButtonRoleDelegate(0));
         TouchState touchState = new TouchState();
         // Each row gets its own TouchState starting at 1.0, which PressAlphaTouchListener
         // receives along with 0.7.
         touchState.value = 1.0F;
         row.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7F));
         // Every row routes its click through ClickHandler with this view, code 26 and the row's
         // action.
         row.setOnClickListener(new ClickHandler(this, 26, action));
         ViewGroup iconBox = new FrameLayout(context);
         View icon;
         // Only the WeChat row uses a resource image; all other rows draw a vector icon from
         // iconName.
         if (action == ListItem.WECHAT) {
            ImageView wechatIcon = new ImageView(context);
            icon = wechatIcon;
            wechatIcon.setImageResource(2131099697);
         } else {
            int iconColor;
            // VIP and INVITE icons use the theme's gold; every other vector icon uses the darker
            // accent.
            if (action != ListItem.VIP && action != ListItem.INVITE) {
               iconColor = this.theme.darkerAccent();
            } else {
               iconColor = this.theme.gold;
            }

            icon = new SvgIconView(context, iconName, iconColor, 0.0F, null, 24);
         }

         // A 19dp icon, vertically centered in a 32dp-wide box that spans the row's height.
         iconBox.addView(icon, new FrameLayout.LayoutParams(this.viewFactory.dpToPx(19), this.viewFactory.dpToPx(19), 16));
         row.addView(iconBox, new LinearLayout.LayoutParams(this.viewFactory.dpToPx(32), -1));
         TextView labelView = ViewFactory.createTextView$default(this.viewFactory, label, 15.0F, this.theme.ink, false, false, null, 56);
         labelView.setLetterSpacing((float)(10.0 / (double)150));
         // The weighted label takes the free width, pushing later additions such as badges and
         // chevrons to the row's end.
         row.addView(labelView, new LinearLayout.LayoutParams(0, -2, 1.0F));
         if (action == ListItem.WECHAT) {
            this.wechatRow = row;
            // The WeChat row starts disabled, showing the loading label before its chevron;
            // nothing in this class re-enables it.
            this.wechatRow.setEnabled(false);
            LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-2, -2);
            loadingParams.rightMargin = this.viewFactory.dpToPx(8);
            this.wechatRow.addView(this.downloadLoadingLabel, loadingParams);
         }

         // The USERNAME row places the status label before its chevron, on a gold box with 6dp by
         // 2dp padding.
         if (action == ListItem.USERNAME) {
            TextView statusLabel = this.emailStatusLabel;
            statusLabel.setBackground(ViewFactory.createBoxDrawable$default(this.viewFactory, this.theme.gold, 6, null, 12));
            statusLabel.setPadding(this.viewFactory.dpToPx(6), this.viewFactory.dpToPx(2), this.viewFactory.dpToPx(6), this.viewFactory.dpToPx(2));
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
            statusParams.rightMargin = this.viewFactory.dpToPx(8);
            row.addView(this.emailStatusLabel, statusParams);
         }

         // The DOWNLOAD row gets the indicator container instead of a chevron. downloadRow is
         // assigned before setDownloadBusy(false) so that call can enable the row and fill the
         // container with a chevron.
         if (action == ListItem.DOWNLOAD) {
            row.addView(this.downloadContainer, new LinearLayout.LayoutParams(this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(18)));
            this.downloadRow = row;
            this.setDownloadBusy(false);
         } else {
            SvgIconView chevron = new SvgIconView(context, "chevron-right", this.theme.inkMute, 0.0F, null, 24);
            row.addView(chevron, new LinearLayout.LayoutParams(this.viewFactory.dpToPx(18), this.viewFactory.dpToPx(18)));
         }

         // Each row is at least 56dp tall, with 12dp of padding above and below.
         row.setMinimumHeight(this.viewFactory.dpToPx(56));
         row.setPadding(0, this.viewFactory.dpToPx(12), 0, this.viewFactory.dpToPx(12));
         menuCard.addView(row, new LinearLayout.LayoutParams(-1, -2));
         // Separator between rows, not after the last one
         if (index < IndexUtils.lastIndex(entryList)) {
            View separator = new View(context);
            separator.setBackgroundColor(this.theme.hairline);
            menuCard.addView(separator, new LinearLayout.LayoutParams(-1, 1));
         }

         index = nextIndex;
      }

      LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(-1, -2);
      menuParams.topMargin = this.viewFactory.dpToPx(24);
      content.addView(menuCard, menuParams);

      TextView logoutButton = ViewFactory.createTextView$default(this.viewFactory, "退出登录", 15.0F, this.theme.danger, false, false, 500, 24);
      logoutButton.setGravity(17);
      // 0.13333334 is 2 / 15em of letter spacing.
      logoutButton.setLetterSpacing(0.13333334F);
      // Color 0 is a transparent fill; the 1px danger-colored stroke alone draws the outlined
      // button.
      GradientDrawable logoutBackground = ViewFactory.createBoxDrawable$default(this.viewFactory, 0, 16, null, 12);
      logoutBackground.setStroke(1, this.theme.danger);
      logoutButton.setBackground(logoutBackground);
      WidgetUtils.enableTouchFeedback(logoutButton, 0.7F);
      logoutButton.setOnClickListener(new AccountActionClickListener(this, 2));
      LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(-1, this.viewFactory.dpToPx(52));
      logoutParams.topMargin = this.viewFactory.dpToPx(32);
      content.addView(logoutButton, logoutParams);

      TextView deleteAccountLabel = ViewFactory.createTextView$default(this.viewFactory, "账号注销", 12.0F, this.theme.inkMute, false, false, null, 56);
      deleteAccountLabel.setGravity(17);
      deleteAccountLabel.setPadding(this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(8), this.viewFactory.dpToPx(24), this.viewFactory.dpToPx(8));
      // Underlined text
      deleteAccountLabel.setPaintFlags(deleteAccountLabel.getPaintFlags() | 8);
      WidgetUtils.enableTouchFeedback(deleteAccountLabel, 0.65F);
      deleteAccountLabel.setOnClickListener(new AccountActionClickListener(this, 3));
      LinearLayout.LayoutParams deleteAccountParams = new LinearLayout.LayoutParams(-2, -2);
      // Gravity 1 centers this wrap-content link horizontally within the content column.
      deleteAccountParams.gravity = 1;
      deleteAccountParams.topMargin = this.viewFactory.dpToPx(16);
      content.addView(deleteAccountLabel, deleteAccountParams);

      scrollView.addView(content);
      // Height 0 with weight 1 makes the scroll view fill all height below the 44dp header.
      this.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
      CallbackWrapper insetsListener = new CallbackWrapper(12, this);
      Field cachedField = ReflectionCache.cachedField;
      // Runs once the whole tree is attached to this view, binding a CallbackWrapper built on it
      // through Binder2.
      Binder2.bind(this, insetsListener);
   }

   /**
    * Places the value above an 11sp caption. value must not already have a parent, since addView
    * then throws IllegalStateException, so each label can go into one column only.
    */
   public static final LinearLayout buildStatColumn(Context context, ProfileView profileView, TextView value, String title) {
      LinearLayout column = new LinearLayout(context);
      column.setOrientation(1);
      column.setGravity(1);
      value.setGravity(17);
      column.addView(value);
      TextView titleView = ViewFactory.createTextView$default(profileView.viewFactory, title, 11.0F, profileView.theme.inkMute, false, false, null, 56);
      // 2 / 11 gives about 0.18em of caption letter spacing.
      titleView.setLetterSpacing((float)(2.0 / (double)11));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.topMargin = profileView.viewFactory.dpToPx(4);
      column.addView(titleView, params);
      return column;
   }

   /**
    * Gives a card the soft parchment fill; only whiteStyle themes also get a 1px stroke and 1dp
    * elevation, otherwise the card stays flat.
    */
   public final void applyCardBackground(LinearLayout layout) {
      ThemeTokens theme = this.theme;
      ViewFactory viewFactory = this.viewFactory;
      GradientDrawable card = ViewFactory.createBoxDrawable$default(viewFactory, theme.parchmentSoft, 16, null, 12);
      boolean whiteStyle = theme.whiteStyle;
      if (whiteStyle) {
         card.setStroke(1, theme.hairlineOrSurface);
      }

      layout.setBackground(card);
      if (whiteStyle) {
         layout.setElevation(viewFactory.dpToPx(1));
      }
   }

   @Override
   public final void close() {
      // Only the avatar image view holds something to release; the other child views are left
      // unchanged.
      this.avatarView.close();
   }

   public final void setAvatarBusy(boolean working) {
      // Disabling the container while working stops its click listener from firing again until the
      // overlay is hidden.
      this.avatarContainer.setEnabled(!working);
      // 0 is VISIBLE and 8 is GONE.
      int visibility = working ? 0 : 8;
      this.avatarOverlay.setVisibility(visibility);
   }

   public final void setDownloadBusy(boolean working) {
      // Null until the constructor's loop assigns the row; the check then skips only the enable
      // step.
      View row = this.downloadRow;
      if (row != null) {
         row.setEnabled(!working);
      }

      ViewGroup container = this.downloadContainer;
      // Clearing first keeps exactly one indicator in the container; without it, repeated calls
      // would stack spinners and chevrons.
      container.removeAllViews();
      ThemeTokens theme = this.theme;
      View indicator;
      // While working, an accent-tinted spinner shows; when idle, the same muted chevron the other
      // rows use.
      if (working) {
         Context context = this.getContext();
         ProgressBar progress = new ProgressBar(context);
         indicator = progress;
         progress.setIndeterminateTintList(ColorStateList.valueOf(theme.accent));
      } else {
         Object iconCompanion = SvgIconView.Companion;
         Context context = this.getContext();
         NullChecks.checkExpression("getContext(...)", context);
         indicator = new SvgIconView(context, "chevron-right", theme.inkMute, 0.0F, null, 24);
      }

      // The indicator fills the 18dp container in both states.
      container.addView(indicator, new FrameLayout.LayoutParams(-1, -1));
   }
}
