/*
 * Runs the work of three background services on one Looper thread, picking the branch by the kind
 * fixed at construction: 0 handles alert scheduling, 1 handles notification actions, and any other
 * value handles sync. Messages carry a Bundle in obj with an "action" string, and arg1 is taken as
 * the service start id. On the alert path, clock changes reschedule alarms, and task and reminder
 * alerts are buffered in the service's pendingNotifs and pendingAlerts lists. The PROCESS_NOTIFS
 * action groups those lists into notifications, schedules repeats and empties the lists, and the
 * digest action posts one notification. The alert and action branches finish their service only
 * once no further messages of certain codes are queued.
 */
package app.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zenderex.MobileRTM.Dialogs.RTMDigestOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMAlertReceiver;
import com.zenderex.MobileRTM.Receivers.RTMNotificationActionReceiver;
import com.zenderex.MobileRTM.Services.RTMAlertService;
import com.zenderex.MobileRTM.Services.RTMNotificationActionService;
import com.zenderex.MobileRTM.Services.RTMSyncService;

import app.compat.TaskStatusRunnable;
import app.qualedex.AppUtils;
import app.qualedex.AppUtils2;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;

import app.rtm.RtmNotification;
import app.model.Reminder;
import app.model.Task;
import app.sync.OperationQuery;
import text.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.JodaTimePermission;
import time.Duration;
import time.Timestamp;
import database.DatabaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves one service, and its messages run one after another on the supplied looper's
 * thread. A slow step, such as awaitReady, a database query or a network check in the sync branch,
 * therefore delays every later message for that service.
 */
public final class ServiceHandler extends Handler
{
    /**
     * Selects the branch in handleMessage and therefore the class that service is cast to. 0 needs
     * an RTMAlertService, 1 needs an RTMNotificationActionService, and any other value needs an
     * RTMSyncService. A mismatch throws ClassCastException on the first message.
     */
    public final int kind;

    /**
     * Held as the plain Service type and cast to the concrete class per message according to kind.
     * Its application field and start-id bookkeeping are read and written by the branches below.
     */
    public final Service service;

    /**
     * No work starts here. Everything happens when messages are delivered to the given looper.
     */
    public ServiceHandler(Service service, Looper looper, int kind)
    {
        // Binding to the passed looper, not the caller's, is what moves the message handling onto
        // that looper's thread.
        super(looper);

        this.kind = kind;
        this.service = service;
    }

    /**
     * Dispatches on kind and then on the "action" extra. Every alert and action message ends in a
     * check that may finish the owning service. The sync branch always ends in
     * finishAndReschedule, unless it gets a null action while no sync is running.
     */
    @Override

