/*
 * Builds a paged home grid of phone apps. Apps are cut into pages of eight, each a 4-by-2 grid,
 * and the pages sit side by side in a horizontal scroller above a row of page dots. After a
 * positive size change the page width is stored and a task is posted; once the view is attached,
 * the whole grid is rebuilt through populate. Each tile's icon view and letter fallback are kept
 * in iconViews by package name in page order, so syncIcons can work out a tile's page from its
 * position. setCurrentPage moves between pages and then refreshes icons, dots and preload requests
 * in that order.
 */
package app.bridera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adb.AppInfo;
import app.collect.CollectionsKt;
import app.collect.CollectionUtils;
import app.collect.IndexUtils;
import app.collect.ListOps;
import app.collect.Lists;
import app.dispatch.DispatchRunnable;
import app.function.Callback;
import app.main.CallbackAdapter;
import app.main.TaskRunnable2;
import app.overlay.ClickHandler;
import app.picker.PickerUtils;
import app.core.Pair2;
import app.text.StringSplitter;
import app.util.Intrinsics;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LauncherView extends FrameLayout {
    /**
     * Apps in display order. Page p shows up to eight entries, starting at index p*8.
     */
    public final List<AppInfo> apps;
    public final CallbackAdapter appLauncher;
    public final ActivityActionHandler pageHolder;

    /**
     * Receives the package names whose icons should be fetched, as built by preloadIcons.
     */
    public final CallbackAdapter iconPreloader;

    public final LinearLayout pagesContainer;

    public final LinearLayout indicatorRow;

    /**
     * Maps each package name to a pair of (icon ImageView, letter TextView) and is refilled on
     * each populate. Insertion order follows the grid, so an entry's index / 8 is its page.
     */
    public final LinkedHashMap iconViews = new LinkedHashMap();

    /**
     * The last lookup given to syncIcons, kept so later page changes and rebuilds can reuse it.
     */
    public Callback iconCache = NoOpFunction.INSTANCE;

    /**
     * Main-thread handler used to delay the settle task. It is cleared when the view is detached.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Scheduled by the scroller after scrolling pauses or a touch ends.
     */
    public final DispatchRunnable settleTask = new DispatchRunnable(4, this);

    public final PagerScrollView scroller;
    public int currentPage = 0;
    /**
     * Zero until the first positive onSizeChanged. settle treats zero as page 0, and the scroller
     * schedules no settle while it is zero.
     */
    public int pageWidth = 0;

    public LauncherView(BrideRaActivity brideRaActivity, List<AppInfo> list, CallbackAdapter callbackAdapter, ActivityActionHandler actionHandler, CallbackAdapter callbackAdapter2) {
        super(brideRaActivity);
        this.apps = list;
        this.appLauncher = callbackAdapter;
        this.pageHolder = actionHandler;
        this.iconPreloader = callbackAdapter2;
        this.pagesContainer = new LinearLayout(brideRaActivity);
        LinearLayout linearLayout = new LinearLayout(brideRaActivity);
        // Gravity 17 centres the dots horizontally and vertically.
        linearLayout.setGravity(17);
        this.indicatorRow = linearLayout;
        PagerScrollView pagerScrollView = new PagerScrollView(brideRaActivity, this);
        pagerScrollView.setHorizontalScrollBarEnabled(false);
        // Mode 2 turns off the over-scroll effect at both ends.
        pagerScrollView.setOverScrollMode(2);
        pagerScrollView.setFillViewport(false);
        pagerScrollView.setContentDescription("左右滑动浏览手机应用");
        // Width wraps content for now; populate later sets it to pageCount * pageWidth.
        pagerScrollView.addView(this.pagesContainer, new FrameLayout.LayoutParams(-2, -1));
        this.scroller = pagerScrollView;
        setContentDescription("手机应用桌面");
        setClickable(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // The 38dp bottom margin keeps the scroller clear of the 36dp indicator row, which is
        // pinned to the bottom (gravity 80) below.
        layoutParams.bottomMargin = PickerUtils.dpToPixelsInt(brideRaActivity, 38);
        addView(pagerScrollView, layoutParams);
        addView(linearLayout, new FrameLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(brideRaActivity, 36), 80));
    }

    private final int getPageCount() {
        // Ceiling of size / 8, never below 1. For example, 0 apps give 1 page, 8 give 1 and 9 give
        // 2, so an empty list still has one page to carry the empty message.
        return Math.max(1, (this.apps.size() + 7) / 8);
    }

    // asks for the icons of the current page and its neighbours
    public final void preloadIcons() {
        List<AppInfo> listDrop;
        // The order is current, next, previous, so the current page's packages come first in the
        // request.
        Iterable iterableAsList = Lists.asList(new Integer[]{Integer.valueOf(this.currentPage), Integer.valueOf(this.currentPage + 1), Integer.valueOf(this.currentPage - 1)});
        ArrayList arrayList = new ArrayList();
        Iterator it2 = iterableAsList.iterator();
        while (true) {
            boolean z = true;
            if (!it2.hasNext()) {
                break;
            }
            Object next = it2.next();
            int iIntValue = ((Number) next).intValue();
            // Drops neighbours outside 0..pageCount-1, for example page -1 when on the first page.
            if (iIntValue < 0 || iIntValue >= getPageCount()) {
                z = false;
            }
            if (z) {
                arrayList.add(next);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            int iIntValue2 = ((Number) it3.next()).intValue();
            // Same slicing as populate: skip p*8 apps, then take at most eight.
            listDrop = CollectionsKt.drop(this.apps, iIntValue2 * 8);
            ListOps.addAll(arrayList2, ListOps.take(listDrop, 8));
        }
        ArrayList arrayList3 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList2));
        Iterator it4 = arrayList2.iterator();
        while (it4.hasNext()) {
            arrayList3.add(((AppInfo) it4.next()).packageName);
        }
        this.iconPreloader.invoke(arrayList3);
    }

    public static void populate(LauncherView launcherView, int i) {
        List<AppInfo> listDrop;
        // While the view is detached nothing is rebuilt.
        if (launcherView.isAttachedToWindow()) {
            int i2 = 0;
            // Both the grid views and the icon map are cleared, so no stale tiles or map entries
            // survive a rebuild.
            launcherView.pagesContainer.removeAllViews();
            launcherView.iconViews.clear();
            int height = launcherView.getHeight();
            Context context = launcherView.getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
            // Page height is the view height minus the 38dp strip kept for the dots, floored at 1
            // pixel.
            int iDpToPixelsInt = height - PickerUtils.dpToPixelsInt(context, 38);
            if (iDpToPixelsInt < 1) {
                iDpToPixelsInt = 1;
            }
            int pageCount = launcherView.getPageCount() * launcherView.pageWidth;
            launcherView.pagesContainer.setLayoutParams(new FrameLayout.LayoutParams(pageCount, iDpToPixelsInt));
            // Icon side is the smaller of 23.5% of the page height and 17% of the page width, but
            // at least 40dp. For example, height 600px and width 1000px give min(141, 170) =
            // 141px, used unless 40dp is larger.
            int i3 = (int) (iDpToPixelsInt * 0.235f);
            int i4 = (int) (launcherView.pageWidth * 0.17f);
            if (i3 <= i4) {
                i4 = i3;
            }
            Context context2 = launcherView.getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context2);
            int iDpToPixelsInt2 = PickerUtils.dpToPixelsInt(context2, 40);
            if (i4 >= iDpToPixelsInt2) {
                iDpToPixelsInt2 = i4;
            }
            int pageCount2 = launcherView.getPageCount();
            int i5 = 0;
            while (i5 < pageCount2) {
                Context context3 = launcherView.getContext();
                // One 4-column by 2-row grid per page, each exactly pageWidth wide, so page starts
                // line up with multiples of pageWidth in the scroller.
                GridLayout gridLayout = new GridLayout(context3);
                gridLayout.setColumnCount(4);
                gridLayout.setRowCount(2);
                Context context4 = gridLayout.getContext();
                Intrinsics.checkNotNullExpressionValue("getContext(...)", context4);
                int iDpToPixelsInt3 = PickerUtils.dpToPixelsInt(context4, 36);
                Context context5 = gridLayout.getContext();
                Intrinsics.checkNotNullExpressionValue("getContext(...)", context5);
                int iDpToPixelsInt4 = PickerUtils.dpToPixelsInt(context5, 20);
                Context context6 = gridLayout.getContext();
                Intrinsics.checkNotNullExpressionValue("getContext(...)", context6);
                int iDpToPixelsInt5 = PickerUtils.dpToPixelsInt(context6, 36);
                Context context7 = gridLayout.getContext();
                Intrinsics.checkNotNullExpressionValue("getContext(...)", context7);
                gridLayout.setPadding(iDpToPixelsInt3, iDpToPixelsInt4, iDpToPixelsInt5, PickerUtils.dpToPixelsInt(context7, 12));
                launcherView.pagesContainer.addView(gridLayout, new LinearLayout.LayoutParams(launcherView.pageWidth, iDpToPixelsInt));
                listDrop = CollectionsKt.drop(launcherView.apps, i5 * 8);
                Iterator it2 = ListOps.take(listDrop, 8).iterator();
                // Position within this page, 0..7, restarted at 0 for every page.
                int i6 = i2;
                while (it2.hasNext()) {
                    Object next = it2.next();
                    int i7 = i6 + 1;
                    if (i6 < 0) {
                        IndexUtils.throwIndexOverflow();
                        throw null;
                    }
                    final AppInfo appInfo = (AppInfo) next;
                    Context context8 = launcherView.getContext();
                    LinearLayout linearLayout = new LinearLayout(context8);
                    linearLayout.setOrientation(1);
                    linearLayout.setGravity(17);
                    final String str = appInfo.packageName;
                    final String str2 = appInfo.label;
                    // The tag lets a tile be found by package, and the description reads out as
                    // open plus the label.
                    linearLayout.setTag("phone-app:" + str);
                    linearLayout.setContentDescription("打开 " + str2);
                    linearLayout.setFocusable(true);
                    // The click, long-click and drag listeners each receive the app for this tile.
                    linearLayout.setOnClickListener(new ClickHandler(launcherView, 1, appInfo));
                    linearLayout.setOnLongClickListener(new LongClickListener(linearLayout, appInfo, 0));
                    linearLayout.setOnDragListener(new DragDropListener(launcherView, appInfo));
                    Context context9 = launcherView.getContext();
                    FrameLayout frameLayout = new FrameLayout(context9);
                    // placeholder tile colour picked from the package name
                    int iIntValue = (new int[]{-15169064, -15422831, -8752417, -2469009})[(str.hashCode() & Integer.MAX_VALUE) % 4];
                    Context context10 = launcherView.getContext();
                    Intrinsics.checkNotNullExpressionValue("getContext(...)", context10);
                    // The letter tile shows the label's first character on the coloured background
                    // until an icon is loaded.
                    TextView textViewCreateTextView = PickerUtils.createTextView(context10, StringSplitter.firstChars(1, str2), 32.0f, -1);
                    textViewCreateTextView.setGravity(17);
                    textViewCreateTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    // Both gradient stops are the same colour, so the tile is a flat fill. Its
                    // corner radius is 23% of the icon side.
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{iIntValue, iIntValue});
                    gradientDrawable.setCornerRadius(iDpToPixelsInt2 * 0.23f);
                    textViewCreateTextView.setBackground(gradientDrawable);
                    Context context11 = launcherView.getContext();
                    ImageView imageView = new ImageView(context11);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The image starts GONE (8) and hidden from accessibility; syncIcons shows it
                    // once a bitmap exists. It is added after the letter tile, so it draws on top
                    // of it.
                    imageView.setVisibility(8);
                    imageView.setImportantForAccessibility(2);
                    frameLayout.addView(textViewCreateTextView, new FrameLayout.LayoutParams(-1, -1));
                    frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                    // If two apps share a package name, put replaces the pair but keeps the first
                    // entry's position, so the map then holds fewer entries than there are tiles.
                    launcherView.iconViews.put(str, new Pair2(imageView, textViewCreateTextView));
                    linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(iDpToPixelsInt2, iDpToPixelsInt2));
                    Context context12 = launcherView.getContext();
                    Intrinsics.checkNotNullExpressionValue("getContext(...)", context12);
                    TextView textViewCreateTextView2 = PickerUtils.createTextView(context12, str2, 18.0f, -1);
                    textViewCreateTextView2.setGravity(17);
                    textViewCreateTextView2.setMaxLines(1);
                    textViewCreateTextView2.setEllipsize(TextUtils.TruncateAt.END);
                    textViewCreateTextView2.setShadowLayer(3.0f, 0.0f, 1.0f, -1728053248);
                    Context context13 = launcherView.getContext();
                    Intrinsics.checkNotNullExpressionValue("getContext(...)", context13);
                    linearLayout.addView(textViewCreateTextView2, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(context13, 40)));
                    // Row is i6 / 4 and column is i6 % 4, each with weight 1; for example, item 5
                    // goes to row 1, column 1. Width and height of 0 let the weights split the
                    // cell space evenly.
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(i6 / 4, 1.0f), GridLayout.spec(i6 % 4, 1.0f));
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    gridLayout.addView(linearLayout, layoutParams);
                    i6 = i7;
                }
                i5++;
                i2 = 0;
            }
            // Any earlier empty message is removed first, so repeated rebuilds do not stack
            // copies.
            View oldEmptyMessage = launcherView.findViewWithTag("launcher-empty-message");
            if (oldEmptyMessage != null) {
                launcherView.removeView(oldEmptyMessage);
            }
            if (launcherView.apps.isEmpty()) {
                Context context14 = launcherView.getContext();
                Intrinsics.checkNotNullExpressionValue("getContext(...)", context14);
                TextView textViewCreateTextView3 = PickerUtils.createTextView(context14, "手机上暂无可启动应用", 18.0f, -1);
                textViewCreateTextView3.setGravity(17);
                textViewCreateTextView3.setTag("launcher-empty-message");
                launcherView.addView(textViewCreateTextView3, new FrameLayout.LayoutParams(-1, -1));
            }
            // Rebuilt tiles start as letter tiles, so the last lookup is reapplied before the dots
            // and preload requests are refreshed.
            launcherView.syncIcons(launcherView.iconCache);
            launcherView.updateIndicators();
            launcherView.preloadIcons();
            // Jumps to the current page without animation, using the width passed in as the page
            // step.
            launcherView.scroller.scrollTo(launcherView.currentPage * i, 0);
        }
    }

    // snaps to the page nearest to the current scroll position
    public static void settle(LauncherView launcherView) {
        // For example, scrollX 1300 with pageWidth 1000 gives 1.3, which rounds to page 1, while
        // 1600 gives page 2. setCurrentPage then clamps the page and animates to the exact offset.
        launcherView.setCurrentPage(launcherView.pageWidth > 0 ? kotlin.math.MathKt.roundToInt((float) launcherView.scroller.getScrollX() / launcherView.pageWidth) : 0);
    }

    // shows loaded icons near the current page and falls back to letter tiles elsewhere
    public final void syncIcons(Callback find) {
        Intrinsics.checkNotNullParameter("find", find);
        // Stored first, so setCurrentPage and populate reuse this lookup.
        this.iconCache = find;
        Iterator it2 = this.iconViews.entrySet().iterator();
        int i = 0;
        while (it2.hasNext()) {
            Object next = it2.next();
            int i2 = i + 1;
            if (i < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            Map.Entry entry = (Map.Entry) next;
            String str2 = (String) entry.getKey();
            Pair2 pair2 = (Pair2) entry.getValue();
            // The entry's page is i / 8. Tiles more than one page from the current one drop their
            // bitmap and fall back to the letter, which limits how many bitmaps stay referenced.
            if (Math.abs(i / 8 - this.currentPage) > 1) {
                ((ImageView) pair2.first).setImageDrawable(null);
                ((ImageView) pair2.first).setVisibility(8);
                ((TextView) pair2.second).setVisibility(0);
            } else {
                // A null result leaves the tile unchanged, so an icon already shown stays visible
                // and a letter tile stays a letter.
                Bitmap bitmapInvoke2 = (Bitmap) find.invoke(str2);
                if (bitmapInvoke2 != null) {
                    ((ImageView) pair2.first).setImageBitmap(bitmapInvoke2);
                    ((ImageView) pair2.first).setVisibility(0);
                    ((TextView) pair2.second).setVisibility(8);
                    ((ImageView) pair2.first).setTag("phone-icon:" + str2);
                }
            }
            i = i2;
        }
    }

    public final void updateIndicators() {
        LinearLayout linearLayout = this.indicatorRow;
        // Rebuilt completely on each call, with one 32x36dp touch target per page.
        linearLayout.removeAllViews();
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            Context context = getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setContentDescription("第 " + (i + 1) + " 页，共 " + getPageCount() + " 页");
            // Each dot's click handler receives its own page index.
            frameLayout.setOnClickListener(new ClickActionListener(i, 0, this));
            Context context2 = getContext();
            View view = new View(context2);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The current page's dot gets a different colour and is 20dp wide instead of 7dp.
            gradientDrawable.setColor(i == this.currentPage ? -1 : 1720428755);
            Context context3 = view.getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context3);
            gradientDrawable.setCornerRadius(PickerUtils.dpToPixels(context3, 4.0f));
            view.setBackground(gradientDrawable);
            Context context4 = getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context4);
            int iDpToPixelsInt = PickerUtils.dpToPixelsInt(context4, i == this.currentPage ? 20 : 7);
            Context context5 = getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context5);
            frameLayout.addView(view, new FrameLayout.LayoutParams(iDpToPixelsInt, PickerUtils.dpToPixelsInt(context5, 7), 17));
            Context context6 = getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context6);
            int iDpToPixelsInt2 = PickerUtils.dpToPixelsInt(context6, 32);
            Context context7 = getContext();
            Intrinsics.checkNotNullExpressionValue("getContext(...)", context7);
            linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(iDpToPixelsInt2, PickerUtils.dpToPixelsInt(context7, 36)));
        }
    }

    public final void setCurrentPage(int i) {
        // Clamped to 0..pageCount-1. With 3 pages, 5 becomes 2 and -1 becomes 0, so a step past
        // either end stays on the last or first page.
        this.currentPage = kotlin.ranges.RangesKt.coerceIn(i, 0, getPageCount() - 1);
        // The target offset is always a whole multiple of pageWidth.
        this.scroller.smoothScrollTo(this.currentPage * this.pageWidth, 0);
        syncIcons(this.iconCache);
        updateIndicators();
        preloadIcons();
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops pending settle runs, so none fires after the view leaves the window.
        this.handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Zero-sized layouts are ignored, so pageWidth never goes back to 0 once a real size is
        // known.
        if (i > 0 && i2 > 0) {
            this.pageWidth = i;
            // The rebuild is posted rather than run here, so it happens after this layout pass;
            // the new width is passed along.
            post(new TaskRunnable2(i, 1, this));
        }
    }
}
