/*
 * Builds the consent screen: a title, a two-tab bar for the terms and privacy documents, a
 * weighted area holding the selected document's AgreementWebView, and agree and decline buttons at
 * the bottom. The page reports its load state through a mode-0 ResultCallback, which sets
 * agreeEnabled, so agree enables only once the current page has loaded and no submission is in
 * flight. Agreeing sets submitting and hands a mode-1 ResultCallback to the store, which clears
 * submitting when invoked. After close sets finished, selectTab, both ResultCallback modes and
 * both button handlers ignore their input.
 */
package app.agreement;

import app.account.ItemJsonMapper;
import app.account.LegalDocument;
import app.bridera.ClickActionListener;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.config.AppConfig;
import app.function.Callback;
import app.customization.InsetsListener;
import app.imagecrop.ViewFactory;
import app.theme.ThemeTokens;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Closeable;

public final class AgreementView extends LinearLayout implements Closeable {
    /**
     * Each created page gets this same loader instance, across every tab switch.
     */
    public final PageLoader loader;
    public final TextView agreeButton;
    public final TextView declineButton;

    /**
     * Page for the selected tab; replaced on each tab switch and set to null by close.
     */
    public AgreementWebView page;

    public final ThemeTokens theme;

    public final Activity activity;

    /**
     * Receives a completion callback when the user agrees; invoking it ends the submitting state.
     */
    public final Callback store;
    public final AppConfig session;

    public final ViewFactory uiFactory;
    public final LinearLayout tabBar;

    /**
     * True only while the current page reports it has loaded; each tab switch resets it to false.
     */
    public boolean agreeEnabled;

    /**
     * True from an agree click until the store invokes its completion callback; blocks tab
     * switches and both buttons meanwhile.
     */
    public boolean submitting;
    public final FrameLayout pageContainer;

    /**
     * Starts at 0, and with page still null the constructor's selectTab(0) is not skipped by the
     * repeat-tap guard.
     */
    public int selectedIndex;

    /**
     * Set once by close and never cleared.
     */
    public boolean finished;

    @Override // java.io.Closeable
    public final void close() {
        // The finished flag makes a second close a no-op, so the page is closed only once.
        if (!finished) {
            finished = true;
            AgreementWebView agreementWebView = this.page;
            if (agreementWebView != null) {
                agreementWebView.close();
            }
            this.page = null;
        }
    }

