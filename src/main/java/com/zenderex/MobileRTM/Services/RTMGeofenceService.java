/*
 * Handles geofence transitions delivered as JobIntentService work. It keeps the ids of entered
 * geofences as keys in GEOFENCE_PREFS, then counts open tasks per list and posts or cancels one
 * proximity notification. Counts come from tasksById grouped by series, are mapped through
 * listCacheC (series to list id), and are summed per list. Each stored geofence id is looked up as
 * a Place in application.filters, so it counts only when it matches a live Place. awaitReady is
 * called after the preferences are saved and before any application state is read.
 */
package com.zenderex.MobileRTM.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.alerts.LocationCount;
import app.alerts.ReminderAlerts;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMNotificationActionReceiver;

import app.qualedex.AppUtils;
import app.qualedex.ItemMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import app.model.Place;
import app.model.Task;

public class RTMGeofenceService extends JobIntentService
{
	public static final int defaultFlags = 0;

	@Override
	public final void onHandleWork(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// An event with an error skips all work, so the preferences and the notification stay as
		// they were.
		if (geofencingEvent.hasError()) {
			geofencingEvent.getErrorCode();
		} else {
			RTMApplication application = RTMApplication.instance;

			int transitionType = geofencingEvent.getGeofenceTransition();


			SharedPreferences prefs = application.getSharedPreferences("GEOFENCE_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// Enter and dwell set the id to true, exit removes it, and any other transition value
			// changes nothing. The key set is then the ids that have been entered or dwelt in and
			// not yet exited.
			for (Geofence g: geofencingEvent.getTriggeringGeofences())
			{
				switch (transitionType) {
					case Geofence.GEOFENCE_TRANSITION_ENTER:
					case Geofence.GEOFENCE_TRANSITION_DWELL:
						prefsEditor.putBoolean(g.getRequestId(), true);
						break;
					case Geofence.GEOFENCE_TRANSITION_EXIT:
						prefsEditor.remove(g.getRequestId());
						break;
				}
			}
			// commit writes the changes synchronously before getAll reads the key set below.
			prefsEditor.commit();
			application.awaitReady();
			// Used for both flag arguments of applyAlertSound. An exit event still rebuilds and
			// shows the notification, but with false for both flags.
			boolean isEnteringOrDwellingNotification = transitionType == Geofence.GEOFENCE_TRANSITION_ENTER || transitionType == Geofence.GEOFENCE_TRANSITION_DWELL;
			Set<String> geofences = prefs.getAll().keySet();
			ItemMap filters = application.filters;
			HashMap<String, Integer> tasksPerSeries = new HashMap<>();
			HashMap<String, Integer> tasksPerList = new HashMap<>();
			// Counts tasks per seriesId. Null entries, postponed tasks and tasks with a reminder
			// time are left out.
			for (Task task : (Collection<Task>) application.tasksById.values())
			{
				if (task != null && task.postponedAt == null && task.reminderTime == null)
				{
					Integer count = tasksPerSeries.get(task.seriesId);
					if (count == null) {
						tasksPerSeries.put(task.seriesId, 1);
					} else {
						tasksPerSeries.put(task.seriesId, count + 1);
					}
				}
			}
			ItemMap<String> listCacheC = application.listCacheC;
			// Adds series counts into their list. For example, series A with 2 tasks and series B
			// with 3, both mapped to list L, give L a count of 5. Series with no list id or no
			// counted tasks add nothing.
			for (String series : listCacheC.keySet()) {
				String listId = listCacheC.get(series);
				if (listId != null) {
					Integer count = tasksPerSeries.get(series);
					if (count != null) {
						Integer c = tasksPerList.get(listId);
						tasksPerList.put(listId, c != null ? count + c : count);
					}
				}
			}
			int totalTasks = 0;
			ArrayList<LocationCount> locationCounts = new ArrayList<>();
			// A place is kept only if its Place exists and is not deleted, its list has at least
			// one counted task, and its name is not empty. Entries follow the key set's iteration
			// order, which decides the first place shown.
			for (String s : geofences) {
				String lid = s;
				Place loc = (Place)filters.get(lid);
				if (loc != null  && loc.dateDeleted == null) {
					Integer count = tasksPerList.get(lid);
					if (count == null)
						count = 0;
					if (count > 0) {
						String locName = loc.name;
						if (locName != null && locName.length() > 0) {
							LocationCount records = new LocationCount(loc, count);
							locationCounts.add(records);
							totalTasks += count;
						}
					}
				}
			}

			int count = locationCounts.size();
			Resources res = application.getResources();
			// A single fixed id, so every run replaces or cancels the same notification.
			int notifID = R.id.rtm_proximity_notif;
			UUID.randomUUID().toString();
			NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this);
			if (AppUtils.isOreoOrLater) {
				nbuilder.setChannelId("notifchannellocation");
			}
			nbuilder.setSmallIcon(AppUtils.hasRepeatFeature ? R.drawable.ic_notification_location : R.drawable.status_location);
			nbuilder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_notification_location));
			nbuilder.setAutoCancel(true);
			// When no place qualifies, or the user is not logged in, the else branch cancels any
			// existing proximity notification.
			if (count > 0 && RTMApplication.isLoggedIn) {
				Intent actionIntent;
				PendingIntent pendingActionIntent;
				// Before Android S, a tap sends a broadcast to RTMNotificationActionReceiver. From
				// S on, the intent from buildActionIntent is wrapped by TaskStackBuilder with its
				// parent stack.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
				{
					actionIntent = new Intent(application, RTMNotificationActionReceiver.class);
					actionIntent.setAction("com.zenderex.MobileRTM.VIEW_NEARBY");
					pendingActionIntent = PendingIntent.getBroadcast(application, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					nbuilder.setContentIntent(pendingActionIntent);
				}
				else
				{
					actionIntent = RTMNotificationActionReceiver.buildActionIntent(application, "com.zenderex.MobileRTM.VIEW_NEARBY", null);
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);
					stackBuilder.addNextIntentWithParentStack(actionIntent);
					pendingActionIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					nbuilder.setContentIntent(pendingActionIntent);
				}

				String title;
				// One place uses the singular title; more places use the plural format with the
				// count.
				if (count == 1) {
					title = res.getString(R.string.REMINDERS_TASK_LOCATION_NEARBY);
				} else {
					title = String.format(res.getString(R.string.REMINDERS_TASK_LOCATIONS_NEARBY), count);
				}
				nbuilder.setContentTitle(title);
				NotificationCompat.InboxStyle nstyle = new NotificationCompat.InboxStyle();
				// The inbox shows at most five places, and the first line also becomes the
				// collapsed text. With 7 places there are 5 lines plus REMINDERS_MORE_TASKS
				// formatted with 2.
				for (int i = 0; i < 5 && i < count; i++) {
					LocationCount lc = locationCounts.get(i);
					String text = String.format(res.getString(lc.count == 1 ? R.string.REMINDERS_LOCATION_NAME_WITH_TASK : R.string.REMINDERS_LOCATION_NAME_WITH_TASKS), lc.location.name, lc.count);
					nstyle.addLine(text);
					if (i == 0) {
						nbuilder.setContentText(text);
					}
				}
				if (count > 5) {
					nstyle.addLine(String.format(res.getString(R.string.REMINDERS_MORE_TASKS), count - 5));
				}
				// One place uses no inbox style and its name as the ticker. Otherwise the ticker
				// is the first name plus the more-tasks text for count - 1 with the parentheses
				// removed; for example, 3 places use the text for 2.
				if (count == 1) {
					nbuilder.setTicker(locationCounts.get(0).location.name);
				} else {
					nbuilder.setStyle(nstyle);
					String summaryText = String.format(res.getString(R.string.REMINDERS_MORE_TASKS), count - 1);
					summaryText = summaryText.replace("(", "");
					summaryText = summaryText.replace(")", "");
					nbuilder.setTicker(locationCounts.get(0).location.name + " + " + summaryText);
				}
				// The total counts tasks at every qualifying place, including places beyond the
				// five shown lines.
				nbuilder.setNumber(totalTasks);
				Notification notif = nbuilder.build();
				// Uri data takes part in PendingIntent matching, so it separates this delete
				// broadcast; FLAG_UPDATE_CURRENT refreshes the extras of a match.
				Intent deleteNotifIntent = new Intent(RTMGeofenceService.this, RTMNotificationActionReceiver.class);
				deleteNotifIntent.setAction("com.zenderex.MobileRTM.DELETE_NOTIFICATION");
				Uri data = Uri.fromParts("delete-loc", "nearbynotifcation", null);
				deleteNotifIntent.setData(data);
				deleteNotifIntent.putExtra("sNotifID", "nearbynotifcation");
				notif.deleteIntent = PendingIntent.getBroadcast(RTMGeofenceService.this, 0, deleteNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				// The sound is applied to the built Notification, so it must come after build()
				// and before notify().
				ReminderAlerts.applyAlertSound(application, notif, "set.locations", isEnteringOrDwellingNotification, isEnteringOrDwellingNotification);
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.notify(notifID, notif);
				}
			} else {
				NotificationManager oNotificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
				if (oNotificationManager != null) {
					// Nothing nearby: remove any existing proximity notification
					oNotificationManager.cancel(notifID);
				}
			}

			boolean syncFeature = AppUtils.hasSyncFeature;
		}
	}
}
