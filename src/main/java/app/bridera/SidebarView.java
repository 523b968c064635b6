/*
 * Builds a vertical sidebar with, from top to bottom, a clock, a connection dot, a scrollable app
 * list, a divider, and back, desktop, settings and hide buttons. The buttons run the actions
 * passed to the constructor, and three of them carry tags for lookup. Its height does not come
 * from its children. onMeasure sizes it from the number of entries in apps plus the fixed rows,
 * then forces that as an exact height.
 */
package app.bridera;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import app.collect.EmptyList;
import app.main.CallbackAdapter;
import app.overlay.DispatchTask;
import app.picker.PickerUtils;
import app.util.Intrinsics;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class SidebarView extends LinearLayout {
    public final CallbackAdapter homeListener;
    public final ActionHandler dockListener;
    public final LinearLayout appList;
    /**
     * Starts as an empty list. onMeasure casts it to List, so anything stored here must be a List.
     */
    public Object apps;

    public SidebarView(BrideRaActivity brideRaActivity, Function0 desktopAction, DispatchTask settingsAction, Function0 backAction, BrideRaAction brideRaAction, CallbackAdapter callbackAdapter, ActionHandler dockHandler) {
        super(brideRaActivity);
        this.homeListener = callbackAdapter;
        this.dockListener = dockHandler;
        EmptyList emptyList;
        LinearLayout linearLayout = new LinearLayout(brideRaActivity);
        linearLayout.setOrientation(1);
        // Gravity 49 is top plus horizontal centre, so list items stack from the top.
        linearLayout.setGravity(49);
        this.appList = linearLayout;
        emptyList = EmptyList.INSTANCE;
        this.apps = emptyList;
        setOrientation(1);
        setGravity(1);
        setBackground(PickerUtils.toDp(PickerUtils.dpToPixels(brideRaActivity, 18.0f)));
        setPadding(PickerUtils.dpToPixelsInt(brideRaActivity, 3), PickerUtils.dpToPixelsInt(brideRaActivity, 10), PickerUtils.dpToPixelsInt(brideRaActivity, 3), PickerUtils.dpToPixelsInt(brideRaActivity, 6));
        // Clips children to the outline of the background set above.
        setClipToOutline(true);
        TextClock textClock = new TextClock(brideRaActivity);
        // Both formats are 24-hour, so the clock reads the same whatever the system time setting.
        textClock.setFormat24Hour("HH:mm");
        textClock.setFormat12Hour("HH:mm");
        textClock.setTextSize(13.0f);
        textClock.setTextColor(-1);
        textClock.setGravity(17);
        textClock.setIncludeFontPadding(false);
        addView(textClock, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 24)));
        TextView textViewCreateTextView = PickerUtils.createTextView(brideRaActivity, "●", 9.0f, -14295125);
        textViewCreateTextView.setGravity(17);
        textViewCreateTextView.setContentDescription("手机已连接");
        addView(textViewCreateTextView, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 18)));
        ScrollView scrollView = new ScrollView(brideRaActivity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        scrollView.addView(linearLayout);
        // Zero height with weight 1 lets the list take whatever height is left after the fixed
        // rows, and it scrolls when the sidebar's height is capped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        layoutParams.topMargin = PickerUtils.dpToPixelsInt(brideRaActivity, 8);
        layoutParams.bottomMargin = PickerUtils.dpToPixelsInt(brideRaActivity, 8);
        addView(scrollView, layoutParams);
        View view = new View(brideRaActivity);
        view.setBackgroundColor(1149212859);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(PickerUtils.dpToPixelsInt(brideRaActivity, 30), PickerUtils.dpToPixelsInt(brideRaActivity, 1));
        layoutParams2.bottomMargin = PickerUtils.dpToPixelsInt(brideRaActivity, 6);
        addView(view, layoutParams2);
        addView(PickerUtils.createIconButton(brideRaActivity, "back", "返回应用上一页", backAction), new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 44)));
        View viewCreateIconButton = PickerUtils.createIconButton(brideRaActivity, "grid", "手机应用桌面", desktopAction);
        viewCreateIconButton.setTag("car-desktop");
        addView(viewCreateIconButton, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 44)));
        View viewCreateIconButton2 = PickerUtils.createIconButton(brideRaActivity, "settings", "互联设置", settingsAction);
        viewCreateIconButton2.setTag("car-settings");
        addView(viewCreateIconButton2, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 44)));
        View viewCreateIconButton3 = PickerUtils.createIconButton(brideRaActivity, "collapse", "隐藏侧栏", brideRaAction);
        viewCreateIconButton3.setTag("car-dock-hide");
        addView(viewCreateIconButton3, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 40)));
    }

    // height grows with the number of listed apps, capped by the available space
    @Override
    public final void onMeasure(int i, int i2) {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        // The fixed part is 253dp: 24 clock + 18 dot + 8 + 8 list margins + 1 divider + 6 divider
        // margin + 3 * 44 buttons + 40 hide button + 10 + 6 padding. Each app adds 67dp, so 3 apps
        // give 454dp.
        int iDpToPixelsInt = PickerUtils.dpToPixelsInt(context, ((List) this.apps).size() * 67 + 253);
        int size = View.MeasureSpec.getSize(i2);
        // Mode 0 is UNSPECIFIED, so the full wanted height is used. Under AT_MOST or EXACTLY it is
        // cut to the offered size.
        if (View.MeasureSpec.getMode(i2) == 0) {
            size = iDpToPixelsInt;
        } else {
            iDpToPixelsInt = Math.min(iDpToPixelsInt, size);
        }
        // The sidebar is always measured EXACTLY at the chosen height, so its children are laid
        // out within it.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(iDpToPixelsInt, 1073741824));
    }
}
