/*
 * Notification record linking an id, a related entry and extras, with an optional title, body, due
 * time and built system notification.
 */
package app.rtm;

import android.app.Notification;
import android.os.Bundle;

import java.util.UUID;

public final class RtmNotification
{
	public String id;
	public final String relatedEntryId;
	public final Bundle extras;
	public String title = null;
	public String body = null;
	public long dueTime = Long.MIN_VALUE;
	public Notification systemNotification = null;
	
	public final String toString()
	{
		return "<RTMNotification: id - " + id + " relatedEntryId - " + relatedEntryId + " systemNotif: " + this.systemNotification + ">";
	}
	
	public RtmNotification(final String id, final String entryId, final Bundle extras)
	{
		super();
		this.id = id;
		relatedEntryId = entryId;
		this.extras = extras;
		// extras must be non-null here. The due time comes from "notifDueLong" and stays
		// Long.MIN_VALUE when that key is absent.
		dueTime = extras.getLong("notifDueLong", Long.MIN_VALUE);
	}
	
	public RtmNotification()
	{
		super();
		// Gets a random UUID id, while relatedEntryId and extras stay null.
		id = UUID.randomUUID().toString();
		relatedEntryId = null;
		extras = null;
	}
}