    public AgreementView(Activity activity, ThemeTokens theme, Callback resultCallback, AppConfig appConfig) {
        super(activity);
        InsetsListener constantSupplier = new InsetsListener(28);
        this.activity = activity;
        this.theme = theme;
        this.store = resultCallback;
        this.loader = constantSupplier;
        this.session = appConfig;
        this.uiFactory = new ViewFactory(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(this.uiFactory.dpToPx(4), this.uiFactory.dpToPx(4), this.uiFactory.dpToPx(4), this.uiFactory.dpToPx(4));
        linearLayout.setBackground(ViewFactory.createBoxDrawable(this.uiFactory, theme.parchmentDeep, 10, null, 12));
        this.tabBar = linearLayout;
        this.pageContainer = new FrameLayout(activity);
        this.agreeButton = ViewFactory.createTextView(this.uiFactory, "同意并继续", 15.0f, -1, true, false, null, 48);
        TextView declineView = ViewFactory.createTextView(this.uiFactory, "放弃使用", 14.0f, theme.inkMute, false, false, null, 56);
        this.declineButton = declineView;
        // Orientation 1 is vertical: title, tab bar, page area, hairline and button column stack
        // top to bottom.
        setOrientation(1);
        setBackgroundColor(theme.parchment);
        TextView titleView = ViewFactory.createTextView(this.uiFactory, "用户协议与隐私政策", 20.0f, theme.ink, true, false, null, 48);
        titleView.setPadding(this.uiFactory.dpToPx(20), this.uiFactory.dpToPx(14), this.uiFactory.dpToPx(20), 0);
        addView(titleView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.uiFactory.dpToPx(48));
        layoutParams.setMargins(this.uiFactory.dpToPx(20), this.uiFactory.dpToPx(14), this.uiFactory.dpToPx(20), 0);
        addView(this.tabBar, layoutParams);
        // Height 0 with weight 1 lets the page area take all height left after the fixed rows.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        layoutParams2.topMargin = this.uiFactory.dpToPx(12);
        addView(this.pageContainer, layoutParams2);
        View view = new View(activity);
        view.setBackgroundColor(theme.hairline);
        addView(view, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(1);
        linearLayout2.setPadding(this.uiFactory.dpToPx(20), this.uiFactory.dpToPx(12), this.uiFactory.dpToPx(20), 0);
        TextView textView = this.agreeButton;
        textView.setGravity(17);
        textView.setBackground(ViewFactory.createBoxDrawable(this.uiFactory, theme.accent, 10, null, 12));
        textView.setContentDescription("同意并继续");
        // Mode 0 is the agree handler and mode 1 the decline handler in ButtonClickListener.
        textView.setOnClickListener(new ButtonClickListener(this, 0));
        linearLayout2.addView(textView, new LinearLayout.LayoutParams(-1, this.uiFactory.dpToPx(50)));
        declineView.setGravity(17);
        declineView.setOnClickListener(new ButtonClickListener(this, 1));
        linearLayout2.addView(declineView, new LinearLayout.LayoutParams(-1, this.uiFactory.dpToPx(46)));
        addView(linearLayout2);
        // Builds the tab bar and the first page; see selectedIndex for why this call runs.
        selectTab(0);
    }

    /**
     * Agree is usable only when not submitting and the page has loaded; decline only when not
     * submitting. For example, during a submission agree shows the waiting label, is disabled and
     * is drawn at 0.55 alpha even if the page has loaded.
     */
    public final void updateButtons() {
        TextView textView = this.agreeButton;
        textView.setText(this.submitting ? "请稍候…" : "同意并继续");
        textView.setEnabled(!this.submitting && this.agreeEnabled);
        textView.setAlpha(textView.isEnabled() ? 1.0f : 0.55f);
        this.declineButton.setEnabled(!this.submitting);
    }

    public final void selectTab(int i) {
        // Ignored after close, during a submission, and for a repeat tap on the tab already shown.
        // Example: with selectedIndex 0 and a page present, selectTab(0) returns at once while
        // selectTab(1) rebuilds everything.
        if (this.finished || this.submitting || (i == this.selectedIndex && this.page != null)) {
            return;
        }
        this.selectedIndex = i;
        // The new page has not loaded yet, so agree stays off until its load callback reports
        // true.
        this.agreeEnabled = false;
        updateButtons();
        LinearLayout linearLayout = this.tabBar;
        // The tab bar is rebuilt from scratch so each tab's colour, background and selected state
        // follow the new selectedIndex.
        linearLayout.removeAllViews();
        int i2 = 0;
        for (Object obj : Lists.listOf(new LegalDocument[]{ItemJsonMapper.termsDocument, ItemJsonMapper.privacyDocument})) {
            int i3 = i2 + 1;
            if (i2 < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            LegalDocument legalDocument = (LegalDocument) obj;
            TextView tabView = ViewFactory.createTextView(this.uiFactory, legalDocument.title, 14.0f, i2 == this.selectedIndex ? this.theme.ink : this.theme.inkMute, true, false, null, 48);
            tabView.setGravity(17);
            tabView.setSelected(i2 == this.selectedIndex);
            tabView.setContentDescription(legalDocument.title);
            tabView.setBackground(ViewFactory.createBoxDrawable(this.uiFactory, i2 == this.selectedIndex ? this.theme.parchmentSoft : 0, 6, null, 12));
            tabView.setOnClickListener(new ClickActionListener(i2, 4, this));
            // Width 0 with weight 1 gives the two tabs equal halves of the bar.
            linearLayout.addView(tabView, new LinearLayout.LayoutParams(0, -1, 1.0f));
            i2 = i3;
        }
        AgreementWebView agreementWebView = this.page;
        // The old page is closed before being removed, which destroys its WebView and releases its
        // subscription.
        if (agreementWebView != null) {
            agreementWebView.close();
        }
        FrameLayout frameLayout = this.pageContainer;
        frameLayout.removeAllViews();
        // Index 0 loads the terms document and any other index the privacy one; the mode-0
        // ResultCallback ties this page's load state to agreeEnabled.
        AgreementWebView agreementWebView2 = new AgreementWebView(this.activity, this.theme, (i != 0 ? ItemJsonMapper.privacyDocument : ItemJsonMapper.termsDocument).url, new ResultCallback(this, 0), this.loader, this.session, null);
        this.page = agreementWebView2;
        frameLayout.addView(agreementWebView2, new FrameLayout.LayoutParams(-1, -1));
    }
}
