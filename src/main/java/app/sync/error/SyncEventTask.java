/*
 * Handles sync and geolocation events as tasks passed to a Runnable queue, one task per event.
 * Each SyncEventTask carries a kind, a code and an untyped payload, and run() dispatches on kind
 * and then code to update the shared application object reached through JsonSyncEngine.application
 * and static flags on RTMApplication. Sync start clears pending state and sync finish applies
 * server data. A failure may clear credentials or reset the app. An account message copies server
 * settings into preferences. Later events read flags left by earlier ones: isDebug from sync start
 * picks the count update at sync finish, and the sExtraSettingsChangedSinceSync preference decides
 * whether server task settings are applied.
 */
package app.sync.error;

import android.content.Intent;

import app.alerts.ReminderAlerts;

import app.events.AnalyticsTracker;

import app.qualedex.AppUtils;
import app.qualedex.AppAction;

import app.sync.GeofenceManager;

import app.tasks.sort.SortSetting;

import com.zenderex.MobileRTM.Activities.RTMPasswordActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMProStatusOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsGeneralF;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsTasksF;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Immutable event record whose only behaviour is run(); the payload's runtime type is set by the
 * code, and each case casts it without checking, so a payload of the wrong type throws
 * ClassCastException inside run().
 */
public final class SyncEventTask implements Runnable
{
    /**
     * Selects the event group: 0 means sync events, and any other value is handled as a
     * geolocation event.
     */
    public final int kind;
    /**
     * Identifies the event inside its group; codes the matching switch does not list are ignored.
     */
    public final int code;
    /**
     * Event data whose type depends on the code: a Boolean for login, a map for sync finish and
     * account data, an RtmError for failure, a Double for progress, an Integer for an alert, or
     * the engine itself or null for code 2.
     */
    public final Object payload;

    /**
     * The parameters come in the order code, kind, payload, which differs from the field order, so
     * callers must pass the event code first and the group second.
     */
    public SyncEventTask(int code, int kind, Object payload)
    {
        this.kind = kind;
        this.code = code;
        this.payload = payload;
    }

