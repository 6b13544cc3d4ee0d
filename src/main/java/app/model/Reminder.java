/*
 * Reminder holds one reminder rule for a task series and can be built from a database cursor row,
 * from a key/value map, or by copying another reminder. describe turns one reminder into localized
 * text. The text joins a receiver name, looked up in the application's notification sinks, with a
 * rule phrase chosen by reminderType and, for odd types, by the recurrence interval. describeAll
 * joins several of these descriptions, and collectSorted pulls reminders out of a map and sorts
 * them. equals treats two reminders as the same rule when sink, type and, for odd types, interval
 * all match, whatever their ids.
 */
package app.model;

import android.database.Cursor;

import app.datetime.RecurrenceParser;
import app.recurrence.SortComparator;
import app.qualedex.AppUtils;
import time.Duration;
import time.Timestamp;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class Reminder extends ItemBase
{
	public String reminderId = null;
	public String notificationSinkId = null;
	public String taskSeriesId = null;
	public String generatedFromId = null;
	public Duration recurrence;
	public Timestamp dateDeleted = null;
	public Timestamp dateLastModified = null;
	/**
	 * Codes 0, 2, 4 and 6 get fixed phrases in describe. Codes 1, 3, 5 and 7 are worded as the
	 * recurrence interval followed by a "before" phrase, and only odd codes make equals look at
	 * recurrence.
	 */
	public int reminderType;

	
	public Reminder()
	{
		super();	
	}

	/**
	 * Returns an empty string for an empty list. Descriptions are separated by newlines with no
	 * trailing newline, and at most six are listed.
	 */
	public static String describeAll(ArrayList<Reminder> forReminders)
	{
		String descriptionText = "";
		final int itemCount = forReminders.size();
		
		int i=0;
		for (final Reminder r : forReminders)
		{
			descriptionText += r.describe();
			if (i!=itemCount-1)
				descriptionText += "\n";
				
			// With 8 reminders, the sixth one (i=5) is followed by its newline, then "... " and
			// the localized count 8-(5+1)=2, and the loop stops. With exactly 6, no count is
			// added.
			if (i==5 && itemCount > 6)
			{
				descriptionText += "... ";
				descriptionText += String.format(RTMApplication.instance.getString(R.string.NOTIF_TASK_REMINDERS), itemCount-(i+1));
				break;
			}
			i++;
		}
		return descriptionText;
	}

	/**
	 * Column 0 is not read. Columns 1 to 8 map in order to id, task series, sink, last-modified,
	 * deleted, recurrence text, type and generated-from id. A null type column gives 0.
	 */
	public Reminder(Cursor cursor)
	{
		if (cursor.isNull(1))
			reminderId = null;
		else
			reminderId = cursor.getString(1);
		
		if (cursor.isNull(2))
			taskSeriesId = null;
		else
			taskSeriesId = cursor.getString(2);
			
		if (cursor.isNull(3))
			notificationSinkId = null;
		else
			notificationSinkId = cursor.getString(3);
		
		if (cursor.isNull(4))
			dateLastModified = null;
		else
			dateLastModified = readDate(cursor, 4);

		if (cursor.isNull(5))
			dateDeleted = null;
		else
			dateDeleted = readDate(cursor, 5);

		if (cursor.isNull(6))
			recurrence = null;
		else
			recurrence = RecurrenceParser.parsePeriod(cursor.getString(6));
		
		if (cursor.isNull(7))
			reminderType = 0;
		else
			reminderType = cursor.getInt(7);
			
		if (cursor.isNull(8))
			generatedFromId = null;
		else
			generatedFromId = cursor.getString(8);
	}
	
	/**
	 * Copies references, so the recurrence and timestamp objects are shared with the source
	 * reminder.
	 */
	public Reminder(Reminder forReminder)
	{
		reminderId = forReminder.reminderId;
		notificationSinkId = forReminder.notificationSinkId;
		taskSeriesId = forReminder.taskSeriesId;
		generatedFromId = forReminder.generatedFromId;
		recurrence = forReminder.recurrence;
		dateDeleted = forReminder.dateDeleted;
		dateLastModified = forReminder.dateLastModified;
		reminderType = forReminder.reminderType;
	}
	
	/**
	 * A null map leaves the reminder untouched. Otherwise every field is overwritten, so a key
	 * missing from the map resets its field to the default passed here rather than keeping the old
	 * value.
	 */
	public final void updateFromMap(HashMap<String, Object> map)
	{
		if (map==null)
			return;
		
		reminderId = AppUtils.getStringOrDefault(map, "id", null);
		taskSeriesId = AppUtils.getStringOrDefault(map, "task_series_id", null);
		notificationSinkId = AppUtils.getStringOrDefault(map, "notification_sink_id", null);
		recurrence = RecurrenceParser.parsePeriod(AppUtils.getStringOrDefault(map, "reminder_params", null));
		dateLastModified = dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
		dateDeleted = dateFromSeconds(AppUtils.getDouble("date_deleted", map));
		reminderType = AppUtils.getInt(map, "reminder_type_code", 0);
		generatedFromId = AppUtils.getStringOrDefault(map, "generated_from_id", null);
	}
	
	@Override
	public String getId()
	{
		return reminderId;
	}
	
	@Override
	public Timestamp getDateDeleted()
	{
		return dateDeleted;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj==null)
			return false;
		
		if (obj instanceof Reminder)
		{
			Reminder other = (Reminder)obj;
			
			// The sinks must be both null or equal strings. One null and one set makes the
			// reminders unequal.
			if (notificationSinkId!=null || other.notificationSinkId!=null)
			{
				if (notificationSinkId==null)
					return false;
					
				if (other.notificationSinkId==null)
					return false;
					
				if (!notificationSinkId.equals(other.notificationSinkId))
					return false;
			}
			
			if (reminderType!=other.reminderType)
				return false;
			
			// Only odd types compare intervals. Two null recurrences match.
			if (isOdd(reminderType) && (recurrence==null ? other.recurrence==null : recurrence.equals(other.recurrence)))
				return true;
		
			// Even types ignore recurrence, so two type-2 reminders with different intervals are
			// equal. reminderId and taskSeriesId never take part in the comparison.
			if (!isOdd(reminderType))
				return true;
				
			return false;
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
		return "<RTMReminder "+reminderId+" nID: "+notificationSinkId+" tsID: "+taskSeriesId+" rDate: "+recurrence+" type: "+reminderType+" dlm: "+dateLastModified+">";
	}
	

	/**
	 * Values in the map that are not Reminder instances are skipped. A null map gives an empty
	 * list.
	 */
	public static ArrayList<Reminder> collectSorted(HashMap<String, Object> remindersParents)
	{
		ArrayList<Reminder> ret = new ArrayList<Reminder>();

		if (remindersParents != null)
		{
			for (final Object currRem : remindersParents.values())
			{
				if (currRem instanceof Reminder)
				{
					ret.add((Reminder)currRem);
				}
			}
			
			Collections.sort(ret, new SortComparator(21));
		}
		return ret;
	}
	
	public static boolean isOdd(int val)
	{
		return (val % 2 == 1);
	}
	
	/**
	 * True only for 3 and 7, the two types that describe words with the before-due-time and
	 * before-start-time phrases.
	 */
	public static boolean isBeforeType(int val)
	{
		return (val == 3 || val == 7);
	}

	/**
	 * The receiver name falls back to the "everywhere" string both when no sink id is set and when
	 * the id is not found among the application's sinks.
	 */
	public String describe()
	{
		RTMApplication app = RTMApplication.instance;
		String receiverName, ruleDescription;
		
		if (notificationSinkId!=null)
		{
			NotifSink n = (NotifSink)app.notificationSinks.get(notificationSinkId);
			if (n!=null)
				receiverName = n.getDisplayName(); 
			else
				receiverName = RTMApplication.instance.getString(R.string.INTERFACE_CONTACT_METHOD_EVERYWHERE);
		}
		else
		{
			receiverName = app.getString(R.string.INTERFACE_CONTACT_METHOD_EVERYWHERE);
		}
		
		final int type = reminderType;
		final Duration r = this.recurrence;
		
		if (type==0)
		{
			ruleDescription = RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_DUE_DATE);
		}
		else if (type==2)
		{
			ruleDescription = RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_DUE_TIME);
		}
		else if (type==4)
		{
			ruleDescription = RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_START_DATE);
		}
		else if (type==6)
		{
			ruleDescription = RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_START_TIME);
		}
		else if (r==null)
		{
			// An odd or unlisted type with no recurrence passes a null rule to the final format.
			ruleDescription = null;
		}
		else
		{
			String intervalStr = "";
			
			// whole weeks are shown as weeks rather than days
			int weekPlural = (r.getDays()>0 && (r.getDays() % 7 == 0)) ? r.getDays()/7 : 0;
			
			// 14 days gives weekPlural 2 and the plural weeks format with 2. 7 gives the
			// single-week string. 10 days is not a multiple of 7, so it falls through to the days
			// branch with 10.
			if (weekPlural>0)
			{
				if (weekPlural==1)
					intervalStr = "" + RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_WEEK);
				else
					intervalStr = String.format(RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_WEEKS), weekPlural);
			}
			else
			{
				// Only the largest nonzero unit is shown. 1 day and 6 hours yields just the
				// one-day string. A duration with zero days, hours and minutes leaves the interval
				// empty.
				if (r.getDays()>0)
				{
					if (r.getDays()==1)
						intervalStr = "" + RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_DAY);
					else
						intervalStr = String.format(RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_DAYS), r.getDays());
				}
				else if (r.getHours()>0)
				{
					if (r.getHours()==1)
						intervalStr = "" + RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_HOUR);
					else
						intervalStr = String.format(RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_HOURS), r.getHours());
				}
				else if (r.getMinutes()>0)
				{
					if (r.getMinutes()==1)
						intervalStr = "" + RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_MINUTE);
					else
						intervalStr = String.format(RTMApplication.instance.getString(R.string.FORMAT_INTERVAL_MINUTES), r.getMinutes());
				}
			}
			
			// For an empty interval the added space ends up leading and is removed by trim below.
			// An even type outside 0, 2, 4 and 6 keeps the bare interval with no suffix.
			if (isOdd(type))
			{
				intervalStr += " ";
				if (type==1)
				{
					intervalStr += RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_DUE_DATE);
				}
				else if (type==3)
				{
					intervalStr += RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_DUE_TIME);
				}
				else if (type==5)
				{
					intervalStr += RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_START_DATE);
				}
				else if (type==7)
				{
					intervalStr += RTMApplication.instance.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_START_TIME);
				}
			}
			
			ruleDescription = intervalStr.trim();
		}
		return String.format(RTMApplication.instance.getString(R.string.TASKS_REMINDER_X_Y), receiverName, ruleDescription);
	}
}
