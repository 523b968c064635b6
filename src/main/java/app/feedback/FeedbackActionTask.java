/*
 * Runs one of three feedback actions, chosen by mode, when c() is called, using the callbacks held
 * by a FeedbackView.
 */
package app.feedback;

public final class FeedbackActionTask implements app.function.Clock {
    public final int mode;
    public final FeedbackView view;

    public FeedbackActionTask(FeedbackView feedbackView, int i) {
        this.mode = i;
        this.view = feedbackView;
    }

    @Override
    public final Object c() {
        // Mode 0 navigates to creation and 1 retries; any other value navigates to contact.
        switch (mode) {
            case 0:
                view.onNavigate.invoke("FeedbackCreate", null);
                break;
            case 1:
                view.onRetry.c();
                break;
            default:
                view.onNavigate.invoke("FeedbackContact", null);
                break;
        }
        return B2.j_2.a;
    }
}
