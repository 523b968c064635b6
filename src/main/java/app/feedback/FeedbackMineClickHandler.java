/*
 * Click listener that, depending on action, either navigates to the "FeedbackMine" screen or runs
 * the view's onBack callback.
 */
package app.feedback;

import android.view.View;

public final class FeedbackMineClickHandler implements View.OnClickListener {
    public final int action;
    public final FeedbackView view;

    public FeedbackMineClickHandler(FeedbackView feedbackView, int i) {
        this.action = i;
        this.view = feedbackView;
    }

    @Override
    public final void onClick(View view) {
        // Only action 0 navigates. Every other value, not just 1, triggers onBack.
        switch (action) {
            case 0:
                this.view.onNavigate.invoke("FeedbackMine", null);
                return;
            case 1:
                this.view.onBack.c();
                return;
            default:
                this.view.onBack.c();
                return;
        }
    }
}
