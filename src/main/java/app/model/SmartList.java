/*
 * SmartList is the abstract base for saved lists that keep an id, deletion date, sort orders,
 * grouping and a read-only flag, filled either from a cursor row or from a key/value map. Both
 * paths turn the group_by property name into groupMode through SortOption.propertyCode and fall
 * back to mode 1 when there is none. Both also hand the sort specification to setSortOrders, which
 * takes either JSON text or an already parsed collection.
 */
package app.model;

import android.database.Cursor;

import app.qualedex.AppUtils;
import app.tasks.sort.SortOption;
import time.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

abstract public class SmartList extends ItemBase
{
	public String id = null;
	public Timestamp dateDeleted = null;
	public ArrayList<SortOption> sortOrders = new ArrayList<SortOption>(0);
	public String groupBy = null;
	public int groupMode = 1;
	public boolean readOnly = false;

	public SmartList()
	{
		super();
	}
	
	/**
	 * Column 0 is not read. Column 4 holds the sort JSON, and when it is null sortOrders stays the
	 * empty list set at construction.
	 */
	public SmartList(Cursor cur)
	{
		super();
		
		if (cur.isNull(1))
			this.id = null;
		else
			this.id = cur.getString(1);	
	
		// columns 2, 5 and 6 are read but not kept
		if (!cur.isNull(2))
		{
			cur.getString(2);
		}
	
		if (cur.isNull(3))
		{
			groupBy = null;
			groupMode = 1;
		}
		else
		{
			groupBy = cur.getString(3);
			groupMode = SortOption.propertyCode(groupBy);
		}
	
		if (!cur.isNull(4))
		{
			setSortOrders(cur.getString(4));
		}
	
		if (!cur.isNull(5))
		{
			readDate(cur, 5);
		}
		
		if (!cur.isNull(6))
		{
			readDate(cur, 6);
		}
		
		if (cur.isNull(7))
			this.dateDeleted = null;
		else
			this.dateDeleted = readDate(cur, 7);
			
		// Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
		// other stored value reads as false.
		if (cur.isNull(8))
			this.readOnly = false;
		else
			this.readOnly = Boolean.parseBoolean(cur.getString(8));
	}

	/**
	 * A null map changes nothing. An empty group_by string also gives mode 1 here, and a missing
	 * sort_by key keeps the current sortOrders.
	 */
	public final void populate(HashMap<String, Object> map)
	{
		if (map==null)
			return;
		
		this.id = AppUtils.getStringOrDefault(map, "id", null);
		this.groupBy = AppUtils.getStringOrDefault(map, "group_by", null);
		if (groupBy!=null && groupBy.length()>0)
			groupMode = SortOption.propertyCode(groupBy);
		else
			groupMode = 1;

		Object tmp = map.get("sort_by");
		if (tmp!=null)
			setSortOrders(tmp);

		// read but not kept
		AppUtils.getStringOrDefault(map, "type", null);
		dateFromSeconds(AppUtils.getDouble("date_created", map));
		dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
		this.dateDeleted = dateFromSeconds(AppUtils.getDouble("date_deleted", map));
		this.readOnly = AppUtils.getBoolean("read_only", map);
	}

	/**
	 * The list is always replaced, never appended to. Bad JSON, null or any non-collection input
	 * leaves an empty list.
	 */
	public final void setSortOrders(Object input)
	{
		if (input instanceof String)
		{
			try
			{
				input = AppUtils.listFromJson((String)input);
			}
			catch (Exception ex)
			{
				input = null;
			}
		}
		
		if (input instanceof Collection)
		{
			// each entry is a [property name, descending] pair
			Collection<ArrayList<Object>> items = (Collection<ArrayList<Object>>)input;

			ArrayList<SortOption> tmpSortOrders = new ArrayList<SortOption>(items.size());
			
			for (final ArrayList<Object> sortItem : items)
			{
				// A true flag maps to direction 2 and false to 3, so [["due_date", true]] becomes
				// one SortOption with the code for "due_date" and direction 2.
				int direction = ((Boolean)sortItem.get(1)).booleanValue() ? 2 : 3;
				tmpSortOrders.add(new SortOption(SortOption.propertyCode((String)sortItem.get(0)), direction));
			}
			this.sortOrders = tmpSortOrders;
		}
		else
		{
			this.sortOrders = new ArrayList<SortOption>(0);
		}
	}

	@Override
	public String getId()
	{
		return id;
	}
	
	@Override
	public Timestamp getDateDeleted()
	{
		return dateDeleted;
	}
}
