package app.api;

import java.util.List;

/** A page of feedback posts (FeedbackItem), with the wall's progress counts when the server sends them. */
public final class FeedbackPage {
    public final List items;
    public final PageInfo paging;

    public FeedbackPage(List items, PageInfo paging) {
        this.items = items;
        this.paging = paging;
    }
}
