package app.main;

import android.view.View;

import cn.elrotro.tie.MainActivity;

/** The retry button of a load-failure screen: kind 0 loads the week again, kind 1 the launch state. */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public RetryClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) activity.showHome(); else activity.startup();
    }
}
