/*
 * Tracks one vertical offset for the spinner child. During a drag, each move sets offset and
 * target together and places the spinner at once. On release, setRefreshing picks a target of
 * trigger or 0 and posts a kind 26 step. updateOffset is that per-frame step: it eases offset
 * toward target and reposts itself until the two match. While refreshing is true, touches are
 * ignored, so the spinner rests at trigger until setRefreshing(false) is called.
 */
package app.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.dispatch.DispatchRunnable;

/**
 * Pull to refresh around one scrolling child. Pulling down while the child is at its top brings a
 * spinner down; letting go past the trigger distance starts refreshing and runs the listener.
 * The spinner moves toward its resting place one frame at a time (DispatchRunnable kind 26).
 */
public final class PullRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    /**
     * Drop distance in pixels at which a release starts a refresh, and where the spinner rests
     * while refreshing; 64 dp is 192 px at density 3.
     */
    private final float trigger;
    /**
     * Minimum downward travel before interception turns a gesture into a pull, so small jitters
     * still reach the child.
     */
    private final int touchSlop;
    private Runnable listener;
    private boolean refreshing;
    /**
     * Set once a move passes touchSlop during interception; returning it true takes the rest of
     * the gesture from the child.
     */
    private boolean dragging;
    private float startY;
    /**
     * offset is the spinner's current drop; target is the value updateOffset moves offset toward.
     */
    private float offset;
    private float target;

    public PullRefreshLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        trigger = 64 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setTranslationZ(8 * density);
        spinner.setAlpha(0f);
        // The spinner is 32 dp square and is itself a child, which is why canChildScrollUp has to
        // skip it.
        addView(spinner, new LayoutParams((int) (32 * density), (int) (32 * density), 0x31));
    }

    public void setOnRefreshListener(Runnable listener) {
        this.listener = listener;
    }

    /**
     * Only the first color is used to tint the spinner.
     */
    public void setColorSchemeColors(int... colors) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    /**
     * Used both to start and to end refreshing; the spinner reaches the new target over later
     * frames, not during this call.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        target = refreshing ? trigger : 0;
        post(new DispatchRunnable(26, this));
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture only when no child can scroll further up, so the child keeps its own
        // scrolling until it is at its top.
        if (!isEnabled() || refreshing || canChildScrollUp()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - startY > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While refreshing, touches are not consumed, so a second refresh cannot start during the
        // first.
        if (!isEnabled() || refreshing) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, at most twice the trigger distance.
                offset = Math.max(0, Math.min(2 * trigger, (event.getY() - startY) / 2));
                // target follows offset, so a step that was already posted leaves the spinner
                // where the finger put it.
                target = offset;
                place();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled as a release, so a cancelled pull past the trigger
                // still starts a refresh.
                dragging = false;
                // Example with trigger 192: a 500 px pull leaves offset 250, which is at least
                // 192, so refreshing starts and the listener runs. Without a listener, the spinner
                // goes back to 0.
                if (offset >= trigger && listener != null) {
                    setRefreshing(true);
                    listener.run();
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return false;
        }
    }

    /** One animation step toward the resting place; posts the next step until it is reached. */
    public void updateOffset() {
        // Moves 30% of the remaining gap per frame; from 0 toward 192 it goes to 57.6, then 97.9,
        // and snaps to target once a step is under 1 px.
        float step = (target - offset) * 0.3f;
        offset = Math.abs(step) < 1 ? target : offset + step;
        place();
        // Reposting stops on equality; the snap above makes sure equality is reached.
        if (offset != target) postOnAnimation(new DispatchRunnable(26, this));
    }

    private void place() {
        // Subtracting the height makes offset 0 sit one spinner height above the laid-out
        // position; before layout, getHeight is 0.
        spinner.setTranslationY(offset - spinner.getHeight());
        // Fades in with the pull: half opaque at trigger/2, fully opaque at trigger or beyond.
        spinner.setAlpha(Math.min(1f, offset / trigger));
    }

    /**
     * Any child other than the spinner that can scroll up (direction -1) blocks the pull.
     */
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) return true;
        }
        return false;
    }
}
