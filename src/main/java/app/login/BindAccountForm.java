/*
 * Builds a scrollable form for binding to an earlier account, with two tabs that switch between
 * username-and-password entry and phone-and-SMS-code entry. The constructor creates every view,
 * wires the tabs and both buttons to listener objects, and ends with refreshMode so the views
 * match the starting mode. switchMode and refreshMode share the phoneMode flag: switchMode changes
 * it and clears input, and refreshMode restyles tabs, hints, input types and the code button from
 * it. updateCountdown reads retryDeadline and busy to label and enable the code button, and queues
 * a follow-up task on the main-thread handler while time remains.
 */
package app.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AuthSession;
import app.api.ApiClient;
import app.account3.BindCallback;
import app.collect.Lists;
import app.dispatch.DispatchRunnable;
import app.dispatch.Binder2;
import app.dispatch.ReflectionCache;
import core.ValuePair;
import androidx.core.graphics.ColorUtils;
import app.main.CallbackWrapper;
import app.overlay.ClickHandler;
import app.theme.ThemeTokens;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.ViewFactory;
import app.util.TouchState;
import app.glance.support.WidgetUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class BindAccountForm {
   public final Activity activity;
   public final AuthSession accounts;
   public final TextView bindButton;
   /**
    * Used for tab text, the code button and the contact link; in dark mode it is blended 45%
    * toward white, so it can differ from theme.accent, which the bind button background still
    * uses.
    */
   public final int accentColor;
   public final TextView codeButton;
   /**
    * Bound to the main looper, so countdown ticks posted here run on the UI thread.
    */
   public final Handler handler;
   /**
    * While true, switchMode ignores tab changes and updateCountdown keeps the code button
    * disabled.
    */
   public boolean busy;
   /**
    * Once true, updateCountdown returns at once, so it neither changes the label nor posts another
    * tick.
    */
   public boolean finished;
   /**
    * False means username-and-password entry and true means phone and SMS code; it starts false,
    * so the form opens in password mode.
    */
   public boolean phoneMode;
   public final EditText passwordInput;
   public final TextView phoneTab;
   /**
    * A fresh random UUID for each form instance, fixed for its lifetime.
    */
   public final String requestId;
   /**
    * Absolute time on the SystemClock.elapsedRealtime scale before which the code button stays
    * disabled; zero or any past value means no wait.
    */
   public long retryDeadline;
   public final ApiClient session;
   public final String source;
   public final ScrollView scrollView;
   public final BindCallback router;
   public final EditText usernameInput;
   public final ViewFactory styler;
   public final TextView messageView;
   public final Executor worker;
   public boolean verifyPending;
   public final TextView passwordTab;

   public BindAccountForm(Activity activity, ThemeTokens theme, ApiClient api, AuthSession accounts, Executor worker, String source, BindCallback router, BindCallback onClose) {
      int accent = theme.accent;
      this.activity = activity;
      this.session = api;
      this.accounts = accounts;
      this.worker = worker;
      this.source = source;
      this.router = router;
      this.styler = new ViewFactory(activity);
      // -1 is opaque white as an ARGB int, so dark mode mixes 45% white into the accent, while
      // light mode uses the accent unchanged.
      this.accentColor = theme.darkMode ? ColorUtils.blendARGB(accent, -1, 0.45F) : accent;
      this.handler = new Handler(Looper.getMainLooper());
      this.requestId = UUID.randomUUID().toString();
      this.usernameInput = new EditText(activity);
      this.passwordInput = new EditText(activity);
      this.messageView = ViewFactory.createTextView(this.styler, "", 13.0F, theme.vermillion, false, false, null, 56);
      // The password tab starts in the accent colour and the phone tab in inkSoft, matching the
      // default phoneMode of false; refreshMode sets the same colours again.
      this.passwordTab = ViewFactory.createTextView(this.styler, "账号密码", 14.0F, this.accentColor, true, false, null, 48);
      this.phoneTab = ViewFactory.createTextView(this.styler, "手机号", 14.0F, theme.inkSoft, true, false, null, 48);
      List<TextView> tabViews = Lists.asList(new TextView[]{this.passwordTab, this.phoneTab});
      this.codeButton = ViewFactory.createTextView(this.styler, "获取验证码", 13.0F, this.accentColor, true, false, null, 48);
      this.bindButton = ViewFactory.createTextView(this.styler, "验证并绑定原账号", 15.0F, -1, true, false, null, 48);
      ScrollView scroll = new ScrollView(activity);
      scroll.setFillViewport(true);
      this.scrollView = scroll;
      LinearLayout body = new LinearLayout(activity);
      // 1 is LinearLayout.VERTICAL, so each section stacks top to bottom.
      body.setOrientation(1);
      body.setPadding(0, 0, 0, this.styler.dpToPx(16));
      body.addView(ViewFactory.createTextView(this.styler, "原来的记录或会员不见了？", 18.0F, theme.ink, true, false, null, 48), new LinearLayout.LayoutParams(-1, -2));
      TextView warning = ViewFactory.createTextView(this.styler, "验证以前使用的账号，微信将绑定到原账号，并自动切换。", 14.0F, theme.inkSoft, false, false, null, 56);
      warning.setLineSpacing(this.styler.dpToPx(4), 1.0F);
      LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(-1, -2);
      warningParams.topMargin = this.styler.dpToPx(8);
      warningParams.bottomMargin = this.styler.dpToPx(20);
      body.addView(warning, warningParams);
      LinearLayout tabRow = new LinearLayout(activity);

      // Each tab is centred (gravity 17), gets an equal share of the row (width 0, weight 1), a
      // 48dp minimum height and its own new TouchState starting at alpha 1 with a 0.7 press alpha.
      for (TextView tab : tabViews) {
         tab.setGravity(17);
         tab.setMinimumHeight(this.styler.dpToPx(48));
         tab.setFocusable(true);
         tab.setAccessibilityDelegate(new ButtonRoleDelegate(0));
         TouchState touchState = new TouchState();
         touchState.alpha = 1.0F;
         tab.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7F));
         tabRow.addView(tab, new LinearLayout.LayoutParams(0, -2, 1.0F));
      }

      body.addView(tabRow);

      // Styling shared by both inputs; the hints set here are replaced by refreshMode at the end
      // of the constructor, which picks them by mode.
      for (ValuePair pair : Lists.asList(new ValuePair[]{new ValuePair(this.usernameInput, "原账号"), new ValuePair(this.passwordInput, "原账号密码")})) {
         EditText input = (EditText) pair.first;
         String hint = (String) pair.second;
         input.setHint(hint);
         input.setContentDescription(hint);
         input.setTextSize(16.0F);
         input.setTextColor(theme.ink);
         input.setHintTextColor(theme.inkMute);
         input.setPadding(this.styler.dpToPx(14), this.styler.dpToPx(12), this.styler.dpToPx(14), this.styler.dpToPx(12));
         input.setMinimumHeight(this.styler.dpToPx(52));
         input.setBackground(ViewFactory.createBoxDrawable(this.styler, theme.parchmentDeep, 12, null, 12));
         input.setSingleLine(true);
      }

      LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(-1, -2);
      usernameParams.topMargin = this.styler.dpToPx(16);
      body.addView(this.usernameInput, usernameParams);
      LinearLayout passwordRow = new LinearLayout(activity);
      passwordRow.setGravity(16);
      // The password field takes all the width the code button leaves (width 0, weight 1), and the
      // button wraps its own text at the row's end.
      passwordRow.addView(this.passwordInput, new LinearLayout.LayoutParams(0, -2, 1.0F));
      TextView button = this.codeButton;
      // 8 is View.GONE, so the code button takes no space until refreshMode shows it in phone
      // mode.
      button.setVisibility(8);
      button.setGravity(17);
      button.setMinimumHeight(this.styler.dpToPx(48));
      button.setPadding(this.styler.dpToPx(10), 0, 0, 0);
      WidgetUtils.enableTouchFeedback(button, 0.7F);
      passwordRow.addView(this.codeButton, new LinearLayout.LayoutParams(-2, -2));
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
      rowParams.topMargin = this.styler.dpToPx(12);
      body.addView(passwordRow, rowParams);
      rowParams = new LinearLayout.LayoutParams(-1, -2);
      rowParams.topMargin = this.styler.dpToPx(10);
      body.addView(this.messageView, rowParams);
      button = this.bindButton;
      button.setGravity(17);
      button.setMinimumHeight(this.styler.dpToPx(52));
      // The bind button background uses the raw theme accent, not the lightened accentColor.
      button.setBackground(ViewFactory.createBoxDrawable(this.styler, accent, 14, null, 12));
      WidgetUtils.enableTouchFeedback(button, 0.7F);
      button.setPadding(this.styler.dpToPx(12), this.styler.dpToPx(12), this.styler.dpToPx(12), this.styler.dpToPx(12));
      rowParams = new LinearLayout.LayoutParams(-1, -2);
      rowParams.topMargin = this.styler.dpToPx(12);
      body.addView(this.bindButton, rowParams);
      TextView tip = ViewFactory.createTextView(this.styler, "只转移微信绑定，不合并两个账号的数据。", 12.0F, theme.inkMute, false, false, null, 56);
      rowParams = new LinearLayout.LayoutParams(-1, -2);
      rowParams.topMargin = this.styler.dpToPx(12);
      body.addView(tip, rowParams);
      TextView contact = ViewFactory.createTextView(this.styler, "忘记账号？联系客服", 13.0F, this.accentColor, false, false, null, 56);
      contact.setGravity(17);
      contact.setMinimumHeight(this.styler.dpToPx(48));
      WidgetUtils.enableTouchFeedback(contact, 0.7F);
      // Only this link receives onClose; the callback is handed to ClickHandler and is not stored
      // on the form.
      contact.setOnClickListener(new ClickHandler(this, 4, onClose));
      body.addView(contact, new LinearLayout.LayoutParams(-1, -2));
      this.scrollView.addView(body);
      CallbackWrapper insetsListener = new CallbackWrapper(1, this);
      Field cachedField = ReflectionCache.field;
      Binder2.bind(this.scrollView, insetsListener);
      // The listeners are told apart by the trailing index: 0 for the password tab and code
      // button, 1 for the phone tab and bind button.
      this.passwordTab.setOnClickListener(new ToggleClickListener(this, theme, 0));
      this.phoneTab.setOnClickListener(new ToggleClickListener(this, theme, 1));
      this.codeButton.setOnClickListener(new LoginButtonClickListener(this, 0));
      this.bindButton.setOnClickListener(new LoginButtonClickListener(this, 1));
      // Applies the initial mode to tab colours, hints, input types and code-button visibility;
      // without it the inputs would keep the generic hints set above and the default input types.
      this.refreshMode(theme);
   }

   /**
    * Does nothing while busy or when the requested mode is already active, so tapping the current
    * tab keeps typed text. A real switch clears both inputs and the message before restyling, so
    * text typed in one mode does not stay in the other mode's fields.
    */
   public static final void switchMode(BindAccountForm form, ThemeTokens theme, boolean phone) {
      if (!form.busy && form.phoneMode != phone) {
         form.phoneMode = phone;
         form.usernameInput.setText("");
         form.passwordInput.setText("");
         form.messageView.setText("");
         form.refreshMode(theme);
      }
   }

   public final void refreshMode(ThemeTokens theme) {
      int inkSoft = theme.inkSoft;
      this.passwordTab.setTextColor(this.phoneMode ? inkSoft : this.accentColor);
      this.phoneTab.setTextColor(this.phoneMode ? this.accentColor : inkSoft);
      String hint = this.phoneMode ? "原账号手机号" : "原账号用户名";
      EditText input = this.usernameInput;
      input.setHint(hint);
      // The content description copies the new hint so accessibility reads the current label.
      input.setContentDescription(input.getHint());
      input.setInputType(this.phoneMode ? 3 : 1);
      hint = this.phoneMode ? "短信验证码" : "原账号密码";
      input = this.passwordInput;
      input.setHint(hint);
      input.setContentDescription(input.getHint());
      // These are Android InputType values: 3 phone, 1 plain text, 2 numeric, and 129 text with
      // the password variation (1 + 128), so the password is masked; visibility 0 shows the code
      // button only in phone mode.
      input.setInputType(this.phoneMode ? 2 : 129);
      this.codeButton.setVisibility(this.phoneMode ? 0 : 8);
   }

   public final void updateCountdown() {
      if (!this.finished) {
         // Ceiling division turns the remaining milliseconds into whole seconds: 1500 ms gives
         // (1500 + 999) / 1000 = 2, 1 ms gives 1 and 0 ms gives 0. A passed deadline gives zero or
         // a negative quotient, for example -5000 ms gives -4, which the clamp below raises to 0.
         long seconds = (this.retryDeadline - SystemClock.elapsedRealtime() + 999) / 1000;
         if (seconds < 0L) {
            seconds = 0L;
         }

         String label = seconds > 0L ? seconds + "秒后重发" : "获取验证码";
         TextView button = this.codeButton;
         button.setText(label);
         // The button is enabled only after the wait ends and while no request is in progress;
         // during the countdown the label shows the remaining seconds.
         button.setEnabled(seconds == 0L && !this.busy);
         if (seconds > 0L) {
            // A follow-up is posted one second later only while seconds remain, so nothing more is
            // queued from here once the count reaches zero.
            DispatchRunnable tick = new DispatchRunnable(11, this);
            this.handler.postDelayed(tick, 1000L);
         }
      }
   }
}
