/*
 * Builds reminder notifications and keeps the AlarmManager alarms behind them in step with task
 * and reminder data. handleAlertRequest is the entry point for a rescheduling request: it collects
 * the tasks or reminders named in a Bundle, or all of them, and passes them to scheduleTasks or
 * scheduleReminders. Each of those picks alert times inside the window from now to getSmartFilter,
 * arms one exact alarm at the earliest time and stores the rest as JSON in the intent extras.
 * SCHEDULED_PREFS and SCHEDULED_REMINDERS record which ids hold an alarm, so later passes and
 * cancelAllAlerts can cancel them through the same taskAlertIntent or reminderAlertIntent. On the
 * display side, buildDueNowNotification and buildIntervalNotification build titles and hand the
 * task list to buildNotification, which uses applyAlertSound; dismissNotification attaches a
 * delete intent and posts the result.
 */
package app.alerts;

import app.recurrence.SortComparator;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.rtm.RtmNotification;
import app.model.Reminder;
import app.model.Task;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMAlertReceiver;
import com.zenderex.MobileRTM.Receivers.RTMNotificationActionReceiver;

import time.Duration;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodParser;
import time.Timestamp;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract and made up only of static members, so it serves as a holder of helpers and cannot be
 * instantiated directly.
 */
public abstract class ReminderAlerts {
    /**
     * Created lazily by buildNotification as SortComparator(6) on first use and reused for every
     * later sort; being static, it is shared by all callers.
     */
    public static SortComparator taskComparator;
    /**
     * Resource Uri for the "cow" sound choice, parsed once by applyAlertSound and cached; it stays
     * null until that sound is first chosen or if parsing failed.
     */
    public static Uri cowSoundUri;
    /**
     * Resource Uri for the "moo" sound choice, cached the same way as cowSoundUri.
     */
    public static Uri mooSoundUri;

    /**
     * Alerts are a Pro feature. On Oreo and later only the Pro state counts. The per-type
     * preference is read only on older versions, and any value other than "show" hides the
     * notification there.
     */
    public static boolean isNotificationEnabled(String prefName) {
        if (AppUtils.isOreoOrLater) {
            return RTMApplication.instance.isProActive();
        } else {
            return RTMApplication.instance.isProActive() && RTMApplication.instance.getPreference("show", prefName).equals("show");
        }
    }

    /**
     * Renders one task as a notification line, optionally prefixed with its 1-based position and
     * suffixed with a clock time. With forceDue the due date is used and the time is shown only
     * when isRecurring is set; otherwise the start date is used and the time is shown when isTimed
     * is set. Example: position 2, task "Pay rent", numbering on and time shown gives "2. Pay rent
     * (6pm)" when the format resource renders the time as "6pm".
     */
    public static String formatTaskLine(int position, Task task2, boolean prefixTime, boolean useNumber, boolean forceDue) {
        boolean hasTime;

        Timestamp date = forceDue ? task2.dueDate : task2.startDate;
        hasTime = forceDue ? task2.isRecurring : task2.isTimed;

        if (prefixTime && hasTime) {
            // format as: Task name (6pm)
            int resId = RTMApplication.is24HourFormat ? R.string.FORMAT_FRIENDLY_24HR_TIME : R.string.FORMAT_FRIENDLY_TIME;

            // date is dereferenced only in this branch, so a null date is harmless whenever
            // hasTime or prefixTime is false.
            String s = DateFormat.format(RTMApplication.instance.getString(resId), date.toDate()).toString();

            if (useNumber) {
                return String.format("%d. %s (%s)", position, task2.name, s);
            } else {
                return task2.name + " (" + s + ")";
            }

        } else {
            if (useNumber) {
                return String.format("%d. %s", position, task2.name);
            } else {
                // Concatenating with "" turns a null name into the text "null" instead of
                // returning null.
                return "" + task2.name;
            }
        }
    }

