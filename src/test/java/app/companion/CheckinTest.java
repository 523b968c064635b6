package app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.function.Clock;
import app.main.CatalogTask;
import app.main.ValueSaver;
import app.picker2.ActionInboxSync;
import app.sysinfo.SessionManager;
import app.theme.ThemeTokens;
import app.timetable.Knot;
import cn.elrotro.tie.MainApplication;
import standin.backend.BackendStandIn;

import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The check-in screen's start, stop, abandon and backfill, as the presenter runs them, saved in knot.db. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {
    private BackendStandIn backend;
    private ActionInboxSync services;
    private CheckinPresenter presenter;
    private long offset;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        System.setProperty("tie.api.base", backend.baseUrl());
        services = ((MainApplication) RuntimeEnvironment.getApplication()).getServices();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Executor direct = Runnable::run;
        Clock nothing = new Clock() {
            @Override
            public Object invoke() {
                return kotlin.Unit.INSTANCE;
            }
        };
        SessionManager partner = new SessionManager();
        partner.sessionId = services.prefs;
        partner.clock = services.primaryRunner;
        partner.cache = new Object();
        presenter = new CheckinPresenter(activity, new ThemeTokens(activity, new JSONObject()), services.sessionStore, services.eventBus,
                direct, direct, new ValueSaver(services, 0), new CatalogTask(services, 4), nothing, nothing, null,
                () -> System.currentTimeMillis() + offset, nothing, partner);
    }

    @After
    public void tearDown() {
        presenter.close();
        System.clearProperty("tie.api.base");
        backend.close();
    }

    private String start() throws Exception {
        presenter.draft.changeCategory("running");
        new ActionTask(presenter, 0).invoke();
        assertNotNull("the check-in did not start", presenter.activeData);
        return presenter.activeData.getString("uuid");
    }

    @Test
    public void startedAndStoppedBecomesACheckinKnotWithItsDuration() throws Exception {
        String uuid = start();
        offset = 95_000;
        new CheckinStepHandler(presenter, 2).invoke(false);
        assertNull(presenter.activeData);
        assertNull(services.sessionStore.getActive());
        Knot knot = services.repository.find(uuid);
        assertEquals("checkin", knot.kind);
        assertEquals("跑步", knot.title);
        long seconds = knot.extra.getLong("duration_seconds");
        assertTrue("duration " + seconds, seconds >= 95 && seconds <= 96);
        assertEquals("completed", knot.extra.getString("end_reason"));
    }

    @Test
    public void abandonLeavesNoRecord() throws Exception {
        String uuid = start();
        new ActionTask(presenter, 1).invoke();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(services.sessionStore.getActive());
        assertNull(services.repository.find(uuid));
    }

    @Test
    public void backfillEndingBeforeItsStartIsRefused() throws Exception {
        presenter.draft.mode = "manual";
        presenter.draft.changeCategory("study");
        presenter.draft.startDate = presenter.draft.endDate = "2026-03-02";
        presenter.draft.startTime = "10:00";
        presenter.draft.endTime = "09:30";
        new ActionTask(presenter, 3).invoke();
        assertEquals("结束时间必须晚于开始时间", ShadowAlertDialog.getShownDialogs().isEmpty() ? null
                : org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, services.repository.queryKnotPage("checkin", 1, 20, null).total);
    }
}
