/*
 * Bundles two small callbacks behind one kind switch: loading a URL into a WebView, and turning
 * window insets into view padding. The insets kind picks the inset type mask and whether bottom
 * padding is applied.
 */
package app.customization;

import android.view.View;
import android.webkit.WebView;

import app.agreement.PageLoader;
import app.dispatch.InsetsApplier;
import app.dispatch.WindowInsetsCompat;
import app.util.Intrinsics;
import androidx.core.graphics.Insets;

import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

public final class InsetsListener implements InsetsApplier, PageLoader {
    public final int kind;

    public InsetsListener(int i) {
        this.kind = i;
    }

    @Override
    public void loadUrl(WebView target, String url) {
        // Both branches call loadUrl in the same way, so kind has no effect on page loading.
        switch (this.kind) {
            case 1:
                target.loadUrl(url);
                break;
            default:
                target.loadUrl(url);
                break;
        }
    }

    @Override
    public WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.kind) {
            case 0:
                int i = LaboratoryActivity.BASE_INDEX;
                Intrinsics.checkNotNullParameter("view", view);
                // Kind 0 reads the insets for type mask 135 and pads all four sides by them.
                Insets appHolder = windowInsetsCompat.impl.getInsets(135);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", appHolder);
                view.setPadding(appHolder.left, appHolder.top, appHolder.right, appHolder.bottom);
                // The insets are returned unchanged, so they are passed on rather than consumed
                // here.
                return windowInsetsCompat;
            default:
                Intrinsics.checkNotNullParameter("target", view);
                Insets appHolder2 = windowInsetsCompat.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", appHolder2);
                // The default branch uses mask 7 and sets bottom padding to 0, letting content
                // extend under the bottom inset.
                view.setPadding(appHolder2.left, appHolder2.top, appHolder2.right, 0);
                return windowInsetsCompat;
        }
    }
}