    /**
     * Copies the fields into locals first, and every branch ends with break. Each event therefore
     * runs exactly one case body and then returns.
     */
    @Override
    public final void run()
    {
        int code = this.code;
        Object payload = this.payload;
        switch (this.kind)
        {
            // Sync events
            case 0:
                switch (code)
                {
                    // Sync started
                    case 1:
                        {
                            // A sync thread that is still running is interrupted. isDebug is
                            // raised only in that case, and it later makes the finish handler
                            // report count code 32 when no data changed.
                            Thread thread = JsonSyncEngine.application.syncThread;
                            if (thread != null)
                            {
                                thread.interrupt();
                                RTMApplication.isDebug = true;
                            }
                            // Both collections are emptied at every sync start, so a new pass
                            // never carries dirty or deleted entries from an earlier one.
                            JsonSyncEngine.application.dirtyTasks.clear();
                            JsonSyncEngine.application.deletedById.clear();
                            RTMApplication.isLocked = true;
                            RTMApplication.debugEnabled = true;
                            // Resets the stored progress value that code 12 overwrites as the sync
                            // advances, so a new sync starts at 0.
                            JsonSyncEngine.application.lastSyncDelay = 0;
                            RTMApplication.logEvent(null, "AppSyncActivityBegun");
                            break;
                        }

                    // Sync engine set or cleared; a cleared engine may trigger a pending resync
                    case 2:
                        {
                            // Assigns the engine reference and tests it in one step. A non-null
                            // payload only stores the engine. A null payload means the engine was
                            // cleared, which is when a resync that was held back may start.
                            if ((JsonSyncEngine.application.dataCache = (JsonSyncEngine) payload) == null)
                            {
                                AppUtils.logVerboseMessage("RTMApplication", "attempt auto resync: " + RTMApplication.geofencesActive);
                                // geofencesActive is cleared before canAutoSync is asked, so a
                                // held-back resync gets one attempt per time the flag was set. If
                                // canAutoSync(false) refuses, the request is dropped and is not
                                // retried here.
                                if (RTMApplication.geofencesActive)
                                {
                                    RTMApplication.geofencesActive = false;
                                    if (JsonSyncEngine.application.canAutoSync(false))
                                    {
                                        // isInForeground is set just before requestSync, so the
                                        // receiver sees the updated flag when the sync request
                                        // arrives.
                                        RTMApplication.isInForeground = true;
                                        RTMSyncReceiver.requestSync();
                                    }
                                }
                            }
                            break;
                        }

                    case 3:
                        break;

                    // Logged in
                    case 4:
                        {
                            // The payload must be a Boolean; it is logged as the firstSync flag on
                            // the login event.
                            RTMApplication.logEvent(AppUtils.makeBundle("firstSync", (Boolean) payload), "AppSyncDidLogin");
                            break;
                        }

                    case 5:
                        {
                            boolean isLoading = (boolean)payload;
                            break;
                        }

                    // Restart the app after sync
                    case 6:
                        {
                            // The column activity is started as a new task because the caller is
                            // the application context and not an activity. Afterwards the task
                            // list is refreshed by broadcast, and the sync state is reset with
                            // false as on the failure path.
                            RTMApplication.logEvent(null, "AppKillSelf");
                            Intent intent = new Intent(JsonSyncEngine.application, RTMColumnActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            JsonSyncEngine.application.startActivity(intent);
                            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS",
                                    new Object[]{"tasks", Boolean.TRUE});
                            JsonSyncEngine.application.isBackgrounded = false;
                            JsonSyncEngine.application.resetSyncState(false);
                            break;
                        }

                    // Sync finished
                    case 7:
                        {
                            // A null map is allowed: it takes the else branch below, so no data is
                            // applied, this is not a first sync and no alert is shown.
                            HashMap<String,Object> syncData = (HashMap<String,Object>)payload;
                            JsonSyncEngine.application.isBackgrounded = false;
                            System.currentTimeMillis();
                            boolean isFirstSync;
                            int message;
                            boolean dataChanged;
                            if(syncData != null)
                            {
                                // The first_sync flag decides two things further down: the upgrade
                                // and launch preferences are cleared, and the delayed action 2 is
                                // posted.
                                isFirstSync = AppUtils.getBoolean("first_sync", syncData);
                                // Only message codes 1006 and 1007 survive to reach
                                // showErrorAlert; any other value, including a missing one read as
                                // 0, becomes 0 and shows nothing. For example, 1006 is kept, while
                                // 1005 becomes 0.
                                message = AppUtils.getInt(syncData, "message", 0);
                                if(message != 1006 && message != 1007)
                                {
                                    message = 0;
                                }
                                // applySyncData merges the server data and returns whether local
                                // data changed. That result picks the count update below.
                                dataChanged = JsonSyncEngine.application.applySyncData(syncData, isFirstSync);
                            }
                            else
                            {
                                dataChanged = false;
                                isFirstSync = false;
                                message = 0;
                            }
                            int errorId;
                            // The count code follows a fixed priority: changed data gives 126,
                            // else an interrupted earlier sync (isDebug) gives 32, else 0. For
                            // example, if no data changed and the thread was interrupted at start,
                            // the result is 32. The value 0 skips updateRequiredCounts entirely.
                            if(dataChanged)
                            {
                                errorId = 126;
                            }
                            else if(RTMApplication.isDebug)
                            {
                                errorId = 32;
                            }
                            else
                            {
                                errorId = 0;
                            }

                            // On a first sync the must-upgrade flag is cleared in memory and in
                            // preferences before it is read back further down. It also reschedules
                            // the daily alarm and marks the first launch as done.
                            if(isFirstSync)
                            {
                                RTMApplication.mustUpgrade = false;
                                JsonSyncEngine.application.setPreference(false, "sync.must_upgrade");
                                ReminderAlerts.scheduleDailyAlarm(JsonSyncEngine.application, true);
                                JsonSyncEngine.application.setPreference(Boolean.valueOf(false), "sFirstLaunch");
                            }

                            // The alert is shown before resetSyncState(true), so the alert exists
                            // before the sync state is reset.
                            if(message != 0)
                            {
                                JsonSyncEngine.application.showErrorAlert(message);
                            }

                            JsonSyncEngine.application.resetSyncState(true);
                            RTMApplication.logEvent(null, "AppSyncDidFinish");
                            // Clearing this preference after a successful finish records that
                            // local changes have been sent.
                            JsonSyncEngine.application.setPreference(false, "device.non_synced_changes");

                            if(errorId != 0)
                            {
                                JsonSyncEngine.application.updateRequiredCounts(0, errorId);
                            }

                            // The must-upgrade value is reloaded from the stored preference, with
                            // false as the default, rather than kept from memory. The delayed
                            // action then follows what is stored at this point.
                            RTMApplication.mustUpgrade = (Boolean) JsonSyncEngine.application.getPreference(false, "sync.must_upgrade");

                            // Both follow-ups are posted to the main handler with fixed delays, so
                            // they run after this task returns: action 1 after 200 ms and action 2
                            // after 500 ms. When both apply, action 1 is the earlier of the two.
                            if(RTMApplication.mustUpgrade)
                            {
                                JsonSyncEngine.application.mainHandler.postDelayed(new AppAction(JsonSyncEngine.application, 1), 200L);
                            }

                            if(isFirstSync)
                            {
                                JsonSyncEngine.application.mainHandler.postDelayed(new AppAction(JsonSyncEngine.application, 2), 500L);
                            }
                            break;
                        }

                    case 8:
                        {
                            // The payload must be an Integer. It is unboxed on the call, so a null
                            // payload throws here.
                            Integer errorId = (Integer) payload;
                            JsonSyncEngine.application.showErrorAlert(errorId);
                            break;
                        }

                    // Sync failed
                    case 10:
                        {
                            // The payload must be a non-null RtmError; error.code is read on every
                            // path.
                            RtmError error = (RtmError)payload;
                            // The early return for code 1017 applies only while an activity
                            // reference is present. It logs the failure and resets the state, but
                            // it skips the isBackgrounded reset at the end of this case.
                            if(JsonSyncEngine.application.hasActivityRef())
                            {
                                int errorCode = error.code;
                                if(errorCode == 1017)
                                {
                                    RTMApplication.logEvent(AppUtils.makeBundle("errorCode", errorCode), "AppSyncDidFail");
                                    JsonSyncEngine.application.resetSyncState(false);
                                    break;
                                }
                            }

                            // Every other failure is logged once here, before any recovery step,
                            // whatever that step turns out to be.
                            RTMApplication.logEvent(AppUtils.makeBundle("errorCode", error.code), "AppSyncDidFail");

                            // Recovery steps that touch the user run only when there is no active
                            // activity, no activity reference, and no live list reference. If any
                            // of them exists, the failure is only logged and the state reset.
                            if(!JsonSyncEngine.application.hasActiveActivity() && !JsonSyncEngine.application.hasActivityRef())
                            {
                                // listRef is a Reference, so the list counts as active only while
                                // both the reference and the object it points to are non-null.
                                Reference reference = JsonSyncEngine.application.listRef;
                                boolean activeCol = (reference != null && reference.get() != null);
                                if(!activeCol)
                                {
                                    boolean loggedIn = JsonSyncEngine.application.isLoggedIn();
                                    // A failure with code 1004 for a logged-in user wipes both
                                    // stored password forms and notifies listeners and widgets. It
                                    // removes geofences and clears their stored flag, then opens
                                    // the password screen as a new task.
                                    if(loggedIn && error.code == 1004)
                                    {
                                        JsonSyncEngine.application.setPreference(null, "auth.password");
                                        JsonSyncEngine.application.setPreference(null, "auth.enc_pwd");
                                        AnalyticsTracker.broadcast("com.zenderex.MobileRTM.CANCEL_INTENTS",
                                                new Object[]{"password_reset", Boolean.TRUE});
                                        RTMApplication.sendLockoutToWidgets(JsonSyncEngine.application);
                                        GeofenceManager.removeGeofences();
                                        JsonSyncEngine.application.setPreference(false, "set.locations.has_added_geofences");
                                        RTMApplication.logEvent(null, "AppKillSelf");
                                        Intent intent = new Intent(JsonSyncEngine.application, RTMPasswordActivity.class);
                                        intent.addFlags(268435456);
                                        JsonSyncEngine.application.startActivity(intent);
                                    }
                                    else if(!loggedIn)
                                    {
                                        // A user who is not logged in gets a full app reset,
                                        // whatever the error code is.
                                        JsonSyncEngine.application.resetApp();
                                    }
                                    else
                                    {
                                        // A logged-in user with any code other than 1004 only sees
                                        // the alert for that code.
                                        JsonSyncEngine.application.showErrorAlert(error.code);
                                    }
                                }
                            }
                            // These two steps run after every path through the recovery block
                            // above. Only the 1017 early return skips them.
                            JsonSyncEngine.application.isBackgrounded = false;
                            JsonSyncEngine.application.resetSyncState(false);
                            break;
                        }

                    // Account and settings data from the server
                    case 11:
                        {
                            // The payload must be a non-null map. Each key is read with get(), so
                            // a missing key gives null and takes the null branch of its check.
                            HashMap<String,Object> stateData = (HashMap<String,Object>)payload;
                            Object proSyncTime;
                            Object betaExpired;
                            Object requiredUpgrade;
                            Object nextSyncFree;
                            Object playStoreVersion;
                            Object encPwd;
                            Object personId;
                            Object listsSorting;
                            Object smartListsSorting;
                            Object tagsSorting;
                            Object locationsSorting;
                            Object contactsSorting;
                            Object favoritesSorting;
                            Object listsDisplay;
                            Object smartListsDisplay;
                            Object tagsDisplay;
                            Object locationsDisplay;
                            Object contactDisplay;
                            Object favoritesDisplay;
                            Object grandfatheredNonPro;
                            Object defaultDueDate;

                            Object defaultList;
                            Object defaultSortOrder;
                            Object defaultFields;
                            Object startView;
                            Object useQualeDex;

                            // The pro type is always written, and an absent value clears the
                            // stored one so it does not linger.
                            proSyncTime = stateData.get("pro_type");
                            if(proSyncTime != null)
                            {
                                JsonSyncEngine.application.setPreference(proSyncTime, "account.pro_type");
                            }
                            else
                            {
                                JsonSyncEngine.application.setPreference(null, "account.pro_type");
                            }
                            // proSyncTime is reused here for the pro expiry value, a number of
                            // seconds held as a string.
                            proSyncTime = stateData.get("pro");

                            // The stored expiry and last sync timestamp are read before anything
                            // is written. The comparisons below therefore use the previous values.
                            String lastProSyncTime = (String) JsonSyncEngine.application.getPreference(null,"account.pro_until");
                            String syncTimeString = (String) JsonSyncEngine.application.getPreference(null,"sync.last_ts");

                            // Keeps the pro state from before this message, so the code can detect
                            // a change after it is recomputed.
                            boolean bStatus = RTMApplication.isPro;
                            if(proSyncTime != null)
                            {
                                String proUntil = proSyncTime.toString();
                                boolean stash3 = lastProSyncTime == null;

                                boolean stash4 = proUntil.equals(lastProSyncTime);
                                // The expiry is parsed as a double, truncated to whole seconds,
                                // converted to milliseconds and compared with the current time.
                                // For example, "12.5" becomes 12 s, which is 12000 ms and long
                                // past, so the result is false. isLoggedIn receives the same value
                                // as isPro, and a value that is not a number throws
                                // NumberFormatException.
                                RTMApplication.isLoggedIn = RTMApplication.isPro = Double.valueOf(Double.parseDouble(proUntil)).longValue() * 1000L > System.currentTimeMillis();

                                // A known, unchanged expiry only calls checkProStatus. Any new or
                                // changed expiry resets the shown-notice flags and updates the
                                // stored value.
                                if (!stash3 && stash4)
                                {
                                    JsonSyncEngine.application.checkProStatus(proSyncTime);
                                }
                                else
                                {
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_1_day");
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_3_days");
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_expired");

                                    // Only a future expiry is stored; a past one removes the
                                    // stored value.
                                    if (RTMApplication.isPro)
                                    {
                                        JsonSyncEngine.application.setPreference(proUntil, "account.pro_until");
                                        // A renewal overlay (type 2) is used when the expiry
                                        // changed from a stored value, and a welcome overlay (type
                                        // 1) when nothing was stored. Each is recorded by its
                                        // expiry string, so one expiry value shows its overlay at
                                        // most once. For example, renewing to the same expiry a
                                        // second time shows nothing more.
                                        if (!stash3 && !stash4)
                                        {
                                            String prevPro = (String) JsonSyncEngine.application.getPreference(null,"account.pro_renewed_shown");
                                            if (prevPro == null || !prevPro.equals(proUntil))
                                            {
                                                JsonSyncEngine.application.setPreference(proUntil, "account.pro_renewed_shown");
                                                // The overlay is queued only after at least one
                                                // sync: the last sync timestamp must be non-empty
                                                // and not "0". It also needs a live column activity.
                                                // When either is missing, the shown marker is still
                                                // written and the overlay is skipped.
                                                if (syncTimeString != null && syncTimeString.length() > 0 && !syncTimeString.equals("0"))
                                                {
                                                    RTMColumnActivity mainActivity = RTMColumnActivity.getInstance();
                                                    if (mainActivity != null)
                                                    {
                                                        mainActivity.enqueueOverlay(new RTMProStatusOverlay(mainActivity, mainActivity, 2));
                                                    }
                                                }
                                            }
                                        }
                                        else if (stash3)
                                        {
                                            String prevPro = (String) JsonSyncEngine.application.getPreference(null,"account.pro_shown_welcome");
                                            if (prevPro == null || !prevPro.equals(proUntil))
                                            {
                                                JsonSyncEngine.application.setPreference(proUntil, "account.pro_shown_welcome");
                                                if (syncTimeString != null && syncTimeString.length() > 0 && !syncTimeString.equals("0"))
                                                {
                                                    RTMColumnActivity mainActivity = RTMColumnActivity.getInstance();
                                                    if (mainActivity != null)
                                                    {
                                                        mainActivity.enqueueOverlay(new RTMProStatusOverlay(mainActivity, mainActivity, 1));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        JsonSyncEngine.application.setPreference(null, "account.pro_until");
                                    }

                                    // The timestamp change is logged only for a user who was pro
                                    // before this message.
                                    if (bStatus && !stash4)
                                    {
                                        RTMApplication.logEvent(null, "AppProTimeStampChanged");
                                    }
                                }
                            }
                            else
                            {
                                // With no expiry from the server, stored pro data is cleared only
                                // if some existing expiry was stored, and pro and login state both
                                // become false.
                                if (lastProSyncTime != null)
                                {
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_1_day");
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_3_days");
                                    JsonSyncEngine.application.setPreference(null, "account.pro_shown_expired");
                                    JsonSyncEngine.application.setPreference(null, "account.pro_until");
                                }
                                RTMApplication.isLoggedIn = RTMApplication.isPro = false;
                            }

                            boolean proStatus = RTMApplication.isPro;
                            if(bStatus != proStatus)
                            {
                                // Becoming pro switches sync to auto, with the push schedule and
                                // shown reminder alerts. Losing pro changes no preference. Either
                                // change logs the event and refreshes all three widget types.
                                if(proStatus)
                                {
                                    JsonSyncEngine.application.setPreference("auto", "set.sync.mode");
                                    JsonSyncEngine.application.setPreference(AppUtils.pushType, "set.sync.schedule");
                                    JsonSyncEngine.application.setPreference("show", "set.reminders.alerttype");
                                }
                                RTMApplication.logEvent(null, "AppProStatusChanged");
                                RTMAppWidgetListProvider.updateAllWidgets(JsonSyncEngine.application, null);
                                RTMWidget1by1.updateAllWidgets(JsonSyncEngine.application, null);
                                RTMWidget4by1.sendUpdate(JsonSyncEngine.application, null);
                            }
                            // beta_expired, required_upgrade and play_store_version are mirrored
                            // exactly: when absent, the stored value is cleared.
                            betaExpired = stateData.get("beta_expired");
                            if(betaExpired != null)
                            {
                                JsonSyncEngine.application.setPreference(betaExpired, "misc.beta_expired");
                            }
                            else
                            {
                                JsonSyncEngine.application.setPreference(null, "misc.beta_expired");
                            }
                            requiredUpgrade = stateData.get("required_upgrade");
                            if(requiredUpgrade != null)
                            {
                                JsonSyncEngine.application.setPreference(requiredUpgrade, "misc.required_upgrade");
                            }
                            else
                            {
                                JsonSyncEngine.application.setPreference(null, "misc.required_upgrade");
                            }

                            // Unlike the keys above, next_sync_is_free and every key below leave
                            // the stored preference unchanged when they are absent.
                            nextSyncFree = stateData.get("next_sync_is_free");
                            if(nextSyncFree != null)
                            {
                                JsonSyncEngine.application.setPreference(nextSyncFree, "misc.next_sync_free");
                            }
                            playStoreVersion = stateData.get("play_store_version");
                            if(playStoreVersion != null)
                            {
                                JsonSyncEngine.application.setPreference(playStoreVersion, "misc.play_store_version");
                            }
                            else
                            {
                                JsonSyncEngine.application.setPreference(null, "misc.play_store_version");
                            }
                            // A new encrypted password replaces the plain stored password, which
                            // is cleared.
                            encPwd = stateData.get("enc_pwd");
                            if(encPwd != null)
                            {
                                JsonSyncEngine.application.setPreference(encPwd, "auth.enc_pwd");
                                JsonSyncEngine.application.setPreference(null, "auth.password");
                            }
                            // person_id must be a String when present, because the cast would
                            // otherwise fail.
                            personId = stateData.get("person_id");
                            if(personId != null)
                            {
                                RTMApplication.currentContactId = (String)stateData.get("person_id");
                            }
                            // Each sorting and display key is copied as is into the preference of
                            // the same name under source.
                            listsSorting = stateData.get("lists_sorting");
                            if(listsSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(listsSorting, "source.lists_sorting");
                            }
                            smartListsSorting = stateData.get("smart_lists_sorting");
                            if(smartListsSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(smartListsSorting, "source.smart_lists_sorting");
                            }
                            tagsSorting = stateData.get("tags_sorting");
                            if(tagsSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(tagsSorting, "source.tags_sorting");
                            }
                            locationsSorting = stateData.get("locations_sorting");
                            if(locationsSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(locationsSorting, "source.locations_sorting");
                            }
                            contactsSorting = stateData.get("contacts_sorting");
                            if(contactsSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(contactsSorting, "source.contacts_sorting");
                            }
                            favoritesSorting = stateData.get("favorites_sorting");
                            if(favoritesSorting != null)
                            {
                                JsonSyncEngine.application.setPreference(favoritesSorting, "source.favorites_sorting");
                            }
                            listsDisplay = stateData.get("lists_display");
                            if(listsDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(listsDisplay, "source.lists_display");
                            }
                            smartListsDisplay = stateData.get("smart_lists_display");
                            if(smartListsDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(smartListsDisplay, "source.smart_lists_display");
                            }
                            tagsDisplay = stateData.get("tags_display");
                            if(tagsDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(tagsDisplay, "source.tags_display");
                            }
                            locationsDisplay = stateData.get("locations_display");
                            if(locationsDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(locationsDisplay, "source.locations_display");
                            }
                            contactDisplay = stateData.get("contacts_display");
                            if(contactDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(contactDisplay, "source.contacts_display");
                            }
                            favoritesDisplay = stateData.get("favorites_display");
                            if(favoritesDisplay != null)
                            {
                                JsonSyncEngine.application.setPreference(favoritesDisplay, "source.favorites_display");
                            }
                            grandfatheredNonPro = stateData.get("grandfathered_non_pro");
                            if(grandfatheredNonPro != null)
                            {
                                JsonSyncEngine.application.setPreference(grandfatheredNonPro, "grandfathered_non_pro");
                            }
                            // Server task settings are applied only when there are no local unsynced changes
                            if(!((Boolean)JsonSyncEngine.application.getPreference(false, "sExtraSettingsChangedSinceSync")))
                            {
                            // This block ends at the brace before the reminder reads, and it runs
                            // only while no extra settings were changed locally since the last
                            // sync. Code 14 clears that flag, so server values apply again after
                            // it.
                            defaultDueDate = stateData.get("default_due_date");
                            if(defaultDueDate != null)
                            {
                                // An empty string from the server is stored as "never"; any other
                                // value is stored unchanged.
                                if(!defaultDueDate.equals(""))
                                {
                                    JsonSyncEngine.application.setPreference(defaultDueDate, "set.tasks.duedate");
                                }
                                else
                                {
                                    JsonSyncEngine.application.setPreference("never", "set.tasks.duedate");
                                }
                            }
                            defaultList = stateData.get("default_list");
                            if(defaultList != null)
                            {
                                JsonSyncEngine.application.setPreference(defaultList, "set.tasks.list");
                            }
                            // The sort order must be an Integer. For example, a server value of 3
                            // is stored as "1", and 5 is stored as "5".
                            defaultSortOrder = stateData.get("default_sort_order");
                            if(defaultSortOrder != null)
                            {
                                String sortCode = Integer.toString(((Integer)defaultSortOrder).intValue());
                                RTMApplication sortApplication = SortSetting.app;
                                // Server sort codes map to local ones: 2 -> 0, 3 -> 1, 1 -> 2, others unchanged
                                String sortOpt;
                                if(sortCode.equals("2"))
                                {
                                    sortOpt = "0";
                                }
                                else if(sortCode.equals("3"))
                                {
                                    sortOpt = "1";
                                }
                                else if(sortCode.equals("1"))
                                {
                                    sortOpt = "2";
                                }
                                else
                                {
                                    sortOpt = sortCode;
                                }
                                JsonSyncEngine.application.setPreference(sortOpt, "set.tasks.sortorder");
                            }
                            defaultFields = stateData.get("default_fields");
                            if(defaultFields != null)
                            {
                                // Each server field id is converted to a local flag by scanning
                                // defaultFieldIds for an entry whose value equals it, and the key
                                // of that entry is ORed in. For example, if the map holds 4 to 7
                                // and 8 to 9, the list [7, 9, 3] gives 4 | 8 = 12, and 3 is
                                // dropped. Duplicate ids set the same bit again, and an empty list
                                // stores 0.
                                ArrayList<Integer> fieldList = (ArrayList<Integer>)defaultFields;
                                int fieldFlags = 0;

                                for(Integer defaultField : fieldList)
                                {
                                    Integer fieldKey = null;

                                    // The scan is linear for each field and stops at the first
                                    // matching value. If two keys share a value, the first one
                                    // reached wins.
                                    Iterator iterator = RTMSettingsTasksF.defaultFieldIds.entrySet().iterator();

                                    while(iterator.hasNext()) {
                                        Map.Entry<Integer, Integer> item = (Map.Entry)iterator.next();
                                        if (item.getValue().equals(defaultField)) {
                                            fieldKey = item.getKey();
                                            break;
                                        }
                                    }
                                    if(fieldKey != null)
                                    {
                                        fieldFlags |= fieldKey.intValue();
                                    }
                                }
                                JsonSyncEngine.application.setPreference(fieldFlags, "set.tasks.default_fields");
                            }
                            // The start view is split at its first dash, but only when the dash is
                            // not the first character. For example, "list-42" gives ("list",
                            // "42"), "inbox" gives ("inbox", null) and "-x" is passed whole with
                            // null.
                            startView = stateData.get("start_view");
                            if(startView != null)
                            {
                                String startViewValue = (String)startView;
                                int dashIndex = startViewValue.indexOf("-");
                                if(dashIndex > 0)
                                {
                                    RTMSettingsGeneralF.setStartView(startViewValue.substring(0, dashIndex), startViewValue.substring(dashIndex+1, startViewValue.length()));
                                }
                                else
                                {
                                    RTMSettingsGeneralF.setStartView(startViewValue, null);
                                }
                            }
                            // use_smart_add must be a Boolean. It is stored as the date detection
                            // setting.
                            useQualeDex = stateData.get("use_smart_add");
                            if(useQualeDex != null)
                            {
                                JsonSyncEngine.application.setPreference((Boolean)useQualeDex, "set.tasks.date_detection");
                            }
                        }
                            // The current reminder values are read before any are changed, so both
                            // the comparisons and the fallback check below use the state as it was
                            // before this message.
                            Boolean currRemindTimeOn = (Boolean)JsonSyncEngine.application.getPreference(false, "reminders.remind_time_on");
                            String currRemindTimeInterval = (String) JsonSyncEngine.application.getPreference(null, "reminders.remind_time_interval");
                            Boolean currStartRemindTimeOn = (Boolean)JsonSyncEngine.application.getPreference(false,"reminders.remind_start_time_on");
                            String currStartRemindTimeInterval = (String) JsonSyncEngine.application.getPreference(null, "reminders.remind_start_time_interval");
                            String currRemindInterval = (String) JsonSyncEngine.application.getPreference(null,"reminders.remind_interval");
                            Boolean currRemindOn = (Boolean)JsonSyncEngine.application.getPreference(false, "reminders.remind_on");
                            Integer currStartOfDay = (Integer)JsonSyncEngine.application.getPreference(0, "reminders.start_of_day");

                            // With no reminder_settings map, nothing is written. Instead the
                            // fallback below marks reminders as changed whenever any local
                            // reminder setting is set.
                            HashMap<String, Object> reminderData = AppUtils.getMap("reminder_settings", stateData);

                            if(reminderData != null)
                            {
                                // Missing boolean keys are read through getBoolean and missing
                                // strings default to null, so the server can switch a stored
                                // setting off or clear it.
                                boolean remindTimeOn = AppUtils.getBoolean("remind_time_on", reminderData);
                                String remindTimeInterval = AppUtils.getStringOrDefault(reminderData,"remind_time_interval", null);
                                boolean remindStartTimeOn = AppUtils.getBoolean("start_remind_time_on", reminderData);
                                String remindStartTimeInterval = AppUtils.getStringOrDefault(reminderData,"start_remind_time_interval", null);
                                boolean remindOn = AppUtils.getBoolean("remind_on", reminderData);
                                String remindInterval = AppUtils.getStringOrDefault(reminderData, "remind_interval", null);
                                int startOfDay = AppUtils.getInt(reminderData, "start_of_day", 0);

                                boolean changed;
                                // Each preference is written only when the server value differs
                                // from the current one. A change to start_of_day also reschedules
                                // the digest alarm, because the digest time depends on it.
                                if(startOfDay != currStartOfDay.intValue())
                                {
                                    JsonSyncEngine.application.setPreference(startOfDay, "reminders.start_of_day");
                                    ReminderAlerts.scheduleDigestAlarm(JsonSyncEngine.application, true);
                                    changed = true;
                                }
                                else
                                {
                                    changed = false;
                                }
                                if(remindOn != currRemindOn.booleanValue())
                                {
                                    JsonSyncEngine.application.setPreference(remindOn, "reminders.remind_on");
                                    changed = true;
                                }
                                if(remindTimeOn != currRemindTimeOn.booleanValue())
                                {
                                    JsonSyncEngine.application.setPreference(remindTimeOn, "reminders.remind_time_on");
                                    changed = true;
                                }
                                if(remindStartTimeOn != currStartRemindTimeOn.booleanValue())
                                {
                                    JsonSyncEngine.application.setPreference(remindStartTimeOn, "reminders.remind_start_time_on");
                                    changed = true;
                                }

                                // The | chain evaluates every term, so each setLocationPair call
                                // runs on this pass whatever the earlier terms return.
                                RTMApplication.reminderSettingsChanged = changed
                                        | JsonSyncEngine.application.setLocationPair(remindInterval, currRemindInterval, "reminders.remind_interval", "reminders.remind_interval_period")
                                        | JsonSyncEngine.application.setLocationPair(remindTimeInterval, currRemindTimeInterval, "reminders.remind_time_interval", "reminders.remind_time_interval_period")
                                        | JsonSyncEngine.application.setLocationPair(remindStartTimeInterval, currStartRemindTimeInterval, "reminders.remind_start_time_interval", "reminders.remind_start_time_interval_period");

                                // The seven digest flags are written on every message, changed or
                                // not, and a missing flag is stored as whatever getBoolean returns
                                // for it.
                                boolean digestOverdue = AppUtils.getBoolean("digest_overdue", reminderData);
                                boolean digestStartToday = AppUtils.getBoolean("digest_start_today", reminderData);
                                boolean digestStartTomorrow = AppUtils.getBoolean("digest_start_tomorrow", reminderData);
                                boolean digestStartWeek = AppUtils.getBoolean("digest_start_week", reminderData);
                                boolean digestDueToday = AppUtils.getBoolean("digest_due_today", reminderData);
                                boolean digestDueTomorrow = AppUtils.getBoolean("digest_due_tomorrow", reminderData);
                                boolean digestDueWeek = AppUtils.getBoolean("digest_due_week", reminderData);
                                JsonSyncEngine.application.setPreference(digestOverdue, "digest.overdue");
                                JsonSyncEngine.application.setPreference(digestStartToday, "digest.start_today");
                                JsonSyncEngine.application.setPreference(digestStartTomorrow, "digest.start_tomorrow");
                                JsonSyncEngine.application.setPreference(digestStartWeek, "digest.start_week");
                                JsonSyncEngine.application.setPreference(digestDueToday, "digest.due_today");
                                JsonSyncEngine.application.setPreference(digestDueTomorrow, "digest.due_tomorrow");
                                JsonSyncEngine.application.setPreference(digestDueWeek, "digest.due_week");
                                // This break ends the case and skips the fallback, which is meant
                                // only for messages without reminder settings.
                                break;
                            }

                            // The flag is raised if any local reminder value differs from its
                            // default (false, null or 0). For example, a stored start of day of 9
                            // with everything else off still sets it, while all defaults leave it
                            // as it was.
                            if(currRemindOn ||
                                    currRemindTimeOn ||
                                    currRemindInterval != null ||
                                    currRemindTimeInterval != null ||
                                    currStartOfDay.intValue() != 0 ||
                                    currStartRemindTimeOn ||
                                    currStartRemindTimeInterval != null)
                            {
                                RTMApplication.reminderSettingsChanged = true;
                            }
                            break;
                        }

                    // Sync progress
                    case 12:
                        {
                            // The payload must be a Double. It replaces the progress value that
                            // sync start reset to 0, and it is logged as the progress value.
                            Double progress = (Double)payload;
                            JsonSyncEngine.application.lastSyncDelay = progress;
                            RTMApplication.logEvent(AppUtils.makeBundle("value", progress), "AppSyncDidProgress");
                            break;
                        }

                    case 13:
                        break;

                    case 14:
                        // Clearing this flag lets the next account message apply server task
                        // settings again.
                        JsonSyncEngine.application.setPreference(false, "sExtraSettingsChangedSinceSync");
                        break;

                    default:
                        break;
                }
                break;

            // Geolocation events
            default:
                // Every kind other than 0 reaches here. Codes 1 and 2 log the payload as a
                // response or an error, and any other code does nothing.
                if(code == 1)
                {
                    RTMApplication.logEvent(AppUtils.makeBundle("value", payload), "AppGeoRespone");
                }
                else if(code == 2)
                {
                    RTMApplication.logEvent(AppUtils.makeBundle("value", payload), "AppGeoError");
                }
                break;
        }
    }
}
