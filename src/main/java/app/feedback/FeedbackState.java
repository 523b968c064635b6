package app.feedback;

import app.api.FeedbackItem;
import app.api.PageInfo;

import java.util.LinkedHashSet;

/**
 * Starts with no items, popular sort and the first category.
 */
public final class FeedbackState {
    public FeedbackItem selectedItem;
    public boolean loading;
    public boolean loadingMore;
    public boolean refreshing;
    public boolean submitting;
    public Object items;
    public PageInfo pageInfo;
    public String sort;
    public boolean hasMore;
    public String searchText;
    public String category;
    public String title;
    public String content;
    /**
     * Keeps insertion order and holds each id once.
     */
    public final LinkedHashSet selectedIds;

    public FeedbackState() {
        this.items = C2.w_2.a;
        this.pageInfo = new PageInfo(0, 0, 0);
        this.sort = "popular";
        // Starts true while pageInfo is still all zeros.
        this.hasMore = true;
        this.searchText = "";
        this.category = "feature";
        this.title = "";
        this.content = "";
        this.selectedIds = new LinkedHashSet();
    }
}
