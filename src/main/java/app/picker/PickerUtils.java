package app.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.account.SeriesEditTask;
import app.audio.DecodeTask;
import app.bridera.BlurredBackgroundDrawable;
import app.editor.FieldSetter;
import app.function.Callback;
import app.function.Clock;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ContinuationTask;
import app.theme.ThemeTokens;
import app.timetable.DateUtils;
import app.bridera.IconDrawable;
import app.layout.PhoneDisplay;
import app.maps.AppHolder;
import app.util.DateField;
import app.util.DateHolder;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ui.modifier.EmptyModifier;
import ui.modifier.Modifier;
import ui.text.EmittableTextFactory;
import ui.text.EmittableTextSetter;
import ui.text.TextDrawer;
import ui.text.TextStyle;

/**
 * The app's shared helpers: failure values and closing, dp conversion, logging, small view
 * builders, and the control messages sent to the phone-side server. The same type is also the
 * window insets controller ({@link #setLightStatusBars}, {@link #setLightNavigationBars}), which
 * the controllers for each API level extend.
 */
public abstract class PickerUtils {

    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);

    public final void onToggled(boolean light) {
        setLightStatusBars(light);
    }

    public final void onEnabledChanged(boolean light) {
        setLightNavigationBars(light);
    }

    /** Kotlin's Result failure holding the exception (ResultKt.createFailure). */
    public static Object wrapFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static Object failureOf(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** Throws the exception held by a failure result; any other value passes. */
    public static void rethrowIfFailed(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Closes the resource; a close failure is added to cause as suppressed when cause is set. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    public static List toSingletonList(Object value) {
        return Collections.singletonList(value);
    }

    public static AppHolder emptyPersistentMap() {
        return AppHolder.EMPTY;
    }

    public static double clamp(double value, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPixelsInt(Context context, int dp) {
        return Math.round(dpToPixels(context, dp));
    }

    /** The car panels' rounded, tinted background with the given corner radius in pixels. */
    public static Drawable toDp(float radius) {
        return new BlurredBackgroundDrawable(radius, true);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static TextView createTextView(Context context, String text, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    /** A tinted icon button for the car screens: icon drawn white, label as its description. */
    public static ImageButton createIconButton(Context context, String icon, String label, Function0<?> onClick) {
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(new IconDrawable(icon, -1));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x1fffffff);
        background.setCornerRadius(dpToPixels(context, 12));
        button.setBackground(background);
        int padding = dpToPixelsInt(context, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setElevation(dpToPixels(context, 2));
        button.setContentDescription(label);
        button.setOnClickListener(view -> onClick.invoke());
        return button;
    }

    public static ImageButton createImageButton(Context context, String icon, String label, Function0<?> onClick) {
        return createIconButton(context, icon, label, onClick);
    }

    /** Days in the month of the date picker's year and month fields (month 1 to 12). */
    public static int daysInMonth(DateField year, DateField month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.value, month.value - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * After the month wheel moved: the day is kept within the month, and the day wheel (held in
     * dayWheel) offers that month's days.
     */
    public static void updateDayWheel(DateField year, DateField day, DateField month, DateHolder dayWheel) {
        int days = daysInMonth(year, month);
        day.value = Math.min(day.value, days);
        NumberPicker wheel = (NumberPicker) dayWheel.value;
        if (wheel != null) {
            wheel.setMaxValue(days);
            wheel.setValue(day.value);
        }
    }

    /** After the year wheel moved: as {@link #updateDayWheel}, February changing with leap years. */
    public static void applySelection(DateField month, DateField year, DateField day, DateHolder dayWheel) {
        updateDayWheel(year, day, month, dayWheel);
    }

    /**
     * The date sheet of the knot form: year, month and day wheels seeded from date ("yyyy-MM-dd",
     * today when it doesn't parse); "确定" hands the chosen date to onPick (DecodeTask 1).
     */
    public static BottomSheetDialog createDatePicker(Activity activity, ThemeTokens theme, String date, String title, FieldSetter onPick) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
        } catch (Exception ignored) {
        }
        DateField year = new DateField(), month = new DateField(), day = new DateField();
        year.value = calendar.get(Calendar.YEAR);
        month.value = calendar.get(Calendar.MONTH) + 1;
        day.value = calendar.get(Calendar.DAY_OF_MONTH);
        List<Integer> years = new java.util.ArrayList<>();
        for (int y = year.value - 50; y <= year.value + 50; y++) {
            years.add(y);
        }
        DateHolder dayWheel = new DateHolder();
        LinearLayout wheels = new LinearLayout(activity);
        addWheel(wheels, 1, years.size(), 51, new SeriesEditTask(year, years, dayWheel, month, day, 2), years);
        addWheel(wheels, 1, 12, month.value, new ContinuationTask(month, year, day, dayWheel), null);
        dayWheel.value = addWheel(wheels, 1, daysInMonth(year, month), day.value, fieldSetter(day, 1), null);
        return wheelSheet(activity, theme, title, wheels, new DecodeTask(onPick, year, month, day, 1));
    }

    /** The time sheet of the knot form: hour and minute wheels; "确定" hands "HH:mm" to onPick. */
    public static BottomSheetDialog createTimePicker(Activity activity, ThemeTokens theme, String time, String title, FieldSetter onPick) {
        DateField hour = new DateField(), minute = new DateField();
        int minutes = -1;
        try {
            minutes = DateUtils.parseMinutes(time);
        } catch (RuntimeException ignored) {
        }
        hour.value = minutes < 0 ? 9 : minutes / 60;
        minute.value = minutes < 0 ? 0 : minutes % 60;
        LinearLayout wheels = new LinearLayout(activity);
        addWheel(wheels, 0, 23, hour.value, fieldSetter(hour, 0), null);
        addWheel(wheels, 0, 59, minute.value, fieldSetter(minute, 0), null);
        return wheelSheet(activity, theme, title, wheels, new Clock() {
            @Override
            public Object run() {
                return onPick.e(String.format(Locale.ROOT, "%02d:%02d", hour.value, minute.value));
            }
        });
    }

    /** A wheel's callback that keeps its zero-based index plus offset in field. */
    static Callback fieldSetter(DateField field, int offset) {
        return new Callback() {
            @Override
            public Object invoke(Object index) {
                field.value = (int) index + offset;
                return kotlin.Unit.INSTANCE;
            }
        };
    }

    /** Adds a wheel from min to max at value; onIndex gets the zero-based index of each change. */
    static NumberPicker addWheel(LinearLayout row, int min, int max, int value, Callback onIndex, List<Integer> labels) {
        NumberPicker wheel = new NumberPicker(row.getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        if (labels != null) {
            String[] shown = new String[labels.size()];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = String.valueOf(labels.get(i));
            }
            wheel.setDisplayedValues(shown);
        }
        wheel.setValue(value);
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> onIndex.invoke(newValue - min));
        row.addView(wheel, new LinearLayout.LayoutParams(0, -2, 1.0f));
        return wheel;
    }

    static BottomSheetDialog wheelSheet(Activity activity, ThemeTokens theme, String title, LinearLayout wheels, Clock onConfirm) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheels);
        TextView confirm = createTextView(activity, "确定", 16.0f, theme.accent);
        confirm.setGravity(17);
        content.addView(confirm, new LinearLayout.LayoutParams(-1, dpToPixelsInt(activity, 46)));
        BottomSheetDialog sheet = new BottomSheetDialog(activity, theme, title, content, null);
        confirm.setOnClickListener(view -> {
            onConfirm.get();
            sheet.dismiss();
        });
        return sheet;
    }

    /** Today's local date as "yyyy-MM-dd". */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /**
     * A form field's error: emptyMessage when the trimmed value is empty, shortMessage when it is
     * shorter than minLength, else "".
     */
    public static String lengthHint(String value, String emptyMessage, int minLength, String shortMessage) {
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return emptyMessage;
        }
        return trimmed.length() < minLength ? shortMessage : "";
    }

    // Control messages of the phone-side server (scrcpy wire format, big-endian).

    /** Inject keycode: type 0, action (0 down, 1 up), keycode, repeat 0, meta state 0. */
    public static byte[] encodeHeader(int action, int keycode) {
        return ByteBuffer.allocate(14).put((byte) 0).put((byte) action).putInt(keycode).putInt(0).putInt(0).array();
    }

    /**
     * Inject touch: type 2, action, pointer id, x, y, screen width and height, pressure (full while
     * down, 0 on up), action button 0, buttons 0.
     */
    public static byte[] encodeTouchEvent(int action, long pointerId, int x, int y, int width, int height) {
        return ByteBuffer.allocate(32).put((byte) 2).put((byte) action).putLong(pointerId).putInt(x).putInt(y)
                .putShort((short) width).putShort((short) height).putShort((short) (action == 1 ? 0 : 0xffff))
                .putInt(0).putInt(0).array();
    }

    /** Resize the phone's virtual display: type 26, width, height, dpi. */
    public static byte[] encodeSize(int width, int height, int dpi) {
        return ByteBuffer.allocate(7).put((byte) 26).putShort((short) width).putShort((short) height).putShort((short) dpi).array();
    }

    /** Start app: type 16, one length byte, the UTF-8 name; a leading "+" asks to force-stop first. */
    public static byte[] encodePackageName(String packageName, boolean forceStop) {
        byte[] name = ((forceStop ? "+" : "") + packageName).getBytes(StandardCharsets.UTF_8);
        if (name.length > 255) {
            throw new IllegalArgumentException("package name too long");
        }
        return ByteBuffer.allocate(2 + name.length).put((byte) 16).put((byte) name.length).put(name).array();
    }

    /** Reads "wm size && wm density" output; an override size or density wins over the physical one. */
    public static PhoneDisplay parseDisplaySize(String output) {
        MatchResult size = lastMatch("(Physical|Override) size:\\s*(\\d+)x(\\d+)", output);
        MatchResult density = lastMatch("(Physical|Override) density:\\s*(\\d+)", output);
        if (size == null || density == null) {
            throw new IllegalStateException("无法读取手机屏幕尺寸：" + output);
        }
        return new PhoneDisplay(Integer.parseInt(size.group(2)), Integer.parseInt(size.group(3)), Integer.parseInt(density.group(2)));
    }

    private static MatchResult lastMatch(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        MatchResult last = null;
        while (matcher.find()) {
            last = matcher.toMatchResult();
        }
        return last;
    }

    /**
     * Glance's Text on the ui tree: emits an EmittableText holding the text, modifier, style and
     * line limit. Bits 2, 4 and 8 of defaults take the default modifier, style and limit.
     */
    public static void LabeledText(String text, Modifier modifier, TextStyle style, int maxLines, Composer composer, int changed, int defaults) {
        Composer group = composer.startRestartGroup(0x4c61624c);
        Modifier nodeModifier = (defaults & 2) != 0 ? EmptyModifier.EMPTY : modifier;
        TextStyle nodeStyle = (defaults & 4) != 0 ? new TextStyle(null, null, null, 7) : style;
        int nodeMaxLines = (defaults & 8) != 0 ? Integer.MAX_VALUE : maxLines;
        group.startNode();
        if (group.getInserting()) {
            group.createNode(EmittableTextFactory.INSTANCE);
        } else {
            group.useNode();
        }
        setNodeValue(group, text, EmittableTextSetter.TEXT);
        setNodeValue(group, nodeModifier, EmittableTextSetter.MODIFIER);
        setNodeValue(group, nodeStyle, EmittableTextSetter.STYLE);
        setNodeValue(group, nodeMaxLines, EmittableTextSetter.MAX_LINES);
        group.endNode();
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new TextDrawer(text, modifier, style, maxLines, changed, defaults));
        }
    }

    /** Compose's Updater.set: writes the value into the current node when it is new or changed. */
    private static void setNodeValue(Composer composer, Object value, Function2 setter) {
        if (composer.getInserting() || !java.util.Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, setter);
        }
    }
}
