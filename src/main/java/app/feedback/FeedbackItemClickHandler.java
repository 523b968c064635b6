/*
 * Click listener bound to one FeedbackItem. Depending on action, it either opens that item's
 * detail screen or hands the item to the view's store callback.
 */
package app.feedback;

import android.view.View;


public final class FeedbackItemClickHandler implements View.OnClickListener {
    public final int action;
    public final FeedbackItem item;
    public final FeedbackView view;

    public FeedbackItemClickHandler(FeedbackView feedbackView, FeedbackItem feedbackItem, int i) {
        this.action = i;
        this.view = feedbackView;
        this.item = feedbackItem;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0 and 1 both navigate with the item's id. Action 2 and any other value both call
        // store.
        switch (action) {
            case 0:
                this.view.onNavigate.invoke("FeedbackDetail", this.item.id);
                return;
            case 1:
                this.view.onNavigate.invoke("FeedbackDetail", this.item.id);
                return;
            case 2:
                this.view.store.invoke(this.item);
                return;
            default:
                this.view.store.invoke(this.item);
                return;
        }
    }
}