    public final void handleMessage(Message msg)
    {
        switch (kind)
        {
            case 0:
            {
                // In the alert branch, msg.obj must be a non-null Bundle, because getString is
                // called on it with no null check.
                RTMAlertService service0 = (RTMAlertService) this.service;
                // Messages with code 16 leave the stored start id alone, so the id later passed to
                // finishService is the one from the latest message with any other code.
                if (msg.what != 16)
                {
                    service0.lastStartId = msg.arg1;
                }

                Bundle bundle4 = (Bundle) msg.obj;

                // A missing action becomes "NONE", which matches no case below. The message then
                // does nothing except the finish check at the end.
                String action = bundle4.getString("action");
                if (action == null)
                {
                    action = "NONE";
                }

                switch (action)
                {
                    // The system time-zone change, the system clock change and the app's own
                    // date-change broadcast all run one shared routine. Only the time-zone action
                    // updates the Joda default zone first.
                    case "android.intent.action.TIMEZONE_CHANGED":
                    case "android.intent.action.TIME_SET":
                    case "com.zenderex.MobileRTM.DATE_CHANGED": {
                        boolean forcedA;
                        long time_set_or_date;
                        boolean forcedB;

                        if (action.equals("android.intent.action.TIMEZONE_CHANGED"))
                        {
                            // The new zone id is read from the "time-zone" extra. If the extra is
                            // absent, or forID gives null, the Joda default zone stays as it was.
                            String timeZoneId = bundle4.getString("time-zone");
                            if (timeZoneId != null)
                            {
                                DateTimeZone tzc = DateTimeZone.forID(timeZoneId);
                                if (tzc != null)
                                {
                                    try
                                    {
                                        // When a SecurityManager is installed, the permission
                                        // check runs before setDefault. A denial, like any other
                                        // exception here, is only logged, and the rest of the
                                        // routine still runs with the old default zone.
                                        SecurityManager sm = System.getSecurityManager();
                                        if (sm != null)
                                        {
                                            sm.checkPermission(new JodaTimePermission("DateTimeZone.setDefault"));
                                        }
                                        DateTimeZone.setDefault(tzc);
                                    }
                                    catch (Exception exception)
                                    {
                                        AppUtils.logException("RTMTaskAlertsJobService", "Caught exception setting new timezone: " + tzc, exception);
                                    }
                                }
                            }
                        }

                        RTMApplication app = service0.application;

                        AppUtils.logVerbose("RTMTaskAlertsJobService", "handleTimeChanged: " + action);

                        String key2 = "date_alarm";
                        // The "date_alarm" entry in RTMPREFS is compared with the current
                        // getFilterQuery instant. If the entry is missing, Long.MIN_VALUE is read,
                        // which differs from any real instant, so the daily alarm is rescheduled.
                        SharedPreferences sp = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);

                        long filterTimeMillis = app.getFilterQuery().millis;
                        long smartFilterTimeMillis = app.getSmartFilter().millis;
                        // forcedA is true only for the time-zone action. forcedB starts equal to
                        // it and becomes true once the daily alarm has been rescheduled because of
                        // a mismatch.
                        forcedA = "android.intent.action.TIMEZONE_CHANGED".equals(action);

                        long dateAlarmPreference = sp.getLong(key2, Long.MIN_VALUE);

                        forcedB = forcedA;

                        // For example, if the stored value is 900 and filterTimeMillis is 1000,
                        // the daily alarm is rescheduled here, and forcedB becomes true, so the
                        // cheap path below is skipped.
                        if (dateAlarmPreference != filterTimeMillis)
                        {
                            AppUtils.logVerbose("RTMTaskAlertsJobService", "day alarm changed, resetting daily alarm");
                            ReminderAlerts.scheduleDailyAlarm(app, true);
                            forcedB = forcedA | true;
                        }

                        // The cheap path needs three things: not forced, and the current time in
                        // the half-open window [filterTimeMillis, smartFilterTimeMillis). With
                        // 1000 and 2000, a TIME_SET at 1500 takes the cheap path, while one at
                        // 2000 or at 999 falls through to the full reset.
                        time_set_or_date = System.currentTimeMillis();
                        // still inside the same day: only refresh the schedules
                        if (!forcedB && time_set_or_date >= filterTimeMillis && (time_set_or_date < smartFilterTimeMillis))
                        {
                            // On the cheap path, the app's own DATE_CHANGED only logs, but the
                            // system actions ask handleAlertRequest to rebuild both task and
                            // reminder schedules.
                            if (!action.equals("com.zenderex.MobileRTM.DATE_CHANGED"))
                            {
                                AppUtils.logVerbose("RTMTaskAlertsJobService", "Some date changed action, updating schedules.");
                                Bundle bundle8 = new Bundle();
                                bundle8.putBoolean("tasks", true);
                                bundle8.putBoolean("reminders", true);
                                ReminderAlerts.handleAlertRequest(app, bundle8);
                            }
                            else
                            {
                                AppUtils.logVerbose("RTMTaskAlertsJobService", "day alarm triggered but we decided to not run schedules?");
                            }

                            // Only a manual clock change refreshes the locale flags. The break
                            // skips the full reset below.
                            if (action.equals("android.intent.action.TIME_SET"))
                            {
                                app.updateLocaleFlags();
                            }

                            break;
                        }

                        AppUtils.logVerbose("RTMTaskAlertsJobService", "date changed triggeered, forced: " + forcedB + " timeBased: " + (time_set_or_date < filterTimeMillis || time_set_or_date >= smartFilterTimeMillis));
                        // Full reset: the time constants are rebuilt, and the cached baseDate and
                        // todayDate are set to null. Code that reads these fields later has to
                        // cope with null.
                        app.initTimeConstants();

                        app.baseDate = null;
                        app.todayDate = null;

                        RTMApplication.logEvent(null, "AppTimeChange");
                        app.updateRequiredCounts(1, 48);

                        // The alarm is rescheduled here for a time-zone change, even when the
                        // mismatch check already did it, or when nothing rescheduled it earlier.
                        // When only the mismatch path set forcedB, the alarm is not scheduled a
                        // second time.
                        if (forcedA || !forcedB)
                        {
                            AppUtils.logVerbose("RTMTaskAlertsJobService", "timezone changed, resetting daily alarm");
                            ReminderAlerts.scheduleDailyAlarm(app, true);
                        }

                        // Whichever way the routine gets here, it ends by rebuilding both task and
                        // reminder schedules.
                        Bundle bundle7 = new Bundle();
                        bundle7.putBoolean("tasks", true);
                        bundle7.putBoolean("reminders", true);

                        ReminderAlerts.handleAlertRequest(app, bundle7);

                        break;
                    }

                    case "com.zenderex.MobileRTM.TASK_ALERT": {
                        // The "id" extra becomes the related entry id. The whole Bundle goes
                        // along, because PROCESS_NOTIFS later reads its alert-time extras and its
                        // "repeats" list.
                        String taskId = bundle4.getString("id");

                        if (service0.pendingNotifs == null)
                        {
                            // The list is created on first use and kept on the service.
                            // PROCESS_NOTIFS empties it but never sets it back to null.
                            service0.pendingNotifs = new ArrayList();
                        }

                        // Each alert gets a fresh random UUID, so two alerts for the same task
                        // stay separate entries in the batch.
                        service0.pendingNotifs.add(new RtmNotification(UUID.randomUUID().toString(), taskId, bundle4));
                        service0.scheduleProcessNotifs();
                        break;
                    }

                    case "com.zenderex.MobileRTM.REMINDER_ALERT":
                    {
                        // A reminder alert carries three extras: the reminder id in "id", the task
                        // series id in "tsid" and a preference key in "scheduledid".
                        String reminderId = bundle4.getString("id");
                        String taskSeriesId = bundle4.getString("tsid");
                        String notifTag = bundle4.getString("scheduledid");

                        if (service0.pendingAlerts == null)
                        {
                            service0.pendingAlerts = new ArrayList();
                        }

                        // The reminder id is stored as relatedEntryId, and the whole Bundle is
                        // stored as the extras.
                        RtmNotification alertNotification = new RtmNotification(UUID.randomUUID().toString(), reminderId, bundle4);
                        // The fields are reused: title carries "tsid", later resolved through
                        // resolveAlias, and body carries "scheduledid", later removed as a preference
                        // key. Changing either extra name breaks PROCESS_NOTIFS.
                        alertNotification.title = taskSeriesId;
                        alertNotification.body = notifTag;
                        // Like task alerts, reminder alerts are only buffered here and are turned
                        // into notifications when PROCESS_NOTIFS runs.
                        service0.pendingAlerts.add(alertNotification);

                        service0.scheduleProcessNotifs();
                        break;
                    }

                    case "PROCESS_NOTIFS":
                    {
                        // The reminder batch is handled first and the task batch second. Each is
                        // skipped when its list is null or empty, so a PROCESS_NOTIFS with nothing
                        // buffered only runs the finish check.
                        ArrayList pendingAlerts = service0.pendingAlerts;
                        if (pendingAlerts != null && pendingAlerts.size() != 0)
                        {
                            // Blocks this handler thread until the application reports ready,
                            // because the caches read below must be loaded first.
                            service0.application.awaitReady();

                            // When this returns false, the reminders are still consumed: their
                            // scheduled keys are removed and the list is cleared, but no
                            // notification is built.
                            boolean countBased = ReminderAlerts.isNotificationEnabled("set.reminders.alerttype");

                            RTMApplication app = service0.application;
                            ItemMap itemMapHistoryCache = app.historyCache;
                            // These removals are staged in an editor and written by the single
                            // commit after both loops. An exception before that commit loses them.
                            SharedPreferences.Editor edit = app.getSharedPreferences("SCHEDULED_REMINDERS", Context.MODE_PRIVATE).edit();

                            // reminder type key -> group of tasks due in this alert window
                            HashMap alertTagsKeys = new HashMap();
                            // Both indexing and size() go to the service's own list, so entries
                            // added while this loop runs would also be seen, since the handler
                            // thread does the adding too.
                            ArrayList alertTagsKeysValues = service0.pendingAlerts;

                            int i = 0;
                            while (i < alertTagsKeysValues.size())
                            {
                                RtmNotification notification0 = (RtmNotification) alertTagsKeysValues.get(i);

                                // The "scheduledid" value, stored in body, is removed from
                                // SCHEDULED_REMINDERS for every alert, whether the notification
                                // type is enabled or not.
                                edit.remove(notification0.body);

                                if (countBased)
                                {
                                    String reminderId = notification0.relatedEntryId;

                                    String mappedId;
                                    if (reminderId != null)
                                    {
                                        // countCache may map the alert's reminder id to another
                                        // id, which is then used for the history lookup. If there
                                        // is no mapping, or the id is null, the original id is
                                        // kept.
                                        mappedId = (String) service0.application.countCache.get(reminderId);
                                    }
                                    else
                                    {
                                        mappedId = null;
                                    }
                                    if (mappedId != null)
                                    {
                                        reminderId = mappedId;
                                    }

                                    // The "tsid" extra, stored in title, goes through resolveAlias
                                    // before it is used as the series filter key.
                                    String seriesId = service0.application.resolveAlias(notification0.title);

                                    Reminder reminder = (Reminder) itemMapHistoryCache.get(reminderId);
                                    // Reminders that are missing from historyCache or have a
                                    // dateDeleted set produce no group, so their alerts disappear
                                    // silently.
                                    if (reminder != null && reminder.dateDeleted == null)
                                    {
                                        Duration reminder_recurrence = reminder.recurrence;
                                        int reminderType = reminder.reminderType;

                                        boolean startDate;
                                        // Reminder types 4, 5, 6 and 7 are measured against a
                                        // task's start date, and every other type against its due
                                        // date.
                                        if ((reminderType == 5 || reminderType == 7 || reminderType == 4 || reminderType == 6))
                                        {
                                            startDate = true;
                                        }
                                        else
                                        {
                                            startDate = false;
                                        }

                                        String typeStringBase;

                                        // Building the group key: a recurrence, when present,
                                        // supplies the base through its toString. Without one,
                                        // types 0 and 4 give "on_date", types 2 and 6 give
                                        // "on_time", and every other type gives "now".
                                        if (reminder_recurrence != null)
                                        {
                                            typeStringBase = reminder_recurrence.toString();
                                        }
                                        else if (reminderType != 4 && reminderType != 0)
                                        {
                                            typeStringBase = reminderType != 6 && reminderType != 2 ? "now" : "on_time";
                                        }
                                        else
                                        {
                                            typeStringBase = "on_date";
                                        }

                                        // The suffix comes from startDate, so type 6 with no
                                        // recurrence gives "on_time_start" and type 2 with no
                                        // recurrence gives "on_time_due".
                                        String type = StringUtils.builderOf(typeStringBase).append(startDate ? "_start" : "_due").toString();

                                        HashMap excludedTaskIds = new HashMap(1);
                                        HashMap seriesIds = new HashMap(1);

                                        // Tasks are filtered to the task series named by the
                                        // alert, with an empty second filter map.
                                        seriesIds.put(seriesId, Boolean.TRUE);

                                        // filterTasks is called with only this alert's series id
                                        // in the first map and an empty second map.
                                        ArrayList tasks = service0.application.filterTasks(seriesIds, excludedTaskIds);

                                        long now = System.currentTimeMillis();
                                        // The alert window runs from the alert's dueTime up to,
                                        // but not including, the current time.
                                        long due = notification0.dueTime;

                                        Iterator it12 = tasks.iterator();
                                        while (it12.hasNext())
                                        {
                                            Task t = (Task) it12.next();
                                            Timestamp active;

                                            if (startDate)
                                            {
                                                active = t.startDate;
                                            }
                                            else
                                            {
                                                active = t.dueDate;
                                            }

                                            // Tasks with their own reminderTime, tasks that have
                                            // been postponed, and tasks without the relevant date
                                            // are never grouped here.
                                            if (t.reminderTime == null && t.postponedAt == null && active != null)
                                            {
                                                Timestamp adjustedTime = ReminderAlerts.adjustAlertTime(service0.application, active, reminder_recurrence, reminderType);

                                                if (adjustedTime != null)
                                                {
                                                    long adjustedTimeL = adjustedTime.millis;

                                                    // Example: with due at 10:00:00 and now at 10:01:00,
                                                    // an adjusted time of 10:00:30 is included. 09:59:00
                                                    // is excluded, and so is exactly 10:01:00.
                                                    if (adjustedTimeL >= due && adjustedTimeL < now)
                                                    {
                                                        // Groups are keyed by the type string, so alerts of
                                                        // different reminders with the same key share one
                                                        // group. The first reminder and dueTime to create a
                                                        // group stay with it for wording and time.
                                                        ReminderGroup group = (ReminderGroup) alertTagsKeys.get(type);
                                                        if (group == null)
                                                        {
                                                            group = new ReminderGroup(new ArrayList(), reminder, due);
                                                            alertTagsKeys.put(type, group);
                                                        }

                                                        group.tasks.add(t);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                ++i;
                            }

                            // isFirst is true for the first notification actually built and false
                            // for every one after it. HashMap iteration order is unspecified, so
                            // which group gets it is not fixed.
                            ArrayList notifications = new ArrayList();

                            boolean isFirst = true;

                            Iterator it14 = alertTagsKeys.keySet().iterator();
                            while (it14.hasNext())
                            {
                                String glDateIndicator0 = (String) it14.next();
                                ReminderGroup group = (ReminderGroup) alertTagsKeys.get(glDateIndicator0);

                                if (group != null)
                                {
                                    RtmNotification notification;
                                    long dueTime = group.dueTime;

                                    ArrayList groupTasks = group.tasks;
                                    // Groups are only created when a task is added, so this empty
                                    // case is a guard only.
                                    if (groupTasks.isEmpty())
                                    {
                                        notification = null;
                                    }
                                    else
                                    {
                                        boolean start;

                                        int idString;
                                        int singleText;
                                        Resources resources = RTMApplication.instance.getResources();
                                        Duration reminderRecurrence = group.reminder.recurrence;
                                        int reminderType = group.reminder.reminderType;

                                        // start is true for types 0 to 3, exactly the types for
                                        // which startDate was false above, and it selects the DUE_
                                        // strings. Every other type selects the START_ strings.
                                        if (reminderType != 1 && reminderType != 3 && reminderType != 0 && reminderType != 2)
                                        {
                                            start = false;
                                        }
                                        else
                                        {
                                            start = true;
                                        }

                                        int taskCount = groupTasks.size();

                                        boolean isRelative;
                                        String message;

                                        // Date-only keys are worded as "today". A single task uses
                                        // the _1 string, and several tasks use the _NUM format
                                        // with the count.
                                        if (glDateIndicator0.equals("on_date_due") || glDateIndicator0.equals("on_date_start"))
                                        {
                                            if (start)
                                            {
                                                idString = R.string.REMINDERS_DUE_TODAY_NUM;
                                            }
                                            else
                                            {
                                                idString = R.string.REMINDERS_START_TODAY_NUM;
                                            }

                                            message = taskCount == 1 ? resources.getString(start ? R.string.REMINDERS_DUE_TODAY_1 : R.string.REMINDERS_START_TODAY_1) : String.format(resources.getString(idString), taskCount);
                                            isRelative = false;
                                        }
                                        else if (glDateIndicator0.equals("on_time_due") || glDateIndicator0.equals("on_time_start"))
                                        {
                                            if (start)
                                            {
                                                singleText = R.string.REMINDERS_DUE_NOW_NUM;
                                            }
                                            else
                                            {
                                                singleText = R.string.REMINDERS_START_NOW_NUM;
                                            }

                                            // Time-of-day keys are worded as "now", with the same
                                            // choice between one task and several.
                                            message = taskCount == 1 ? resources.getString(start ? R.string.REMINDERS_DUE_NOW_1 : R.string.REMINDERS_START_NOW_1) : String.format(resources.getString(singleText), taskCount);
                                            isRelative = false;
                                        }
                                        else
                                        {
                                            // Any other key is worded by reminder type. Types 7
                                            // and 3 use an hours-or-minutes offset, types 5 and 1
                                            // use a calendar offset, and the rest get an empty
                                            // message.
                                            reminderType = group.reminder.reminderType;
                                            if (reminderType == 7 || reminderType == 3)
                                            {
                                                int singleTextId;
                                                if (start)
                                                {
                                                    singleTextId = R.string.REMINDERS_DUE_IN_X_1;
                                                }
                                                else
                                                {
                                                    singleTextId = R.string.REMINDERS_START_IN_X_1;
                                                }

                                                int pluralTextId;
                                                if (start)
                                                {
                                                    pluralTextId = R.string.REMINDERS_DUE_IN_X_NUM;
                                                }
                                                else
                                                {
                                                    pluralTextId = R.string.REMINDERS_START_IN_X_NUM;
                                                }

                                                // These calls read the recurrence of the group's
                                                // reminder with no null check.
                                                int hours = reminderRecurrence.getHours();
                                                int minutes = reminderRecurrence.getMinutes();

                                                String tempkey;

                                                // Only the largest unit is shown: when getHours()
                                                // returns 2, the HOURS format gets 2 and any minutes
                                                // are dropped. With zero hours, exactly 1 minute
                                                // uses the singular MINUTE string, and every other
                                                // minute count, including 0, uses the MINUTES
                                                // format.
                                                if (hours > 0)
                                                {
                                                    if (hours == 1)
                                                    {
                                                        tempkey = resources.getString(R.string.FORMAT_INTERVAL_HOUR);
                                                    }
                                                    else
                                                    {
                                                        tempkey = String.format(resources.getString(R.string.FORMAT_INTERVAL_HOURS), hours);
                                                    }
                                                }
                                                else if (minutes == 1)
                                                {
                                                    tempkey = resources.getString(R.string.FORMAT_INTERVAL_MINUTE);
                                                }
                                                else
                                                {
                                                    tempkey = String.format(resources.getString(R.string.FORMAT_INTERVAL_MINUTES), minutes);
                                                }

                                                // The one-task format takes only the interval text.
                                                // The plural format takes the count first and then
                                                // the interval.
                                                if (taskCount == 1)
                                                {
                                                    message = String.format(resources.getString(singleTextId), tempkey);
                                                }
                                                else
                                                {
                                                    message = String.format(resources.getString(pluralTextId), taskCount, tempkey);
                                                }

                                                isRelative = true;
                                            }
                                            else
                                            {
                                                int reminderType0 = group.reminder.reminderType;
                                                // Types other than 5 and 1 reach this point with no
                                                // wording of their own, so they are sent to
                                                // buildNotification with an empty message.
                                                if (!(reminderType0 == 5 || reminderType0 == 1))
                                                {
                                                    message = "";
                                                    isRelative = false;
                                                }
                                                else
                                                {
                                                    int tomorrowSingleId = start ? R.string.REMINDERS_DUE_TOMORROW_1 : R.string.REMINDERS_START_TOMORROW_1;
                                                    int tomorrowPluralId = start ? R.string.REMINDERS_DUE_TOMORROW_NUM : R.string.REMINDERS_START_TOMORROW_NUM;
                                                    int inSingleId = start ? R.string.REMINDERS_DUE_IN_X_1 : R.string.REMINDERS_START_IN_X_1;
                                                    int inPluralId = start ? R.string.REMINDERS_DUE_IN_X_NUM : R.string.REMINDERS_START_IN_X_NUM;

                                                    int years = reminderRecurrence.getYears();
                                                    int months = reminderRecurrence.getMonths();
                                                    int weeks = reminderRecurrence.getWeeks();
                                                    int days = reminderRecurrence.getDays();

                                                    String intervalText;
                                                    // The largest non-zero unit out of years, months and
                                                    // weeks wins. Otherwise days are used, and exactly 1
                                                    // day gets the singular DAY string. For example, 0
                                                    // years, 0 months, 2 weeks and 3 days gives the
                                                    // WEEKS format with 2.
                                                    if (years > 0)
                                                    {
                                                        if (years == 1)
                                                        {
                                                            intervalText = resources.getString(R.string.FORMAT_INTERVAL_YEAR);
                                                        }
                                                        else
                                                        {
                                                            intervalText = String.format(resources.getString(R.string.FORMAT_INTERVAL_YEARS), years);
                                                        }
                                                    }
                                                    else if (months > 0)
                                                    {
                                                        if (months == 1)
                                                        {
                                                            intervalText = resources.getString(R.string.FORMAT_INTERVAL_MONTH);
                                                        }
                                                        else
                                                        {
                                                            intervalText = String.format(resources.getString(R.string.FORMAT_INTERVAL_MONTHS), months);
                                                        }
                                                    }
                                                    else if (weeks > 0)
                                                    {
                                                        if (weeks == 1)
                                                        {
                                                            intervalText = resources.getString(R.string.FORMAT_INTERVAL_WEEK);
                                                        }
                                                        else
                                                        {
                                                            intervalText = String.format(resources.getString(R.string.FORMAT_INTERVAL_WEEKS), weeks);
                                                        }
                                                    }
                                                    else if (days == 1)
                                                    {
                                                        intervalText = resources.getString(R.string.FORMAT_INTERVAL_DAY);
                                                    }
                                                    else
                                                    {
                                                        intervalText = String.format(resources.getString(R.string.FORMAT_INTERVAL_DAYS), days);
                                                    }

                                                    // exactly one day ahead reads as "tomorrow"
                                                    if (years == 0 && months == 0 && weeks == 0 && days == 1)
                                                    {
                                                        message = taskCount == 1 ? resources.getString(tomorrowSingleId) : String.format(resources.getString(tomorrowPluralId), taskCount);
                                                    }
                                                    else
                                                    {
                                                        // For example, 3 days with 4 tasks formats the
                                                        // plural "in" string with 4 and the text for 3 days.
                                                        message = taskCount == 1 ? String.format(resources.getString(inSingleId), intervalText) : String.format(resources.getString(inPluralId), taskCount, intervalText);
                                                    }

                                                    isRelative = true;
                                                }
                                            }
                                        }

                                        // buildNotification receives the worded message, the
                                        // grouped tasks, the group's dueTime, whether this is the
                                        // first one, whether the wording is relative, and start.
                                        notification = ReminderAlerts.buildNotification(message, groupTasks, dueTime, isFirst, isRelative, start);
                                    }

                                    // A null result does not consume the isFirst flag, so the next
                                    // group built still gets it.
                                    if (notification != null)
                                    {
                                        notifications.add(notification);
                                        isFirst = false;
                                    }
                                }
                            }

                            if (notifications.size() > 0)
                            {
                                // Every notification collected above is passed, one by one, to
                                // dismissNotification together with the system
                                // NotificationManager.
                                NotificationManager notificationManager = (NotificationManager) service0.getSystemService("notification");
                                Iterator it2 = notifications.iterator();
                                while (it2.hasNext())
                                {
                                    RtmNotification notif = (RtmNotification) it2.next();
                                    ReminderAlerts.dismissNotification(notificationManager, notif);
                                }
                            }

                            // The synchronous commit writes all the staged key removals at once.
                            // Then the batch is cleared, and clear keeps the list object, so later
                            // alerts are added to the same list.
                            edit.commit();
                            service0.pendingAlerts.clear();

                        }

                        // The task batch follows. It uses SCHEDULED_PREFS, not the
                        // SCHEDULED_REMINDERS store used for reminders.
                        ArrayList prs = service0.pendingNotifs;

                        if (prs != null && !prs.isEmpty())
                        {
                            service0.application.awaitReady();
                            ArrayList dueNowTasks = new ArrayList();
                            ArrayList startNowTasks = new ArrayList();
                            ArrayList dueBeforeTasks = new ArrayList();
                            ArrayList startBeforeTasks = new ArrayList();
                            SharedPreferences.Editor preferencesEditor = service0.application.getSharedPreferences("SCHEDULED_PREFS", Context.MODE_PRIVATE).edit();

                            RTMApplication app = service0.application;
                            ItemMap itemMapTasksById = app.tasksById;

                            // If the application has no listCacheE yet, an empty map stands in, so
                            // every alert id is used unmapped.
                            ConcurrentHashMap listCacheE = app.listCacheE;
                            if (listCacheE == null)
                            {
                                listCacheE = new ConcurrentHashMap();
                            }

                            boolean isReminderCountBased = ReminderAlerts.isNotificationEnabled("set.reminders.alerttype");

                            // Each bucket's time stays Long.MIN_VALUE when nothing is added.
                            // Otherwise it becomes the dueTime of the last alert added to that
                            // bucket, so earlier dueTimes in the same batch are overwritten.
                            long dueBeforeTime = Long.MIN_VALUE;
                            long nowDueTime = Long.MIN_VALUE;
                            long startNowTime = Long.MIN_VALUE;
                            long startBeforeTime = Long.MIN_VALUE;

                            for (RtmNotification task : (ArrayList<RtmNotification>) prs)
                            {
                                if (isReminderCountBased)
                                {
                                    // The four wasNotified checks run on the alert before its
                                    // fired extras are removed further down.
                                    boolean atTime = ReminderAlerts.wasNotified("atTime", task);
                                    boolean atTimeBefore = ReminderAlerts.wasNotified("atTimeBefore", task);
                                    boolean atStartTime = ReminderAlerts.wasNotified("atStartTime", task);
                                    boolean atStartTimeBefore = ReminderAlerts.wasNotified("atStartTimeBefore", task);

                                    // The alert's entry id may be mapped through listCacheE. The
                                    // task is then looked up in tasksById.
                                    String id = (String) listCacheE.get(task.relatedEntryId);
                                    if (id == null)
                                    {
                                        id = task.relatedEntryId;
                                    }

                                    Task entry = (Task) itemMapTasksById.get(id);
                                    // Missing tasks, notes, and tasks with their own reminderTime
                                    // are skipped. A task can land in several buckets when several
                                    // checks are true.
                                    if (entry != null && entry.reminderTime == null && !entry.isNote)
                                    {
                                        if (atTime)
                                        {
                                            dueNowTasks.add(entry);
                                            nowDueTime = task.dueTime;
                                        }

                                        if (atTimeBefore)
                                        {
                                            dueBeforeTasks.add(entry);
                                            dueBeforeTime = task.dueTime;
                                        }

                                        if (atStartTime)
                                        {
                                            startNowTasks.add(entry);
                                            startNowTime = task.dueTime;
                                        }

                                        if (atStartTimeBefore)
                                        {
                                            startBeforeTasks.add(entry);
                                            startBeforeTime = task.dueTime;
                                        }
                                    }
                                }

                                // Each of the six alert-time extras that equals this alert's
                                // dueTime has just fired and is removed. For example, with dueTime
                                // 5000, atTime 5000 and daily 3000, atTime is removed and daily
                                // stays. A missing extra reads as Long.MIN_VALUE.
                                long dailyTime = task.extras.getLong("daily", Long.MIN_VALUE);
                                Bundle bundleCallResults = task.extras;
                                long dailyBeforeTime = bundleCallResults.getLong("dailyBefore", Long.MIN_VALUE);
                                long atTimeTime = bundleCallResults.getLong("atTime", Long.MIN_VALUE);
                                long atTimeBeforeTime = bundleCallResults.getLong("atTimeBefore", Long.MIN_VALUE);
                                long atStartTimeTime = bundleCallResults.getLong("atStartTime", Long.MIN_VALUE);
                                long atStartTimeBeforeTime = bundleCallResults.getLong("atStartTimeBefore", Long.MIN_VALUE);

                                // drop the alert times that have just fired
                                long dueTime = task.dueTime;
                                if (dailyTime == dueTime)
                                {
                                    bundleCallResults.remove("daily");
                                }

                                if (dailyBeforeTime == dueTime)
                                {
                                    bundleCallResults.remove("dailyBefore");
                                }

                                if (atTimeTime == dueTime)
                                {
                                    bundleCallResults.remove("atTime");
                                }

                                if (atTimeBeforeTime == dueTime)
                                {
                                    bundleCallResults.remove("atTimeBefore");
                                }

                                if (atStartTimeTime == dueTime)
                                {
                                    bundleCallResults.remove("atStartTime");
                                }

                                if (atStartTimeBeforeTime == dueTime)
                                {
                                    bundleCallResults.remove("atStartTimeBefore");
                                }

                                // The scheduled flag for this task id is removed and committed at
                                // once, one alert at a time, and is set again only if a repeat is
                                // scheduled below.
                                String masterId = task.relatedEntryId;

                                preferencesEditor.remove(masterId).commit();
                                Bundle bundleCallResultsAgain = task.extras;

                                String repeatsList;
                                // task.extras was already read without a null check above, so this
                                // check only matters for what follows.
                                if (bundleCallResultsAgain != null)
                                {
                                    repeatsList = bundleCallResultsAgain.getString("repeats");
                                }
                                else
                                {
                                    repeatsList = null;
                                }

                                // schedule the next pending repeat of this alert
                                if (repeatsList != null)
                                {
                                    // The "repeats" JSON list holds later alert times. The head is
                                    // taken as the next time, and its elements must be Long values
                                    // for the cast to succeed.
                                    ArrayList repeats = AppUtils.listFromJson(repeatsList);
                                    if (repeats != null && !repeats.isEmpty())
                                    {
                                        long dueESTime = (Long) repeats.remove(0);
                                        // The new alarm carries the extras that remain after the
                                        // removals above. Removed keys are written as
                                        // Long.MIN_VALUE, and the next time goes in "notifDueLong"
                                        // with the task id.
                                        Intent alertIntent = ReminderAlerts.taskAlertIntent(masterId);

                                        alertIntent.putExtra("daily", task.extras.getLong("daily", Long.MIN_VALUE));
                                        alertIntent.putExtra("dailyBefore", task.extras.getLong("dailyBefore", Long.MIN_VALUE));
                                        alertIntent.putExtra("atTime", task.extras.getLong("atTime", Long.MIN_VALUE));
                                        alertIntent.putExtra("atTimeBefore", task.extras.getLong("atTimeBefore", Long.MIN_VALUE));
                                        alertIntent.putExtra("atStartTime", task.extras.getLong("atStartTime", Long.MIN_VALUE));
                                        alertIntent.putExtra("atStartTimeBefore", task.extras.getLong("atStartTimeBefore", Long.MIN_VALUE));
                                        alertIntent.putExtra("notifDueLong", dueESTime);
                                        alertIntent.putExtra("id", masterId);

                                        // The remaining repeats are passed on only when some are
                                        // left. For example, [t1, t2] schedules t1 carrying [t2],
                                        // the firing at t1 schedules t2 with no list, and the
                                        // chain ends there.
                                        if (!repeats.isEmpty())
                                        {
                                            alertIntent.putExtra("repeats", AppUtils.listToJson(repeats));
                                        }

                                        RTMApplication appSkope = RTMApplication.instance;
                                        // A repeat whose time is at or before
                                        // getFilterQuery().millis is dropped without an alarm, and
                                        // the flag for the task stays removed.
                                        if (dueESTime > appSkope.getFilterQuery().millis)
                                        {
                                            AlarmManager alarmManager = (AlarmManager) appSkope.getSystemService("alarm");
                                            int requestCode = 0;
                                            long triggerMillis = dueESTime;
                                            // Request code 0 and FLAG_UPDATE_CURRENT are the same
                                            // for every task. Extras take no part in PendingIntent
                                            // matching, so alarms for different tasks stay
                                            // separate only if taskAlertIntent makes their intents
                                            // differ in action, data, type, component or
                                            // categories.
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(appSkope, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                            ReminderAlerts.setAlarm(alarmManager, requestCode, triggerMillis, pendingIntent);
                                            // The scheduled flag for the task is written back and
                                            // committed right after the alarm is set.
                                            preferencesEditor.putBoolean(masterId, true).commit();
                                        }
                                    }
                                }
                            }

                            // The flag in third position chains the four builds. It is true for
                            // due-now, true for start-now only when due-now gave null, true for
                            // due-before only when start-now gave null, and true for start-before
                            // only when both start-now and due-before gave null.
                            RtmNotification dueNowNotification = ReminderAlerts.buildDueNowNotification(dueNowTasks, nowDueTime, true, true);

                            RtmNotification startNowNotification = ReminderAlerts.buildDueNowNotification(startNowTasks, startNowTime, dueNowNotification == null, false);

                            boolean noStartNow;
                            if (startNowNotification == null)
                            {
                                noStartNow = true;
                            }
                            else
                            {
                                noStartNow = false;
                            }

                            // This flag depends on start-now alone. For example, if due-now and
                            // due-before both build and start-now does not, due-before still gets
                            // true.
                            RtmNotification dueBeforeNotification = ReminderAlerts.buildIntervalNotification(dueBeforeTasks, dueBeforeTime, noStartNow, true);

                            boolean noEarlierNotification;

                            if (noStartNow && dueBeforeNotification == null)
                            {
                                noEarlierNotification = true;
                            }
                            else
                            {
                                noEarlierNotification = false;
                            }

                            RtmNotification startBeforeNotification = ReminderAlerts.buildIntervalNotification(startBeforeTasks, startBeforeTime, noEarlierNotification, false);

                            // All four results go to dismissNotification, including any that came
                            // back null. Then the task batch list is emptied for the next round.
                            NotificationManager notificationManager = (NotificationManager) service0.getSystemService("notification");
                            ReminderAlerts.dismissNotification(notificationManager, dueNowNotification);
                            ReminderAlerts.dismissNotification(notificationManager, dueBeforeNotification);
                            ReminderAlerts.dismissNotification(notificationManager, startNowNotification);
                            ReminderAlerts.dismissNotification(notificationManager, startBeforeNotification);

                            service0.pendingNotifs.clear();
                        }
                        break;
                    }

                    case "com.zenderex.MobileRTM.DIGEST_ALERT":
                    {
                        // When the digest preference is off, the message ends without any work
                        // apart from the finish check.
                        if (!ReminderAlerts.isNotificationEnabled("set.digest.alerttype"))
                        {
                            break;
                        }

                        service0.application.awaitReady();

                        // A notification is posted only when buildDigestItems(true) returns at
                        // least one item.
                        if (RTMDigestOverlay.buildDigestItems(true).size() > 0)
                        {
                            // The random id goes into the delete intent's data URI, which takes
                            // part in PendingIntent matching. So with request code 0, each digest
                            // still gets its own delete PendingIntent.
                            String notifId = UUID.randomUUID().toString();
                            Resources resources = service0.getResources();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(service0);

                            // The category is set only from API level M up, and the digest channel
                            // id additionally only from Oreo.
                            if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.M)
                            {
                                builder.setCategory("reminder");
                                if (AppUtils.isOreoOrLater)
                                {
                                    builder.setChannelId("notifchanneldigest");
                                }
                            }

                            builder.setSmallIcon(AppUtils.hasRepeatFeature ? R.drawable.ic_notification_tick_leaf : R.drawable.status_reminder);

                            Timestamp today = service0.application.getFilterQuery();
                            String digestTitle = RTMApplication.instance.getString(R.string.INTERFACE_DIGEST);
                            // The title adds the getFilterQuery instant, formatted as abbreviated
                            // weekday, day of month, abbreviated month name and year.
                            builder.setContentTitle(digestTitle + " (" + DateFormat.format("EEE, d MMM y", today.toDate()).toString() + ")");
                            builder.setContentText(RTMApplication.instance.getString(R.string.INTERFACE_DIGEST_READY));

                            if (!AppUtils.isLollipop)
                            {
                                builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_notification_tick_leaf));
                            }

                            // Priority 1 is NotificationCompat.PRIORITY_HIGH. With auto-cancel
                            // off, tapping the notification leaves it in place.
                            builder.setColor(-16752449);
                            builder.setWhen(new Timestamp().millis);
                            builder.setPriority(1);
                            builder.setAutoCancel(false);

                            // Below API level S, a tap sends a broadcast to
                            // RTMNotificationActionReceiver. From S up, the tap opens the intent
                            // from buildActionIntent through a TaskStackBuilder back stack.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                            {
                                Intent viewIntent = new Intent(service0.application, RTMNotificationActionReceiver.class);
                                viewIntent.setAction("com.zenderex.MobileRTM.VIEW_DIGEST");
                                builder.setContentIntent(PendingIntent.getBroadcast(service0.application, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            }
                            else
                            {
                                // activities can no longer be started from a receiver, open them directly
                                RTMApplication application = RTMApplication.instance;
                                Intent viewIntent = RTMNotificationActionReceiver.buildActionIntent(application, "com.zenderex.MobileRTM.VIEW_DIGEST", null);
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);
                                stackBuilder.addNextIntentWithParentStack(viewIntent);
                                builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            }

                            Notification digestNotification = builder.build();
                            // applyAlertSound runs on the built Notification before it is posted,
                            // so whatever it sets on that object is included in the notify call.
                            ReminderAlerts.applyAlertSound(service0.application, digestNotification, "set.digest", true, true);

                            NotificationManager notificationManager = (NotificationManager) service0.getSystemService("notification");
                            Intent deleteIntent = new Intent(service0, RTMNotificationActionReceiver.class);
                            deleteIntent.setAction("com.zenderex.MobileRTM.DELETE_NOTIFICATION");
                            deleteIntent.setData(Uri.fromParts("delete", notifId, null));
                            deleteIntent.putExtra("sNotifID", notifId);
                            digestNotification.deleteIntent = PendingIntent.getBroadcast(service0, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // The digest is posted under the fixed id 1450 with no tag, so a new
                            // digest replaces any digest still shown.
                            notificationManager.notify(1450, digestNotification);
                        }
                        break;
                    }

                    default:
                        break;
                }

                // The alert service is finished only when no messages with codes 16, 12 or 13 are
                // waiting. finishService gets the start id recorded last, so queued work keeps the
                // service alive.
                if (!hasMessages(16) && !hasMessages(12) && !hasMessages(13))
                {
                    RTMAlertService service1 = (RTMAlertService) service;
                    AppUtils.logVerbose("RTMAlertService", String.format("handle Message calling finish service with id %d", service1.lastStartId));
                    RTMAlertReceiver.finishService(service1, service1.lastStartId);
                }

                break;
            }

            case 1:
            {
                RTMNotificationActionService actionService = (RTMNotificationActionService) this.service;
                // Here a null Bundle is tolerated: the action stays null, nothing happens, and
                // only the finish check runs.
                Bundle bundle = (Bundle) msg.obj;

                String action = null;
                if (bundle != null)
                {
                    action = bundle.getString("action");
                }

                boolean complete = action != null && action.equals("com.zenderex.MobileRTM.COMPLETE_ACTION");
                boolean postpone = action != null && action.equals("com.zenderex.MobileRTM.POSTPONE_ACTION");

                if (complete || postpone)
                {
                    actionService.application.awaitReady();
                    RTMApplication app = actionService.application;
                    // The "sID" extra goes through resolveTaskId before the lookup in tasksById,
                    // which is done after awaitReady so the cache is loaded.
                    Task task = (Task) app.tasksById.get(app.resolveTaskId(bundle.getString("sID")));
                    // Notes and tasks with their own reminderTime are ignored. For the rest, a
                    // one-task list is handed to TaskStatusRunnable on mainHandler, with mode 0
                    // for complete and 1 for postpone, instead of running on this thread.
                    if (task != null && !task.isNote && task.reminderTime == null)
                    {
                        ArrayList tasks = new ArrayList();
                        tasks.add(task);
                        if (complete)
                        {
                            actionService.application.mainHandler.post(new TaskStatusRunnable(actionService.application, tasks, 0));
                        }
                        else
                        {
                            actionService.application.mainHandler.post(new TaskStatusRunnable(actionService.application, tasks, 1));
                        }
                    }
                }

                // This branch finishes with the arg1 of the current message, not a stored id, and
                // only when no message with code 12 is queued.
                if (!hasMessages(12))
                {
                    RTMNotificationActionReceiver.finishService(actionService, msg.arg1);
                }

                break;
            }

            default:
            {
                // pendingStartId is static, so it is shared by every RTMSyncService instance.
                RTMSyncService syncService = (RTMSyncService) this.service;
                // -1 means no sync is running. Otherwise this request only calls finishAndReschedule.
                if (RTMSyncService.pendingStartId != -1)
                {
                    // a sync is already running
                    syncService.finishAndReschedule();
                }
                else
                {
                    // Here msg.obj must be a non-null Bundle.
                    Bundle bundle = (Bundle) msg.obj;
                    String action = bundle.getString("action");
                    // A null action sets nothing and does not call finishAndReschedule.
                    if (action != null)
                    {
                        // last_finished defaults to 0 when missing, so the elapsed time is then
                        // the full current epoch time and passes any interval check.
                        syncService.lastFinished = syncService.application.getSharedPreferences("SYNC_STATUS", Context.MODE_PRIVATE).getLong("last_finished", 0L);
                        // Setting pendingStartId marks a sync as running, so any later request
                        // only calls finishAndReschedule until something resets it to -1.
                        RTMSyncService.pendingStartId = msg.arg1;

                        if (action.equals("com.zenderex.MobileRTM.SYNC_START"))
                        {
                            // Autosync runs only when several checks pass: a sync interval that is
                            // not -1, canAutoSync(false) returning true, enough time passed, and
                            // evidence of changes. A request without autosync always syncs.
                            boolean startSync = false;
                            if (bundle.getBoolean("autosync", false))
                            {
                                long now = System.currentTimeMillis();
                                int interval = syncService.getSyncInterval();
                                if (interval > -1 && syncService.application.canAutoSync(false))
                                {
                                    long elapsed = now - syncService.lastFinished;
                                    // The interval is treated as seconds, with 30 taken off before
                                    // the comparison. For example, 900 becomes 870 seconds (870000
                                    // ms), so a sync that finished 600000 ms ago blocks the
                                    // autosync and one that finished 900000 ms ago allows it.
                                    interval -= 30;
                                    if (elapsed > interval * 1000)
                                    {
                                        boolean hasChanges;
                                        try
                                        {
                                            OperationQuery query = new OperationQuery();
                                            SQLiteDatabase writableDatabase;
                                            try
                                            {
                                                // If the database cannot be opened, there is no
                                                // local check, and the code goes straight to the
                                                // server check below.
                                                writableDatabase = DatabaseHolder.writer.dbHelper.getWritableDatabase();
                                            }
                                            catch (Exception exception)
                                            {
                                                writableDatabase = null;
                                            }

                                            ArrayList pendingOps = null;
                                            if (writableDatabase != null)
                                            {
                                                // Any operation row with acked still null counts as
                                                // a local change waiting to be sent, and no network
                                                // request is made.
                                                pendingOps = query.query(writableDatabase, "SELECT * FROM ops WHERE acked IS NULL ORDER BY version ASC", null);
                                            }

                                            if (pendingOps != null && pendingOps.size() != 0)
                                            {
                                                // local changes waiting to be sent
                                                hasChanges = true;
                                            }
                                            else
                                            {
                                                // Without local changes, the server is asked, with
                                                // device info, username and last sync timestamp. Any
                                                // reply other than the exact string "false" counts
                                                // as changes.
                                                String deviceId = AppUtils2.getDeviceInfo(RTMApplication.instance);
                                                HashMap params = new HashMap(3);
                                                params.put("dev", deviceId);
                                                params.put("username", (String) syncService.application.getPreference(null, "auth.username"));
                                                params.put("last_ts", (String) syncService.application.getPreference(null, "sync.last_ts"));
                                                hasChanges = !RTMSyncService.requestChanges(params).equals("false");
                                            }
                                        }
                                        catch (Exception exception)
                                        {
                                            // Any failure in the local or server check counts as a
                                            // change, so an error leads to a sync instead of a
                                            // skip.
                                            hasChanges = true;
                                        }

                                        if (hasChanges)
                                        {
                                            // The static isInForeground flag is set to true before
                                            // an autosync that found changes.
                                            RTMApplication.isInForeground = true;
                                            startSync = true;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                startSync = true;
                            }

                            if (startSync)
                            {
                                // Mode 1 passes the "user" and "pass" extras of the request, which
                                // may be null, to runSync.
                                syncService.runSync(1, bundle.getString("user"), bundle.getString("pass"));
                            }
                        }
                        else if (action.equals("com.zenderex.MobileRTM.CHECK_STATUS"))
                        {
                            // Mode 2 runs with no credentials. Any other non-null action runs no
                            // sync at all but still marks a sync as started and calls
                            // finishAndReschedule.
                            syncService.runSync(2, null, null);
                        }

                        // Every non-null action ends here, whether or not a sync ran.
                        // finishAndReschedule is left in charge of the pending start id from then
                        // on.
                        syncService.finishAndReschedule();
                    }
                }

                break;
            }
        }
    }
}
