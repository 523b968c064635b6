/*
 * Static helpers for feedback display: the category list, date text and status styling.
 */
package app.feedback;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

public abstract class FeedbackUtils {
    /**
     * Key-to-label pairs kept in display order. The keys are category values such as
     * FeedbackState's default "feature".
     */
    public static final List<kotlin.Pair<String, String>> categories = C2.n_2.K(
            new kotlin.Pair<>("feature", "功能建议"),
            new kotlin.Pair<>("experience", "体验建议"),
            new kotlin.Pair<>("bug", "问题反馈"),
            new kotlin.Pair<>("widget", "桌面组件"),
            new kotlin.Pair<>("other", "其他")
    );

    public static String formatDate(long epochSecond, boolean withYear) {
        // Uses the device's default time zone, so the same timestamp can fall on a different day
        // on different devices.
        ZonedDateTime atZone = Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault());
        // The year is prefixed only when withYear is true. Month and day carry no zero padding.
        return (withYear ? String.valueOf(atZone.getYear()) + "年" : "") + atZone.getMonthValue() + "月" + atZone.getDayOfMonth() + "日";
    }

    public static B2.h_2 statusFor(String str) {
        // Each known status maps to a label, a hex color and a hint. Any other string gets the
        // default trio, and a null status throws NullPointerException from the string switch.
        switch (str) {
            case "pending":
                return new B2.h_2("待审核", "#B47C36", "团队正在确认是否适合公开展示");
            case "rejected":
                return new B2.h_2("未发布", "#9A5D58", "可根据审核说明完善后重新提交");
            case "planned":
                return new B2.h_2("已规划", "#A66B2D", "已进入产品计划");
            case "merged":
                return new B2.h_2("已合并", "#76618A", "已归入相同或相近的公开反馈");
            case "in_progress":
                return new B2.h_2("开发中", "#246B63", "团队正在处理这条反馈");
            case "completed":
                return new B2.h_2("已完成", "#5B7652", "这项改进已经交付");
            default:
                return new B2.h_2("已发布", "#5B748B", "其他用户已可以查看和支持");
        }
    }
}
