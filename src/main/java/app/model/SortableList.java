/*
 * SortableList is the abstract base for lists with a manual item order, kept both as a live
 * ItemOrder and as its JSON text in serializedFilter. reorder changes the order and sets dirty,
 * and flushIfDirty later rewrites the JSON from the order's parent map. remapTaskIds rebuilds the
 * order from JSON on demand and rewrites both forms when the mapping changes anything. The load
 * and set methods keep the two forms in step and log an "AppTasksReordered" event.
 */
package app.model;

import app.qualedex.AppUtils;
import app.tasks.sort.ItemOrder;
import app.tasks.sort.OrderNode;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class SortableList extends ItemBase
{
	public ItemOrder order = null;
	public String serializedFilter = null;
	public boolean dirty = false;

	public SortableList()
	{
		super();
	}
	
	/**
	 * Default with no sort key and no previous id. TagProperty overrides both.
	 */
	public String getSortKey()
	{
		return null;
	}
	
	public String getPrevId()
	{
		return null;
	}
	
	/**
	 * Null when there is no order yet or the id has no node.
	 */
	final public Integer getPosition(String fromId)
	{
		if (order!=null)
		{
			OrderNode n = (OrderNode)order.nodes.get(fromId);
			if (n!=null)
				return n.position;
		}
		return null;
	}
	
	/**
	 * The first reorder creates an empty order. dirty is set only when computeMoves reports at
	 * least one changed id.
	 */
	final public void reorder(ArrayList<String> oldIds, ArrayList<String> newIds)
	{
		if (order==null)
		{
			order = new ItemOrder(null);
		}
		
		ArrayList<String> changedIds = order.computeMoves(oldIds, newIds);			
		if (changedIds.size()>0)
		{
			dirty = true;
			RTMApplication.logEvent(AppUtils.makeBundle("notificationTaskIds", changedIds), "AppTasksReordered");			
		}
	}
	
	
	/**
	 * An order not yet built is loaded from the stored JSON first. When applyMapping returns null,
	 * nothing is replaced and no event is logged.
	 */
	final public void remapTaskIds(HashMap<String, Object> mods)
	{
		if (order==null)
		{
			if (serializedFilter!=null)
			{
				loadFromMap(AppUtils.mapFromJson(serializedFilter));
			}
		}
		
		if (order==null)
			return;
		
		ItemOrder orderModifiers = this.order;
		
		final HashMap<String, Object> updated = orderModifiers.applyMapping(mods);
		if (updated!=null)
		{
			final ArrayList<String> notificationIds = new ArrayList<String>(order.parentMap().keySet());
			RTMApplication.logEvent(AppUtils.makeBundle("changesMade", true, 
																	"notificationTaskIds", notificationIds
																	), "AppTasksReordered");

			serializedFilter = AppUtils.objectToJson(updated);
			order = new ItemOrder(updated);
		}
	}
	
	public boolean flushIfDirty()
	{
		boolean hasFlushed = false;
		if (dirty)
		{
			dirty = false;
			hasFlushed = true;
			// Dirty is only ever set by reorder, which creates the order first, so order is
			// non-null here.
			serializedFilter = AppUtils.objectToJson(order.parentMap());
		}
		return hasFlushed;
	}

	final public void loadSerialized(String serialized)
	{
		serializedFilter = serialized;
		loadFromMap(AppUtils.mapFromJson(serialized));
	}
	

	/**
	 * A null map clears the stored JSON but keeps the current order, since loadFromMap returns
	 * early on null.
	 */
	final public void setFromMap(HashMap<String, Object> sourceData)
	{
		this.serializedFilter = (sourceData != null) ? AppUtils.objectToJson(sourceData) : null;
		loadFromMap(sourceData);
	}

	final public void loadFromMap(HashMap<String, Object> sourceData)
	{
		if (sourceData == null)
			return;

		order = new ItemOrder(sourceData);

		// Events are logged only once the application has started.
		if (RTMApplication.instance.isStarted())
		{
			ArrayList<String> notificationIds = new ArrayList<String>(sourceData.keySet());
			RTMApplication.logEvent(AppUtils.makeBundle("notificationTaskIds", notificationIds), "AppTasksReordered");
		}		
	}
}
