/*
 * Callback that asks a FeedbackController2 to dismiss what sits on top. The controller passes mode
 * 0 for its service panel and 1 for its pages.
 */
package app.feedback;

public final class FeedbackCloseTask implements app.function.Clock {
    public final int mode;
    public final FeedbackController2 controller;

    public FeedbackCloseTask(FeedbackController2 feedbackController2, int i) {
        this.mode = i;
        this.controller = feedbackController2;
    }

    @Override
    public final Object c() {
        // Both modes do the same thing, and dismissTop's boolean result is dropped.
        switch (mode) {
            case 0:
                this.controller.dismissTop();
                break;
            default:
                this.controller.dismissTop();
                break;
        }
        return B2.j_2.a;
    }
}
