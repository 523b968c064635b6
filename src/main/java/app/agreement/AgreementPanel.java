/*
 * Shows one legal document full-screen: an AgreementWebView fills the frame over a diagonal
 * gradient, and a small header built with the accept action sits above it in the top-start corner.
 * The panel owns that web view, and close passes straight to it, so callers must close the panel
 * to release the page.
 */
package app.agreement;

import app.account.LegalDocument;
import app.function.Clock;
import app.config.AppConfig;
import app.remote.frame.TaskDispatcher;
import app.theme.ThemeTokens;
import app.util.NullChecks;
import app.webview.AtlasHeader;
import app.webview.AtlasViewBase;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import java.io.Closeable;

public final class AgreementPanel extends AtlasViewBase implements Closeable {
    public final AgreementWebView page;

    public AgreementPanel(Context context, ThemeTokens theme, LegalDocument document, Clock acceptAction, PageLoader loader, AppConfig session) {
        super(context);
        int roundToIntSafe;
        int roundToIntSafe2;
        NullChecks.checkParameter("theme", theme);
        NullChecks.checkParameter("document", document);
        // The web view's last argument is null, so this page gets no accept action and its
        // membership accept path stays off; acceptAction reaches only the header.
        AgreementWebView agreementWebView = new AgreementWebView(context, theme, document.url, new TaskDispatcher(8), loader, session, null);
        this.page = agreementWebView;
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, theme.gradient("primary")));
        addView(agreementWebView, new FrameLayout.LayoutParams(-1, -1));
        AtlasHeader atlasHeader = new AtlasHeader(context, theme, acceptAction);
        // The header is 60 dp square, rounded to whole pixels; at density 2.75 that is 165 px each
        // way. Gravity 8388659 is Gravity.TOP | Gravity.START.
        roundToIntSafe = kotlin.math.MathKt.roundToInt(60.0 * context.getResources().getDisplayMetrics().density);
        roundToIntSafe2 = kotlin.math.MathKt.roundToInt(60.0 * context.getResources().getDisplayMetrics().density);
        addView(atlasHeader, new FrameLayout.LayoutParams(roundToIntSafe, roundToIntSafe2, 8388659));
    }

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override // java.io.Closeable
    public final void close() {
        this.page.close();
    }
}
