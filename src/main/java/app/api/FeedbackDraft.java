package app.api;

/** A feedback post being submitted: title, content and category key. */
public final class FeedbackDraft {
    public final String title;
    public final String content;
    public final String category;

    public FeedbackDraft(String title, String content, String category) {
        this.title = title;
        this.content = content;
        this.category = category;
    }
}
