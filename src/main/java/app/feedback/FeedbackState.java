/*
 * Mutable holder for a feedback page's list, paging, selection, sort and form fields. Other code
 * reads and writes it directly.
 */
package app.feedback;

import app.api.PageInfo;

import java.util.LinkedHashSet;
import java.util.List;

public final class FeedbackState {
    public FeedbackItem selected;
    public boolean loading;
    public boolean hasMore;
    public boolean refreshing;
    public boolean submitting;
    public List<FeedbackItem> items;
    public PageInfo pageInfo;
    public String sort;
    public boolean showAll;
    public String error;
    public String category;
    public String title;
    public String content;
    public final LinkedHashSet selectedIds;

    public FeedbackState() {
        this.items = C2.w_2.a;
        this.pageInfo = new PageInfo(0, 0, 0);
        this.sort = "popular";
        // Starts true: the page shows its loading view until the first load ends.
        this.showAll = true;
        this.error = "";
        // The default category matches the first key in FeedbackUtils.categories.
        this.category = "feature";
        this.title = "";
        this.content = "";
        // Insertion-ordered set, so iteration follows the order of adding and duplicate ids are
        // dropped.
        this.selectedIds = new LinkedHashSet();
    }
}
