package app.knots;

/** The four knot lists, in the order the list screens number them: key is the knot kind each shows. */
public enum CarPanelController {
    TODO("todo", "待办", "新建待办"),
    NOTE("note", "笔记", "新建笔记"),
    ANNIVERSARY("anniversary", "纪念日", "新建纪念日"),
    COUNTDOWN("countdown", "倒计时", "新建倒计时");

    public final String key;
    /** key, under the names other callers use. */
    public final String value, typeName;
    public final String title;
    public final String createLabel;

    CarPanelController(String key, String title, String createLabel) {
        this.key = key;
        this.value = this.typeName = key;
        this.title = title;
        this.createLabel = createLabel;
    }
}
