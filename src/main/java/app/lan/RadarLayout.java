/*
 * Frame layout that positions its children around a fixed center instead of in the frame's default
 * spots. On each layout pass it centers every icon view, then the center panel, on a point halfway
 * across and 53% down. It then centers each satellite view on its own point, given as width and
 * height fractions from positions.
 */
package app.lan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.collect.IndexUtils;

import java.util.ArrayList;

public final class RadarLayout extends FrameLayout {
    public final LanActivity activity;

    public final ArrayList icons;

    public final LinearLayout center;

    public final ArrayList satellites;

    public final float[][] positions;

    public RadarLayout(LanActivity lanActivity, ArrayList arrayList, LinearLayout linearLayout, ArrayList arrayList2, float[][] fArr) {
        super(lanActivity);
        this.activity = lanActivity;
        this.icons = arrayList;
        this.center = linearLayout;
        this.satellites = arrayList2;
        this.positions = fArr;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth() / 2;
        // Example: a 1080 by 1920 pixel layout puts the center at x 540, y (int) 1017.6 = 1017.
        int height = (int) (getHeight() * 0.53f);
        ArrayList iconList = this.icons;
        int iconCount = iconList.size();
        int iconIndex = 0;
        while (iconIndex < iconCount) {
            Object obj = iconList.get(iconIndex);
            iconIndex++;
            View view = (View) obj;
            int measuredWidth = view.getMeasuredWidth() / 2;
            // Each icon is laid out as a square the size of its measured width, so its measured
            // height is ignored.
            view.layout(width - measuredWidth, height - measuredWidth, width + measuredWidth, measuredWidth + height);
        }
        int initMarker = LanActivity.INIT_MARKER;
        LanActivity lanActivity = this.activity;
        int left = width - lanActivity.dimens().dpToPx(58);
        int top = height - lanActivity.dimens().dpToPx(70);
        int right = lanActivity.dimens().dpToPx(58) + width;
        int bottom = lanActivity.dimens().dpToPx(70) + height;
        LinearLayout linearLayout = this.center;
        linearLayout.layout(left, top, right, bottom);
        ArrayList satelliteList = this.satellites;
        int satelliteCount = satelliteList.size();
        int position = 0;
        int satelliteIndex = 0;
        while (satelliteIndex < satelliteCount) {
            Object obj = satelliteList.get(satelliteIndex);
            satelliteIndex++;
            int next = position + 1;
            if (position < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            View view2 = (View) obj;
            float fullWidth = getWidth();
            // positions needs one row per satellite, in the same order, each holding an x fraction
            // then a y fraction; with fewer rows this throws ArrayIndexOutOfBoundsException.
            int width2 = (int) (fullWidth * this.positions[position][0]);
            int height2 = (int) (getHeight() * this.positions[position][1]);
            view2.layout(width2 - lanActivity.dimens().dpToPx(52), height2 - lanActivity.dimens().dpToPx(53), lanActivity.dimens().dpToPx(52) + width2, lanActivity.dimens().dpToPx(53) + height2);
            position = next;
        }
    }
}
