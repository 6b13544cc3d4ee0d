/*
 * TagProperty holds a tag's display settings (name, colours, dates, sorting scheme, previous id)
 * along with the manual task order inherited from SortableList, and both getId and getName return
 * the tag name. It is built from a cursor row whose column 9 holds the order JSON, from a server
 * map whose task_dnd_order entry supplies the order, or by copying another tag. Its flushIfDirty
 * override serializes the order through the base class and then queues a database insert of this
 * tag on DatabaseHolder.writer.
 */
package app.model;

import android.database.Cursor;
import android.os.Handler;

import app.qualedex.AppUtils;
import time.Timestamp;

import database.DatabaseHolder;
import database.DatabaseOperationController;

import java.util.HashMap;

final public class TagProperty extends SortableList
{
	public String name = null;
	/**
	 * These defaults match the ones readColour returns when a colour key is absent.
	 */
	public int bgColour = 0xff73a341;
	public int fgColour = 0xffe0ebd5;
	public Timestamp dateCreated = null;
	public Timestamp dateLastModified = null;
	public Timestamp dateDeleted = null;
	public String schemeId = null;
	public String prevId = null;
	
	
	public TagProperty()
	{
		super();
	}

	/**
	 * Only name, colours, creation date, scheme and previous id are copied. Modification and
	 * deletion dates, the order and its JSON keep their defaults.
	 */
	public TagProperty(TagProperty src)
	{
		super();
		name = src.name;
		fgColour = src.fgColour;
		bgColour = src.bgColour;
		dateCreated = src.dateCreated;
		schemeId = src.schemeId;
		prevId = src.prevId;
	}
	
	public TagProperty(Cursor cur)
	{
		if (cur.isNull(1))
			name = null;
		else
			name = cur.getString(1);
	
		// Null colour columns give 0, not the field defaults. The stored long is narrowed to int,
		// keeping its low 32 bits.
		if (cur.isNull(2))
			fgColour = 0;
		else
			fgColour = (int)cur.getLong(2);
			
		if (cur.isNull(3))
			bgColour = 0;
		else
			bgColour = (int)cur.getLong(3);
	
		if (cur.isNull(4))
			dateCreated = null;
		else
			dateCreated = readDate(cur, 4);
	
		if (cur.isNull(5))
			dateLastModified = null;
		else
			dateLastModified = readDate(cur, 5);
	
		if (cur.isNull(6))
			dateDeleted = null;
		else
			dateDeleted = readDate(cur, 6);
	
		if (cur.isNull(7))
			schemeId = null;
		else
			schemeId = cur.getString(7);
			
		if (cur.isNull(8))
			prevId = null;
		else
			prevId = cur.getString(8);
			
		// When column 9 is set, loadSerialized fills both the JSON and the live order. When it is
		// null, the order stays null.
		if (cur.isNull(9))
			serializedFilter = null;
		else
			loadSerialized(cur.getString(9));
	}
	
	public final void updateFromMap(HashMap<String, Object> map)
	{
		if (map==null)
			return;
		
		name = AppUtils.getStringOrDefault(map, "name", null);
		bgColour = readColour(map, false);
		fgColour = readColour(map, true);
		dateCreated = dateFromSeconds(AppUtils.getDouble("date_created", map));
		dateLastModified = dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
		dateDeleted = dateFromSeconds(AppUtils.getDouble("date_deleted", map));
		schemeId = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
		prevId = AppUtils.getStringOrDefault(map, "prev_id", null);
		
		// load the order list
		setFromMap(AppUtils.getMap("task_dnd_order", map));
	}
	
	/**
	 * The map must not be null. A missing key returns the default colour, while a present key is
	 * read as an int with 0 as its fallback.
	 */
	public static int readColour(HashMap<String, Object> map, boolean isForeground)
	{
		String kVal = isForeground ? "fg_color" : "bg_color";
		Object loadedVal = (Object)map.get(kVal);
		int intVal = AppUtils.getInt(map, kVal, 0);
		if (loadedVal==null)
			return isForeground ? 0xffe0ebd5 : 0xff73a341;
			
		return intVal;
	}
	
	@Override
	public final String getSortKey()
	{
		return schemeId;
	}
	
	@Override
	public String toString()
	{
		return "<RTMTagProp - name: "+name+" scheme: "+this.schemeId+", colour: "+this.bgColour+">";
	}
	
	@Override
	public final String getId()
	{
		return name;
	}
	
	@Override
	public final String getName()
	{
		return name;
	}
	
	@Override
	public final String getPrevId()
	{
		return this.prevId;
	}
	
	@Override
	public Timestamp getDateDeleted()
	{
		return dateDeleted;
	}
	
	/**
	 * Returns false and queues nothing when there is no pending reorder. The base call clears
	 * dirty and refreshes the JSON before the insert is queued, so the queued write sees the new
	 * order.
	 */
	@Override
	public final boolean flushIfDirty()
	{
		if (dirty)
		{
			// we set dirty flag to false and update our cached serialised sort data
			super.flushIfDirty();
			Handler handler = DatabaseOperationController.handler;
			DatabaseHolder.writer.enqueue(DatabaseOperationController.tagPropsInsert(this, false));
			
			return true;
		}
		return false;
	}
}
