/*
 * Holds the editable fields of an event being created or edited, and checks them before saving.
 * Every field except uuid and kind can be reassigned. repeatInterval and priority are not
 * constructor arguments and both start at 1. validationError returns null when the draft can be
 * saved; otherwise it returns the fixed message for the first rule that fails.
 */
package app.timetable;

import app.util.Checks;
import app.widget.support.AppHelper;
import java.util.List;
import org.json.JSONObject;

public final class EventDraft {
    public boolean saved;
    public final String uuid;
    public final String kind;
    public String content;
    public String color;
    public String date;
    public String startTime;
    public String endTime;
    public String repeatMode;
    public List recDays;
    public String timezone;
    public String title;
    public JSONObject metadata;
    public List attachments;
    public int repeatInterval;
    public Integer priority;

    public EventDraft(String uuid, String kind, String content, String color, String date, String startTime, String endTime, String repeatMode, List recDays, String timezone, String title, JSONObject metadata, List attachments) {
        Checks.checkParameterNotNull("uuid", uuid);
        Checks.checkParameterNotNull("content", content);
        Checks.checkParameterNotNull("color", color);
        Checks.checkParameterNotNull("recDays", recDays);
        Checks.checkParameterNotNull("attachments", attachments);
        this.uuid = uuid;
        this.kind = kind;
        this.content = content;
        this.color = color;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeatMode = repeatMode;
        this.recDays = recDays;
        this.timezone = timezone;
        this.title = title;
        this.metadata = metadata;
        this.attachments = attachments;
        this.repeatInterval = 1;
        this.priority = 1;
    }

    public final String validationError() {
        if (AppHelper.trimText(this.content).length() == 0) {
            return "写点内容再保存吧";
        }
        if (Checks.areEqual(this.kind, "todo")) {
            if (this.date.length() == 0) {
                return "请选择日期";
            }
            if (this.startTime.length() == 0) {
                return "请选择开始时间";
            }
            if (this.endTime.length() == 0) {
                return "请选择结束时间";
            }
            if (!Checks.areEqual(this.repeatMode, "single")) {
                int interval = this.repeatInterval;
                // Bounds are inclusive on both ends: 1 and 365 pass, while 0 and 366 return the
                // message.
                if (1 > interval || interval >= 366) {
                    return "请输入1—365之间的重复间隔";
                }
            }
        }
        if (!Checks.areEqual(this.kind, "countdown") || this.date.length() != 0) {
            return null;
        }
        return "请选择日期";
    }
}
