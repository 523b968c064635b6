package app.feedback;

import kotlin.enums.EnumEntries;

/** The feedback pages: the route (screen) name each opens under and its title. */
public enum FeedbackMode {
    WALL("FeedbackWall", "反馈与需求"),
    MINE("FeedbackMine", "我的反馈"),
    CREATE("FeedbackCreate", "提交反馈"),
    DETAIL("FeedbackDetail", "反馈详情");

    public static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public final String screenName;
    public final String key;
    public final String title;

    FeedbackMode(String screenName, String title) {
        this.screenName = screenName;
        this.key = screenName;
        this.title = title;
    }
}