    /**
     * Returns null for an empty list; otherwise sorts the list in place, which changes the
     * caller's order, and builds one notification from it. A single task opens that task and, when
     * forceDue is set, also gets Complete and Postpone buttons; several tasks get an inbox of
     * numbered lines and open the VIEW_THIS_WEEK action. The built Notification is wrapped in a
     * new RtmNotification whose id is written into every intent, so intents of different
     * notifications don't collide.
     */
    public static RtmNotification buildNotification(String title, ArrayList<Task> list, long time, boolean vibrate, boolean prefixTime, boolean forceDue) {
        int listSize = list.size();

        if (list.isEmpty()) {
            return null;
        } else {
            RtmNotification rtmNotification = new RtmNotification();

            final String notifId = rtmNotification.id;
            final RTMApplication app = RTMApplication.instance;
            final Resources res = app.getResources();
            // Caps the inbox lines; past this cap a summary line reports how many tasks were left
            // out.
            int maxLines = 5;
            // The inbox style and numbered lines are used only from JELLY_BEAN on; below that the
            // content text is replaced with a one-line summary further down.
            boolean appendTaskDue = DisplayDimens.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;

            if (taskComparator == null) {
                taskComparator = new SortComparator(6);
            }

            // Sorting comes before any text is built, so the content text, ticker and single-task
            // intents all use the first task in comparator order.
            Collections.sort(list, taskComparator);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(app);

            if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.M) {
                builder.setCategory(NotificationCompat.CATEGORY_REMINDER);
                if (AppUtils.isOreoOrLater) {
                    builder.setChannelId("notifchanneltasks");
                }
            }

            builder.setSmallIcon(AppUtils.hasRepeatFeature ? R.drawable.ic_notification_tick_leaf : R.drawable.status_reminder);
            builder.setContentTitle(title);

            // Numbers the first line only when the list holds more than one task, so a lone task
            // shows just its name and optional time.
            builder.setContentText(formatTaskLine(1, list.get(0), prefixTime, listSize != 1, forceDue));

            // The large icon is set only when isLollipop is false.
            if (!AppUtils.isLollipop) {
                builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_notification_tick_leaf));
            }

            builder.setColor(0xFF0060BF);
            builder.setWhen(time);
            // Priority 1 is NotificationCompat.PRIORITY_HIGH.
            builder.setPriority(1);

            builder.setAutoCancel(true);

            if (listSize > 1 && appendTaskDue) {

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (int i = 0; i < maxLines && i < listSize; i++) {
                    inboxStyle.addLine(formatTaskLine(i + 1, list.get(i), prefixTime, true, forceDue));
                }
                if (listSize > maxLines) {
                    inboxStyle.addLine(String.format(res.getString(R.string.REMINDERS_MORE_TASKS), listSize - maxLines));
                }

                // The badge number is the full task count, not the number of lines shown.
                builder.setNumber(listSize);

                builder.setStyle(inboxStyle);

            }

            Task task = list.get(0);

            if (listSize == 1) {

                String taskID = task.taskId;

                if (forceDue) {

                    // Both action intents carry the same data Uri and type built from taskID and
                    // notifId; PendingIntent matching compares action, data and type but not
                    // extras, so the different actions keep Complete and Postpone apart, and
                    // notifId in the Uri separates them from another notification for the same
                    // task even though every request code is 0.
                    Intent completeIntent = new Intent(app, RTMNotificationActionReceiver.class);
                    completeIntent.setAction("com.zenderex.MobileRTM.COMPLETE_ACTION");
                    completeIntent.setDataAndType(Uri
                            .fromParts(ContentResolver.SCHEME_CONTENT, taskID, notifId), "com.zenderex.alert/task");
                    completeIntent.putExtra("sID", taskID);
                    completeIntent.putExtra("sNotifID", notifId);

                    Intent postponeIntent = new Intent(app, RTMNotificationActionReceiver.class);
                    postponeIntent.setAction("com.zenderex.MobileRTM.POSTPONE_ACTION");
                    postponeIntent.setDataAndType(Uri
                            .fromParts(ContentResolver.SCHEME_CONTENT, taskID, notifId), "com.zenderex.alert/task");
                    postponeIntent.putExtra("sID", taskID);
                    postponeIntent.putExtra("sNotifID", notifId);

                    // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that
                    // already exists, and FLAG_IMMUTABLE satisfies the mutability flag that
                    // Android 12 and later require.
                    PendingIntent compPending = PendingIntent
                            .getBroadcast(app, 0, completeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent postpPending = PendingIntent
                            .getBroadcast(app, 0, postponeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    builder.addAction(R.drawable.ic_notification_complete, res
                            .getString(R.string.GENERAL_COMPLETE), compPending);
                    builder.addAction(R.drawable.ic_notification_postpone, res
                            .getString(R.string.GENERAL_POSTPONE), postpPending);

                }

                builder.setTicker(task.name);

                // Below S the tap sends a broadcast to RTMNotificationActionReceiver; from S on
                // the tap opens an activity stack built by TaskStackBuilder, because S and later
                // do not let a broadcast receiver run from a notification tap start an activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Intent notificationIntent = new Intent(app, RTMNotificationActionReceiver.class);
                    notificationIntent.setAction("com.zenderex.MobileRTM.VIEW_TASK");
                    notificationIntent.setDataAndType(Uri.fromParts(ContentResolver.SCHEME_CONTENT, taskID, notifId), "com.zenderex.alert/task");
                    notificationIntent.putExtra("sID", taskID);
                    notificationIntent.putExtra("sNotifID", notifId);
                    PendingIntent pend = PendingIntent
                            .getBroadcast(app, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pend);
                } else {

                    RTMApplication stackApp = RTMApplication.instance;
                    Intent viewTaskIntent = RTMNotificationActionReceiver.buildActionIntent(stackApp, "com.zenderex.MobileRTM.VIEW_TASK", null);
                    viewTaskIntent.putExtra("sID", taskID);
                    // setIdentifier makes notifId part of Intent matching, so each notification
                    // gets its own PendingIntent even with request code 0.
                    viewTaskIntent.setIdentifier(notifId);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(stackApp);
                    // addNextIntentWithParentStack adds the parent activities declared for the
                    // target, so Back leads into the app instead of out of it.
                    stackBuilder.addNextIntentWithParentStack(viewTaskIntent);

                    builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                }

            } else {
                // Example: with 3 tasks the REMINDERS_MORE_TASKS text is formatted with 2 and
                // stripped of its parentheses, and the ticker reads the first task's name, " + ",
                // then that text.
                String numberText = String.format(res.getString(R.string.REMINDERS_MORE_TASKS), listSize - 1).replace("(", "").replace(")", "");
                String subText = task.name + " + " + numberText;

                builder.setTicker(task.name + " + " + numberText);

                // Without inbox style this summary replaces the first-task line set earlier, so
                // older versions still see that more tasks exist.
                if (!appendTaskDue) {
                    builder.setContentText(subText);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Intent notificationIntent = new Intent(app, RTMNotificationActionReceiver.class);
                    notificationIntent.setAction("com.zenderex.MobileRTM.VIEW_THIS_WEEK");
                    // The Uri holds only notifId, so each multi-task notification gets a distinct
                    // PendingIntent below S.
                    notificationIntent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, notifId, null));
                    notificationIntent.putExtra("sNotifID", notifId);
                    PendingIntent pend = PendingIntent
                            .getBroadcast(app, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pend);
                } else {
                    RTMApplication stackApp = RTMApplication.instance;
                    Intent viewTaskIntent = RTMNotificationActionReceiver.buildActionIntent(stackApp, "com.zenderex.MobileRTM.VIEW_THIS_WEEK", null);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(stackApp);
                    stackBuilder.addNextIntentWithParentStack(viewTaskIntent);

                    builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }

            }


            Notification note = builder.build();
            // vibrate is passed as both doSound and forceSound, so with vibrate false
            // applyAlertSound adds no vibration, sound or lights.
            applyAlertSound(app, note, "set.reminders", vibrate, vibrate);

            rtmNotification.systemNotification = note;
            return rtmNotification;
        }
    }

    /**
     * Schedules or cancels the alert alarm of every task in the map.
     */
    public static void scheduleTasks(RTMApplication app, HashMap<String, Task> taskMap) {
        // RTMPREFS holds the user's reminder settings; SCHEDULED_PREFS maps each task id that has
        // an armed alarm to true.
        SharedPreferences userPrefs = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences taskPrefs = app.getSharedPreferences("SCHEDULED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor taskEdits = taskPrefs.edit();

        boolean enableRemindTime = userPrefs.getBoolean("reminders.remind_time_on", false);
        // Intervals are ISO-8601 period strings such as "PT30M"; readInterval returns null when
        // the preference is unset, which turns off the matching before-alert.
        Duration timeInterval = readInterval(userPrefs, "reminders.remind_time_interval_period");

        boolean enableRemindStartTime = userPrefs.getBoolean("reminders.remind_start_time_on", false);
        Duration startTimeInterval = readInterval(userPrefs, "reminders.remind_start_time_interval_period");

        Set<String> keys = taskMap.keySet();
        app.getFilterQuery();
        Timestamp tomorrow = app.getSmartFilter();

        // Only alert times in the range from nowTime up to but not including upperLimit are armed;
        // times outside it are dropped in this pass.
        long upperLimit = tomorrow.millis;
        long nowTime = System.currentTimeMillis();

        for (String key : keys) {
            Task task2 = taskMap.get(key);

            if (task2 != null) {
                // The data Uri holds only the task id, so this intent matches the task's
                // PendingIntent for both setting and cancelling; the extras added below take no
                // part in matching.
                Intent alarmIntent = taskAlertIntent(task2.taskId);
                // Notes, tasks with a reminderTime and tasks with neither date skip scheduling and
                // go to the cleanup branch at the end.
                if (!task2.isNote && task2.reminderTime == null && (task2.startDate != null || task2.dueDate != null)) { // has due date or start date
                    alarmIntent.putExtra("id", task2.taskId);

                    Timestamp timeItem = null;
                    Timestamp timeItemBefore = null;
                    Timestamp startTimeItem = null;
                    Timestamp startTimeItemBefore = null;

                    // Due-based alerts are computed only when isRecurring is set and a due date
                    // exists; the at-time alert also needs reminders.remind_time_on, while the
                    // before-alert needs only a stored interval.
                    if (task2.isRecurring && task2.dueDate != null) {
                        if (enableRemindTime) {
                            timeItem = new Timestamp(task2.dueDate);
                        }
                        if (timeInterval != null) {
                            // Adding the interval with factor -1 subtracts it: due 18:00 with
                            // "PT30M" gives 17:30.
                            timeItemBefore = task2.dueDate.withPeriodAdded(timeInterval, -1);
                        }
                    }

                    // Start-based alerts follow the same pattern, gated on isTimed, a start date,
                    // reminders.remind_start_time_on and the start interval.
                    if (task2.isTimed && task2.startDate != null) {
                        if (enableRemindStartTime) {
                            startTimeItem = new Timestamp(task2.startDate);
                        }
                        if (startTimeInterval != null) {
                            startTimeItemBefore = task2.startDate.withPeriodAdded(startTimeInterval, -1);
                        }
                    }

                    // The array index decides which extra the switch writes: 0 at due, 1 before
                    // due, 2 at start, 3 before start.
                    Timestamp[] dates = {timeItem, timeItemBefore, startTimeItem, startTimeItemBefore};
                    // Keyed by time, so alerts falling on the same millisecond collapse into one
                    // entry; a start time equal to the due time gives one alarm time, though both
                    // extras are still written.
                    HashMap<Long, Boolean> alertDates = new HashMap<>(4);

                    for (int i = 0; i < 4; i++) {
                        Timestamp alertTime = dates[i];

                        if (alertTime != null) {
                            long time = alertTime.millis;

                            // Move alerts at exactly midnight one minute later
                            if (alertTime.getMillisOfSecond() == 0 && alertTime.chronology.millisOfDay().get(alertTime.millis) == 0) {
                                time += 60000L;
                            }

                            // Example: with nowTime at 10:00, an alert at 17:30 is kept if it lies
                            // before upperLimit, and one at 09:00 is dropped.
                            if (time >= nowTime && time < upperLimit) {
                                alertDates.put(time, true);
                                switch (i) {
                                    case 0:
                                        alarmIntent.putExtra("atTime", time);
                                        break;
                                    case 1:
                                        alarmIntent.putExtra("atTimeBefore", time);
                                        break;
                                    case 2:
                                        alarmIntent.putExtra("atStartTime", time);
                                        break;
                                    case 3:
                                        alarmIntent.putExtra("atStartTimeBefore", time);
                                        break;
                                }
                            }

                        }
                    }

                    if (alertDates.size() > 0) {

                        ArrayList<Long> list = new ArrayList<>(alertDates.keySet());
                        Collections.sort(list);

                        // Pop the first one off the list to actually use
                        long dateToUse = list.remove(0);

                        // notifDueLong carries the time this alarm is armed for, alongside the
                        // per-kind extras written above.
                        alarmIntent.putExtra("notifDueLong", dateToUse);

                        if (!list.isEmpty()) {
                            // store the rest of the times to check on
                            alarmIntent.putExtra("repeats", AppUtils.listToJson((ArrayList) list));
                        }

                        // Example: alerts at 17:30 and 18:00 arm one alarm for 17:30, with
                        // notifDueLong 17:30 and repeats holding the 18:00 value. A task has at
                        // most one alarm because every call for it resolves to the same
                        // PendingIntent.
                        setAlarm(am, AlarmManager.RTC_WAKEUP, dateToUse, PendingIntent
                                .getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                        // Records the task as scheduled so later passes and cancelAllAlerts know
                        // an alarm exists; commit writes synchronously.
                        taskEdits.putBoolean(task2.taskId, true).commit();
                    } else {
                        if (taskPrefs.getBoolean(task2.taskId, false)) { // check if we previously had this, then unschedule
                            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent, and
                            // AlarmManager.cancel matches alarms by Intent equality, so the new
                            // one still removes the alarm set earlier.
                            am.cancel(PendingIntent.getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            taskEdits.remove(task2.taskId).commit();
                        }
                    }
                } else {   // done or already deleted, clean it up
                    // Notes, tasks with a reminderTime and tasks with no dates lose their alarm
                    // here, but only if SCHEDULED_PREFS says one was set.
                    if (taskPrefs.getBoolean(task2.taskId, false)) {
                        am.cancel(PendingIntent.getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)); // unschedule
                        taskEdits.remove(task2.taskId).commit();
                    }
                }
            }
        }

    }

    /**
     * Arms or cancels one alarm per reminder, mirroring scheduleTasks. For each reminder without
     * dateDeleted it loads the tasks of its task series through filterTasks, turns each task's
     * date into an alert time with adjustAlertTime, and arms the earliest time inside the window,
     * storing the others as JSON under repeats. SCHEDULED_REMINDERS records armed reminders under
     * reminderId|taskSeriesId. A reminder that is deleted, or that has no time in the window, has
     * its recorded alarm cancelled.
     */
    public static void scheduleReminders(RTMApplication app, HashMap<String, Reminder> reminderHashMap) {
        Set<String> keys = reminderHashMap.keySet();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences reminderPrefs = app.getSharedPreferences("SCHEDULED_REMINDERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor reminderEdits = reminderPrefs.edit();

        app.getFilterQuery();
        Timestamp tomorrow = app.getSmartFilter();
        long nowTime = System.currentTimeMillis();

        for (String key : keys) {
            Reminder reminder = reminderHashMap.get(key);

            if (reminder == null) {
                continue;
            }

            // Example: reminder "r1" in series "s9" gives "r1|s9"; this key names the
            // SharedPreferences entry and goes into the alarm's data Uri, so one reminder under
            // two series gets two separate alarms.
            final String scheduledId = reminder.reminderId + "|" + reminder.taskSeriesId;
            Intent alarmIntent = reminderAlertIntent(scheduledId);

            if (reminder.dateDeleted == null) {
                alarmIntent.putExtra("id", reminder.reminderId);
                alarmIntent.putExtra("tsid", reminder.taskSeriesId);
                alarmIntent.putExtra("scheduledid", scheduledId);

                long upperLimit = tomorrow.millis;

                Timestamp repeatTime;

                HashMap<String, Boolean> filter = new HashMap<>(1);
                HashMap<String, Boolean> metrics = new HashMap<>(1);
                filter.put(reminder.taskSeriesId, true);

                ArrayList<Task> list = app.filterTasks(filter, metrics);
                ArrayList<Timestamp> repeats = new ArrayList<>();

                if (list != null) {
                    for (Task task : list) {
                        if (task.postponedAt == null && task.reminderTime == null) {  // task is not complete
                            // Types 0 to 3 take the task's due date and any other type its start
                            // date, and the reminder's recurrence field serves as the relative
                            // interval; type 3, due 18:00 and recurrence "PT1H" give 17:00.
                            int alertSetting = reminder.reminderType;
                            repeatTime = adjustAlertTime(app, (alertSetting != 0 && alertSetting != 1 && alertSetting != 2 && alertSetting != 3) ? task.startDate : task.dueDate, reminder.recurrence, alertSetting);

                            if (repeatTime != null) {
                                repeats.add(repeatTime);
                            }
                        }
                    }
                }

                final ArrayList<Long> list2 = new ArrayList<>();

                for (Timestamp pendingDate : repeats) {
                    long time = pendingDate.millis;
                    // The same window as scheduleTasks: from now up to but not including the
                    // getSmartFilter time.
                    if (time >= nowTime && time < upperLimit) {
                        list2.add(time);
                    }
                }

                if (list2.size() > 0) {
                    Collections.sort(list2);
                    // Unlike scheduleTasks, no map removes duplicates here, so two tasks with the
                    // same alert time leave that time in repeats as well.
                    long dateToUse = list2.remove(0);
                    alarmIntent.putExtra("notifDueLong", dateToUse);

                    if (!list2.isEmpty()) {
                        alarmIntent.putExtra("repeats", AppUtils.listToJson((ArrayList) list2));
                    }

                    setAlarm(am, AlarmManager.RTC_WAKEUP, dateToUse, PendingIntent
                            .getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    reminderEdits.putBoolean(scheduledId, true).commit();
                } else {
                    if (reminderPrefs.getBoolean(scheduledId, false)) {
                        am.cancel(PendingIntent
                                .getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)); // unschedule
                        reminderEdits.remove(scheduledId).commit();
                    }
                }
            } else {
                // A reminder with dateDeleted set only has its alarm cancelled, and only if one
                // was recorded.
                if (reminderPrefs.getBoolean(scheduledId, false)) {
                    am.cancel(PendingIntent
                            .getBroadcast(app, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)); // unschedule
                    reminderEdits.remove(scheduledId).commit();
                }
            }
        }

    }

    /**
     * Cancels every alarm recorded in SCHEDULED_PREFS and SCHEDULED_REMINDERS and empties both
     * files. The DATE_CHANGED and DIGEST_ALERT alarms are not in these files and are left alone.
     * It also removes the RTMPREFS entry that handleAlertRequest writes under the current
     * getFilterQuery millis.
     */
    public static void cancelAllAlerts() {
        RTMApplication app = RTMApplication.instance;
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences userPrefs = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
        userPrefs.edit().remove(String.valueOf(app.getFilterQuery().millis)).commit();

        SharedPreferences taskPrefs = app.getSharedPreferences("SCHEDULED_PREFS", Context.MODE_PRIVATE);
        HashMap<String, ?> allTasks = (HashMap<String, ?>) taskPrefs.getAll();
        Set<String> keys = allTasks.keySet();

        for (String key : keys) {
            // Keys are task ids, which rebuild the same data Uri used when scheduling, so each
            // cancel hits the armed alarm.
            am.cancel(PendingIntent.getBroadcast(app, 0, taskAlertIntent(key), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        taskPrefs.edit().clear().commit();

        SharedPreferences reminderPrefs = app.getSharedPreferences("SCHEDULED_REMINDERS", Context.MODE_PRIVATE);
        HashMap<String, ?> allReminders = (HashMap<String, ?>) reminderPrefs.getAll();
        keys = allReminders.keySet();

        for (String key : keys) {
            // Keys here have the form reminderId|taskSeriesId, the same string scheduleReminders
            // put into the Uri.
            am.cancel(PendingIntent.getBroadcast(app, 0, reminderAlertIntent(key), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        reminderPrefs.edit().clear().commit();

    }

    /**
     * The id becomes the scheme-specific part of a content Uri with a fixed MIME type; since
     * action, data and type take part in Intent matching and extras do not, each id maps to
     * exactly one alarm PendingIntent.
     */
    public static Intent taskAlertIntent(String id) {
        Intent alarmIntent = new Intent(RTMApplication.instance, RTMAlertReceiver.class);
        alarmIntent.setAction("com.zenderex.MobileRTM.TASK_ALERT");
        alarmIntent.setDataAndType(Uri
                .fromParts(ContentResolver.SCHEME_CONTENT, id, null), "com.zenderex.alert/task");
        return alarmIntent;
    }

    /**
     * Same shape as taskAlertIntent but with the REMINDER_ALERT action and the reminder MIME type,
     * so a task and a reminder with the same id string never share a PendingIntent.
     */
    public static Intent reminderAlertIntent(String id) {
        Intent alarmIntent = new Intent(RTMApplication.instance, RTMAlertReceiver.class);
        alarmIntent.setAction("com.zenderex.MobileRTM.REMINDER_ALERT");
        alarmIntent.setDataAndType(Uri.fromParts("content", id, null), "com.zenderex.alert/reminder");
        return alarmIntent;
    }

    /**
     * Parses an ISO-8601 period such as "PT30M" or "PT1H" with Joda's standard formatter and wraps
     * it in a Duration; returns null when the preference is missing. A malformed string makes
     * parsePeriod throw IllegalArgumentException, which is not caught here.
     */
    public static Duration readInterval(SharedPreferences userPrefs, String pref) {
        String s = userPrefs.getString(pref, null);
        Duration parsed = null;

        if (s != null) {
            PeriodFormatter parser = ISOPeriodFormat.standard();
            PeriodParser formatter = parser.getParser();
            if (formatter != null) {
                parsed = new Duration(parser.parsePeriod(s));
            } else {
                throw new UnsupportedOperationException("Parsing not supported");
            }
        }

        return parsed;
    }

    /**
     * Arms the DATE_CHANGED broadcast, or cancels it when isDateChanged is false, and records or
     * removes date_alarm in RTMPREFS; it then always calls scheduleDigestAlarm with the same flag.
     */
    public static void scheduleDailyAlarm(RTMApplication app, boolean isDateChanged) {
        AppUtils.logVerbose("RTMTaskAlertsJobService", "handleDailyAlarm: " + app + " set: " + isDateChanged);

        Timestamp now = app.getSmartFilter();
        // Setting minute-of-day to 5 keeps the date of getSmartFilter and moves the time to 00:05
        // in that timestamp's chronology.
        Timestamp date = now.withMillis(now.chronology.minuteOfDay().set(now.millis, 5));

        SharedPreferences.Editor edit = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE).edit();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            if (isDateChanged) {
                AppUtils.logVerbose("RTMTaskAlertsJobService", "handleDailyAlarm alarm set: " + date.millis);
                setAlarm(alarms, AlarmManager.RTC_WAKEUP, date.millis, PendingIntent
                        .getBroadcast(app, 0, new Intent(app, RTMAlertReceiver.class).setAction("com.zenderex.MobileRTM.DATE_CHANGED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                // date_alarm stores getFilterQuery millis, not the alarm time.
                edit.putLong("date_alarm", app.getFilterQuery().millis);
            } else {
                AppUtils.logVerbose("RTMTaskAlertsJobService", "handleDailyAlarm not set: " + date.millis);
                // The cancel path builds its PendingIntent with FLAG_UPDATE_CURRENT;
                // AlarmManager.cancel matches by Intent, so a previously set DATE_CHANGED alarm is
                // still removed.
                alarms.cancel(PendingIntent
                        .getBroadcast(app, 0, new Intent(app, RTMAlertReceiver.class).setAction("com.zenderex.MobileRTM.DATE_CHANGED"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                edit.remove("date_alarm");
            }
            // The commit runs only when an AlarmManager was found, so without one the preferences
            // stay unchanged.
            edit.commit();
        } else {
            AppUtils.logVerbose("RTMTaskAlertsJobService", "handleDailyAlarm AM was null");
        }

        scheduleDigestAlarm(app, isDateChanged);
    }

    /**
     * Sets the DIGEST_ALERT alarm to the start-of-day time on the getFilterQuery date.
     * reminders.start_of_day holds seconds after midnight and is raised to at least 30. The
     * existing alarm is always cancelled first, and a new one is armed only when isDateChanged is
     * true and the time is not already past.
     */
    public static void scheduleDigestAlarm(RTMApplication app, boolean isDateChanged) {
        int start = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE).getInt("reminders.start_of_day", 0);

        if (start < 30) {
            start = 30;
        }

        Timestamp now = app.getFilterQuery();
        Timestamp date;

        // Seconds become milliseconds, and only the hours and minutes of the period are applied:
        // 28800 gives 08:00, while the minimum 30 gives 00:00 because its 30 seconds are dropped.
        Duration zoneOffset = new Duration(start * 1000);
        try {
            // If setting the hour and minute throws, the whole offset is added to now instead.
            date = now.withHourOfDay(zoneOffset.toPeriod().getHours()).withMinuteOfHour(zoneOffset.toPeriod().getMinutes());
        } catch (Exception e) {
            date = now.withPeriodAdded(zoneOffset.toPeriod(), 1);
        }

        boolean isSet = isDateChanged;

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.cancel(PendingIntent
                    .getBroadcast(app, 0, new Intent(app, RTMAlertReceiver.class)
                            .setAction("com.zenderex.MobileRTM.DIGEST_ALERT"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // The alarm time is compared with new Timestamp(), and isSet copies isDateChanged, so a
        // false flag leaves the digest alarm cancelled.
        if (date.millis >= new Timestamp().millis && isSet) {
            setAlarm(alarms, AlarmManager.RTC_WAKEUP, date.millis, PendingIntent
                    .getBroadcast(app, 0, new Intent(app, RTMAlertReceiver.class)
                            .setAction("com.zenderex.MobileRTM.DIGEST_ALERT"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

    }


    /**
     * Handles a rescheduling request described by the Bundle. The boolean flags tasks and
     * reminders select which kinds to process, and task_ids or reminder_ids name items either as a
     * single id or as a JSON array starting with "[". Named items that still exist are rescheduled
     * alone; a missing or empty id list clears the recorded alarms of existing items and
     * reschedules everything. If the account check fails, all alerts and notifications are removed
     * instead.
     */
    public static void handleAlertRequest(RTMApplication app, Bundle intent) {
        RTMApplication mApp = RTMApplication.instance;
        SharedPreferences prefs = mApp.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
        boolean authenticated = RTMLauncher.hasSyncedAccount(prefs, false);
        boolean authenticatedAlt = !authenticated && RTMLauncher.hasSyncedAccount(prefs, true);

        // Traced case by case, this passes only when hasSyncedAccount(prefs, false) is true and
        // isVersionAllowed passes; when only the alternate check succeeds, its first and last
        // parts contradict each other.
        if ((authenticatedAlt || authenticated) && RTMLauncher
                .isVersionAllowed(mApp, prefs) && (authenticated || !authenticatedAlt)) {

            app.awaitReady();

            if (intent.getBoolean("tasks", false)) {
                String id = intent.getString("task_ids");

                if (id != null && id.length() > 0) {
                    RTMApplication currentApp = RTMApplication.instance;
                    ArrayList<String> hashes;

                    if (id.startsWith("[")) {
                        // A leading "[" marks a JSON array of ids; any other text counts as a
                        // single id.
                        hashes = (ArrayList) AppUtils.listFromJson(id);
                    } else {
                        hashes = new ArrayList<>(1);
                        hashes.add(id);
                    }

                    HashMap<String, Task> map = new HashMap<>();
                    ItemMap vector = currentApp.tasksById;

                    for (String hash : hashes) {
                        // Ids not found in tasksById are skipped; when none is found, nothing is
                        // scheduled or cancelled.
                        Task task = (Task) vector.get(hash);
                        if (task != null) {
                            map.put(task.taskId, task);
                        }
                    }

                    if (map.size() > 0) {
                        scheduleTasks(currentApp, map);
                    }

                } else {
                    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    SharedPreferences userPrefs = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);

                    // Writes true under the string of getFilterQuery millis; cancelAllAlerts
                    // removes the same key.
                    userPrefs.edit().putBoolean(String.valueOf(app.getFilterQuery().millis), true).commit();

                    // A copy is taken so the containsKey checks below read a fixed set of ids.
                    ConcurrentHashMap<String, Task> tasks = new ConcurrentHashMap<>(app.tasksById);

                    // clear all previous alarms
                    SharedPreferences taskPrefs = app.getSharedPreferences("SCHEDULED_PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor scheduleEdits = taskPrefs.edit();
                    Set<String> keys = ((HashMap<String, ?>) taskPrefs.getAll()).keySet();

                    for (String key : keys) {
                        if (tasks.containsKey(key)) {  // the task still exists
                            am.cancel(PendingIntent.getBroadcast(app, 0, taskAlertIntent(key), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            scheduleEdits.remove(key).commit();
                        }
                    }

                    // Every task in tasksById is passed, so each one is evaluated again after its
                    // old alarm was cleared above.
                    scheduleTasks(app, new HashMap<>(app.tasksById));
                }
            }

            if (intent.getBoolean("reminders", false)) {
                String id = intent.getString("reminder_ids");

                if (id != null && id.length() > 0) {
                    RTMApplication currentApp = RTMApplication.instance;
                    ArrayList<String> hashes;

                    if (id.startsWith("[")) {
                        hashes = (ArrayList) AppUtils.listFromJson(id);
                    } else {
                        hashes = new ArrayList<>(1);
                        hashes.add(id);
                    }

                    HashMap<String, Reminder> map = new HashMap<>();
                    ItemMap vector = currentApp.remindersById;

                    for (String hash : hashes) {
                        Reminder r = (Reminder) vector.get(hash);
                        if (r != null) {
                            // The map is keyed by reminderId, matching how scheduleReminders reads
                            // it.
                            map.put(r.reminderId, r);
                        }
                    }

                    if (map.size() > 0) {
                        scheduleReminders(currentApp, map);
                    }

                } else {

                    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

                    ConcurrentHashMap<String, Reminder> reminders = new ConcurrentHashMap<>(app.remindersById);

                    // clear all previous alarms
                    SharedPreferences reminderPrefs = app.getSharedPreferences("SCHEDULED_REMINDERS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor reminderEdits = reminderPrefs.edit();
                    Set<String> keys = ((HashMap<String, ?>) reminderPrefs.getAll()).keySet();
                    String[] splitInfo;
                    String id_;

                    for (String key : keys) {
                        // keys are stored as "reminderId|taskSeriesId"
                        splitInfo = key == null ? null : key.split("\\|");
                        id_ = "";

                        // A key that doesn't split into exactly two parts leaves id_ empty;
                        // "r1|s9" gives "r1".
                        if (splitInfo != null && splitInfo.length == 2) {
                            id_ = splitInfo[0];
                        }

                        if (reminders.containsKey(id_)) {  // the reminder still exists
                            alarms.cancel(PendingIntent
                                    .getBroadcast(app, 0, reminderAlertIntent(key), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            reminderEdits.remove(key).commit();
                        }
                    }

                    scheduleReminders(app, new HashMap<>(app.remindersById));
                }
            }

        } else {

            // With the account check failed, alarms are cancelled through cancelAllAlerts and
            // every notification of the app is cleared.
            cancelAllAlerts();

            NotificationManager notificationManager = (NotificationManager) RTMApplication.instance
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            RTMApplication.logEvent(null, "AppTaskNotificationUpdated");

        }
    }

    /**
     * Turns a task date into a reminder alert time. Modes 0, 1, 4 and 5 move the time to the
     * start-of-day time, and modes 1, 3, 5 and 7 then subtract relInterval, so modes 2 and 6
     * keep the exact time. Returns null for a null date, or for a relative mode with no interval.
     * Example: mode 3, due 18:00, interval 1 hour gives 17:00.
     */
    public static Timestamp adjustAlertTime(RTMApplication app, Timestamp alertTime, Duration relInterval, int mode) {

        if (alertTime == null) {
            return null;
        }

        // Modes 1, 3, 5 and 7 subtract relInterval at the end and therefore need it.
        boolean isRelative = mode == 1 || mode == 3 || mode == 5 || mode == 7;

        if (relInterval == null && isRelative) {
            return null;
        }

        if (mode == 0 || mode == 1 || mode == 4 || mode == 5) {
            // move to the start of day offset
            int startOfDay = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE).getInt("reminders.start_of_day", Context.MODE_PRIVATE);

            if (startOfDay < 30) {
                startOfDay = 30;
            }

            if (startOfDay != 0) {
                // startOfDay is used as a second of the day, so 28800 gives 08:00 on the same date.
                // Values below 30 were raised to 30 above.
                alertTime = alertTime.withMillis(alertTime.chronology.secondOfDay().set(alertTime.millis, startOfDay));
            }
        }


        // Actually calculate the interval
        if (isRelative) {
            // Example for mode 1: due on day D at 18:00, start_of_day 28800 and interval "PT1H"
            // give D 08:00, then D 07:00.
            return alertTime.withPeriodAdded(relInterval, -1);
        }

        return alertTime;
    }

    /**
     * Arms an exact alarm that also fires in Doze through setExactAndAllowWhileIdle on M and
     * later, but on S and later only when canScheduleExactAlarms is true. Otherwise, and below M,
     * the inexact set is used, which the system may defer.
     */
    public static void setAlarm(AlarmManager am, int i, long dateToUse, PendingIntent receiver) {
        boolean isAlarmManagerAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? am.canScheduleExactAlarms() : true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAlarmManagerAvailable) { // use allow-while-idle on 6+
            am.setExactAndAllowWhileIdle(i, dateToUse, receiver);
        } else {
            am.set(i, dateToUse, receiver);
        }
    }

    /**
     * True only when extras hold key and its value equals dueTime; Long.MIN_VALUE marks a missing
     * key, so a stored Long.MIN_VALUE also counts as missing. Example: stored 1000 with dueTime
     * 1000 gives true, and with dueTime 2000 gives false.
     */
    public static boolean wasNotified(String key, RtmNotification notification) {
        long pastDue = notification.extras.getLong(key, Long.MIN_VALUE);

        return pastDue != Long.MIN_VALUE && pastDue == notification.dueTime;
    }

    /**
     * Picks the singular title for one task or the counted title for several, with due or start
     * wording by isDue, and builds without time suffixes while forceDue follows isDue. Example: 3
     * due tasks format REMINDERS_DUE_NOW_NUM with 3.
     */
    public static RtmNotification buildDueNowNotification(ArrayList<Task> tasks, long when, boolean vibrate, boolean isDue) {
        if (tasks.isEmpty()) {
            return null;
        } else {
            RTMApplication app = RTMApplication.instance;
            Resources res = app.getResources();
            int n_1 = isDue ? R.string.REMINDERS_DUE_NOW_1 : R.string.REMINDERS_START_NOW_1;
            int n_2 = isDue ? R.string.REMINDERS_DUE_NOW_NUM : R.string.REMINDERS_START_NOW_NUM;

            int listSize = tasks.size();
            String title = listSize == 1 ? res.getString(n_1) : String.format(res.getString(n_2), listSize);

            return ReminderAlerts.buildNotification(title, tasks, when, vibrate, false, isDue);
        }
    }

    /**
     * Works like buildDueNowNotification, but the title also states the interval from the due or
     * start interval preference, and task lines carry their times.
     */
    public static RtmNotification buildIntervalNotification(ArrayList<Task> tasks, long when, boolean vibrate, boolean isDue) {
        if (tasks.isEmpty()) {
            return null;
        } else {
            RTMApplication app = RTMApplication.instance;

            // Need to build user facing strings
            String key = isDue ? "reminders.remind_time_interval_period" : "reminders.remind_start_time_interval_period";

            Resources res = app.getResources();
            SharedPreferences prefs = app.getSharedPreferences("RTMPREFS", Context.MODE_PRIVATE);
            // The preference matching isDue must be set, because readInterval returns null when it
            // is absent.
            Duration duration = ReminderAlerts.readInterval(prefs, key);
            int hours = duration.getHours();
            int minutes = duration.getMinutes();
            String lengthObj;

            // Non-zero hours win and the minutes are then not mentioned, so 1 hour and 30 minutes
            // reads as the one-hour text; with zero hours, 1 minute takes the singular string and
            // any other count, including 0, the plural one.
            if (hours > 0) {
                if (hours == 1) {
                    lengthObj = res.getString(R.string.FORMAT_INTERVAL_HOUR);
                } else {
                    lengthObj = String.format(res.getString(R.string.FORMAT_INTERVAL_HOURS), hours);
                }
            } else if (minutes == 1) {
                lengthObj = res.getString(R.string.FORMAT_INTERVAL_MINUTE);
            } else {
                lengthObj = String.format(res.getString(R.string.FORMAT_INTERVAL_MINUTES), minutes);
            }

            int n_1 = isDue ? R.string.REMINDERS_DUE_IN_X_1 : R.string.REMINDERS_START_IN_X_1;
            int n_2 = isDue ? R.string.REMINDERS_DUE_IN_X_NUM : R.string.REMINDERS_START_IN_X_NUM;

            int listSize = tasks.size();
            // Example: 2 tasks due in 2 hours format REMINDERS_DUE_IN_X_NUM with 2 and the
            // FORMAT_INTERVAL_HOURS text built from 2.
            String title = listSize == 1 ? String.format(res.getString(n_1), lengthObj) : String
                    .format(res.getString(n_2), listSize, lengthObj);

            return ReminderAlerts.buildNotification(title, tasks, when, vibrate, true, isDue);
        }
    }

    /**
     * Attaches a DELETE_NOTIFICATION broadcast as the deleteIntent, which fires when the
     * notification is dismissed, and posts the notification under tag rtmNotif.id with id 9, so a
     * later post with the same RtmNotification id replaces it. A null rtmNotif does nothing.
     */
    public static void dismissNotification(NotificationManager nm, RtmNotification rtmNotif) {
        if (rtmNotif != null) {
            final RTMApplication app = RTMApplication.instance;
            Notification notif = rtmNotif.systemNotification;
            Intent delIntent = new Intent(app, RTMNotificationActionReceiver.class);
            delIntent.setAction("com.zenderex.MobileRTM.DELETE_NOTIFICATION");
            String notId = rtmNotif.id;
            // The "delete" Uri carrying the notification id keeps each notification's delete
            // PendingIntent separate.
            delIntent.setData(Uri.fromParts("delete", notId, null));
            delIntent.putExtra("sNotifID", notId);
            notif.deleteIntent = PendingIntent
                    .getBroadcast(app, 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            nm.notify(notId, 9, notif);
        }
    }

    /**
     * Adds lights, vibration and sound to a built notification from the preferences
     * <sound>.alertvibrate and <sound>.alertsound. doSound gates vibration and forceSound gates
     * sound: "none" suppresses sound, "cow" and "moo" pick bundled resources, and any other value
     * uses the system default.
     */
    public static void applyAlertSound(RTMApplication app, Notification note, String sound, boolean doSound, boolean forceSound) {
        boolean forceVibrate = (Boolean) app.getPreference(true, sound.concat(".alertvibrate"));
        String pref = (String) app.getPreference("default", sound.concat(".alertsound"));
        boolean specificSoundHasBeenSet;

        // Lights come on when vibration will be added or a sound other than "none" is requested;
        // doSound and forceSound true with alertvibrate false and alertsound "none" leave the
        // notification without lights.
        if ((doSound && forceVibrate) || (forceSound && !pref.equals("none"))) { // not forced off
            note.flags |= Notification.FLAG_SHOW_LIGHTS;
            note.ledARGB = 0xFF0061BD;
            note.ledOnMS = 300;
            note.ledOffMS = 1000;
        }

        specificSoundHasBeenSet = false;

        if (doSound && forceVibrate) {
            note.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (forceSound) {
            // Returning here sets no sound, while any vibration chosen above stays in place.
            if (pref.equals("none")) {
                return;
            }
            if (pref.equals("cow")) {
                if (cowSoundUri == null) {
                    try {
                        // Parsed once and cached in the static field; a failure is logged and
                        // leaves the field null, which falls through to the default sound below.
                        cowSoundUri = Uri.parse("android.resource://com.zenderex.MobileRTM/2131820544");
                    } catch (Exception e) {
                        AppUtils.logException("RTMTaskAlertsJobService", "Failed to uri cow bell", e);
                    }
                }
                if (cowSoundUri != null) {
                    note.sound = cowSoundUri;
                    specificSoundHasBeenSet = true;
                }
            } else if (pref.equals("moo")) {
                if (mooSoundUri == null) {
                    try {
                        mooSoundUri = Uri.parse("android.resource://com.zenderex.MobileRTM/2131820547");
                    } catch (Exception e) {
                        AppUtils.logException("RTMTaskAlertsJobService", "Failed to uri moo", e);
                    }
                }
                if (mooSoundUri != null) {
                    note.sound = mooSoundUri;
                    specificSoundHasBeenSet = true;
                }
            }
            // Reached for "default", any unknown value, or when the cow or moo Uri is still null.
            if (!specificSoundHasBeenSet) {
                note.defaults |= Notification.DEFAULT_SOUND;
            }
        }
    }

}
