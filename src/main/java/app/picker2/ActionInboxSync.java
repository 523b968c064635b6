package app.picker2;

import android.content.SharedPreferences;

import app.account.AppState;
import app.account.AuthSession;
import app.account.CheckinManager;
import app.account.ScreenTracker;
import app.account.SessionManager;
import app.account.SyncService;
import app.collect.TaggedLambda;
import app.http.HttpService;
import app.api.ApiClient;
import app.oaid.OaidHolder;
import app.sync.SyncState;
import app.sync.TimetableRepository;
import app.timetable.Knot;
import app.util.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the collaborators given at construction; markPendingCompleted reads appHolder, inboxStore
 * and refresher from them.
 */
public final class ActionInboxSync {
   public final TimetableRepository repository;
   public final SyncState prefs;
   public final SyncState legacyPrefs;
   public final ApiClient primaryRunner;
   public final app.sysinfo.SessionManager apiClient;
   public final SyncService fileCleaner;
   public final OaidHolder todoStore;
   public final app.sysinfo.SessionManager eventBus;
   public final AppHolder appHolder;
   public final OaidHolder inboxStore;
   public final ScreenTracker pushRegistry;
   public final CheckinManager sessionStore;
   public final HttpService scheduler;
   public final AuthSession messageQueue;
   public final SessionManager appSettings;
   public final ApiClient secondaryRunner;
   public final ApiClient tertiaryRunner;
   public final app.config.ApiClient backgroundRunner;
   public final AppState refresher;
   public final TaggedLambda dispatcher;

   public ActionInboxSync(
      TimetableRepository repository,
      SyncState prefs,
      SyncState legacyPrefs,
      ApiClient primaryRunner,
      app.sysinfo.SessionManager apiClient,
      SyncService fileCleaner,
      OaidHolder todoStore,
      app.sysinfo.SessionManager eventBus,
      AppHolder appHolder,
      OaidHolder inboxStore,
      ScreenTracker pushRegistry,
      CheckinManager sessionStore,
      HttpService scheduler,
      AuthSession messageQueue,
      SessionManager appSettings,
      ApiClient secondaryRunner,
      ApiClient tertiaryRunner,
      app.config.ApiClient backgroundRunner,
      AppState refresher,
      TaggedLambda dispatcher
   ) {
      this.repository = repository;
      this.prefs = prefs;
      this.legacyPrefs = legacyPrefs;
      this.primaryRunner = primaryRunner;
      this.apiClient = apiClient;
      this.fileCleaner = fileCleaner;
      this.todoStore = todoStore;
      this.eventBus = eventBus;
      this.appHolder = appHolder;
      this.inboxStore = inboxStore;
      this.pushRegistry = pushRegistry;
      this.sessionStore = sessionStore;
      this.scheduler = scheduler;
      this.messageQueue = messageQueue;
      this.appSettings = appSettings;
      this.secondaryRunner = secondaryRunner;
      this.tertiaryRunner = tertiaryRunner;
      this.backgroundRunner = backgroundRunner;
      this.refresher = refresher;
      this.dispatcher = dispatcher;
   }

   public final int markPendingCompleted() {
      try {
         // Mode 0 is Context.MODE_PRIVATE.
         SharedPreferences widgetPrefs = this.appHolder.context.getSharedPreferences("tie_widget", 0);
         String inboxJson = widgetPrefs.getString("action_inbox_v1", "[]");
         // Falls back to "[]" so the parse below always gets array text; an empty inbox makes the
         // method return 0.
         if (inboxJson == null) {
            inboxJson = "[]";
         }

         // Malformed text throws JSONException here, which the catch rethrows unchecked; this
         // happens before the queue is cleared, so the stored actions stay in place.
         JSONArray inbox = new JSONArray(inboxJson);
         JSONArray pending = new JSONArray();
         int inboxLength = inbox.length();

         for(int index = 0; index < inboxLength; ++index) {
            // Entries that are not JSON objects give null and are skipped.
            JSONObject action = inbox.optJSONObject(index);
            if (action != null) {
               // Missing string fields become "", but a missing createdAt gives NaN from
               // optDouble, and put rejects NaN with JSONException, so one such entry aborts the
               // whole call before anything is cleared.
               pending.put(
                  new JSONObject()
                     .put("id", action.optString("id"))
                     .put("type", action.optString("type"))
                     .put("targetUuid", action.optString("targetUuid"))
                     .put("createdAt", action.optDouble("createdAt"))
               );
            }
         }

         // The queue and the pending list are removed before any knot is updated, so an exception
         // in the loop below leaves these actions dropped rather than queued for a retry.
         widgetPrefs.edit().remove("action_inbox_v1").remove("pending_completed_v1").apply();
         OaidHolder store = this.inboxStore;
         TimetableRepository knots = (TimetableRepository)store.repository;
         int pendingLength = pending.length();
         int completedCount = 0;

         for(int index = 0; index < pendingLength; ++index) {
            JSONObject item = pending.optJSONObject(index);
            if (item != null) {
               String targetUuid = item.optString("targetUuid");
               Intrinsics.checkNotNullExpressionValue("optString(...)", targetUuid);
               Knot knot = knots.getKnot(targetUuid);
               if (knot != null && Intrinsics.areEqual(knot.kind, "todo") && !Intrinsics.areEqual(knot.status, "completed")) {
                  // Mark the todo completed at the time the widget action was created.
                  knot = Knot.copy(
                     knot, null, 0L, 0L, "completed", 100.0, item.getLong("createdAt"), null, null, null, null, null, 0L, 0L, null, null, -458753, 7
                  );
                  knots.saveKnot(knot);
                  ++completedCount;
               }
            }
         }

         // The store is notified once whatever the outcome, and twice when any knot was saved.
         if (completedCount > 0) {
            store.notifyChanged(null);
         }

         store.notifyChanged(null);
         if (completedCount > 0) {
            // A refresh runs only when something changed.
            this.refresher.refresh();
         }

         return completedCount;
      } catch (Throwable e) {
         // Rethrows checked exceptions such as JSONException without wrapping them.
         throw sneakyThrow(e);
      }
   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
