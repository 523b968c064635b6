package cn.elrotro.tie;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.elrotro.tie.presentation.settings.VersionsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The manifest's activities start under Robolectric; this one finishes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MainApplication is in the build
public class VersionsActivityTest {
    @Test
    public void finishesRightAfterCreation() {
        VersionsActivity activity = Robolectric.buildActivity(VersionsActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
