package app.model;

import android.database.Cursor;
import android.os.Handler;

import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.RTMApplication;
import app.events.AnalyticsTracker;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.OperationBatch;
import time.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * A task row. Ids stay null until ensureIds assigns random UUIDs, and a null taskId is how a task
 * is recognised as new.
 */
public final class Task extends SortableList {
	public String taskId;
	public String listId;
	public String seriesId;
	public Timestamp createdAt;
	public Timestamp postponedAt;
	public Timestamp updatedAt;
	public Timestamp dueDate;
	public boolean isRecurring;
	public Timestamp completedAt;
	public String tags;
	public String recurrence;
	public int sequenceNumber;
	public Timestamp reminderTime;
	/** The task's participants. */
	public ArrayList subtasks;
	public Timestamp startDate;
	public boolean isTimed;
	public String parentTaskId;
	public String repeatRule;
	public String timeEstimate;
	/**
	 * Not carried over by cloneWithDate, the copy constructor or updateFrom.
	 */
	public final HashMap extras = new HashMap<>();

	public Task()
	{
    	this.taskId = null;
    	this.isRecurring = false;
    	this.completedAt = null;
    	this.order = 0;
    	this.isNote = false;
    	this.isSubtask = false;
    	this.isTimed = false;
    	this.isSynced = false;
    	this.sourceId = null;
	}

    public final String getTaskId() { return taskId; }
    @Override public final String getId() { return taskId; }
    /** reminderTime holds the date_deleted column. */
    @Override public final Timestamp getDateDeleted() { return reminderTime; }
    public final Timestamp getDueDate() { return dueDate; }
    public final ArrayList getParticipants() { return subtasks; }
    /**
     * Falls back to "PN", the same default the cursor constructor uses for a NULL priority column.
     */
    public final String getPriorityName() { return priorityName == null ? "PN" : priorityName; }
    

	public String name;
	@Override public final String getName() { return name; }
    public int order;

    public final void setDateDeleted(Timestamp timestamp) { reminderTime = timestamp; }
	public final void setDateModified(Timestamp timestamp) { updatedAt = timestamp; }
	public final void setListId(String list) { listId = list; }

    /**
     * Sorts by the name of the task's list. Returns null when listId is not in the list cache.
     */
    @Override public final String getSortKey() {
    	TaskList list = (TaskList)RTMApplication.instance.listCacheA.get(listId);
    	return (list != null) ? list.name : null;
    }    
    
	/**
	 * Even an empty list still reaches tracking and refreshes both widget types.
	 */
	public static void saveTaskIds(ArrayList<Task> tasks) {
		ArrayList<String> taskIds = new ArrayList<String>(tasks.size());
		for (Task task : tasks)
			taskIds.add(task.taskId);

		String ids = AppUtils.listToJson((ArrayList) taskIds);
		AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "task_ids", ids});

		// Refresh widgets
		RTMApplication app = RTMApplication.instance;
		RTMAppWidgetListProvider.updateAllWidgets(app, null);
		RTMWidget1by1.updateAllWidgets(app, null);
	}	    
    

    /**
     * Saves a single task right away.
     */
    public static void syncTask(Task t)
    {
		Timestamp now = new Timestamp();
		// Must run before taskInsert so the insert already carries the generated ids and
		// timestamps.
		boolean isNewTask = t.ensureIds(now);  // generate uuids for task and series if we need to
		// reading the handler makes sure the controller class is initialized
		Handler handler = DatabaseOperationController.handler;
		DatabaseHolder.writer.enqueue(DatabaseOperationController.taskInsert(t, isNewTask));
    }

    
    public static void syncTasks(ArrayList<Task> tasks)
    {
	    Handler handler = DatabaseOperationController.handler;
	    DatabaseHolder.writer.enqueue(buildSyncRequest(tasks));
    }
    
	/**
	 * Collects one insert per distinct taskId; the first occurrence wins and later ones are
	 * skipped. A task with no id is looked up under null, which is never stored, so each such task
	 * gets its own new id and insert. Every handled task gets the same updatedAt.
	 */
	public static OperationBatch buildSyncRequest(ArrayList<Task> tasks)
	{
		Timestamp now = new Timestamp();

		HashMap<String, Boolean> handledUuids = new HashMap<String, Boolean>(tasks.size());  // keep track of tasks that have already been handled (do not insert multiple versions of same task)
		OperationBatch syncRequest = new OperationBatch();		

		for (Task task : tasks)
		{
			Boolean alreadyHandled = handledUuids.get(task.taskId);
			if (alreadyHandled == null)
			{
				boolean isNewTask = task.ensureIds(now);  // generate uuids for task and series if we need to
				OperationBatch insertOperation = DatabaseOperationController.taskInsert(task, isNewTask);
				syncRequest.operations.add(insertOperation);
			}
			handledUuids.put(task.taskId, new Boolean(true)); // mark that it has been processed, so we don't insert multiple versions of same task
		}
		
		return syncRequest;
	}

	// utility (all in one)
	public static void storeRemapped(ArrayList<ArrayList<String>> remappedTaskIds, ArrayList<Task> changedTasks)
	{
		// Id changes and saves go out in a single write, id changes first. Nothing is written when
		// both lists are empty.
		boolean hasSaveOperations = false;
		
		OperationBatch batchRequest = new OperationBatch();
		ArrayList multiWrites = batchRequest.operations;
		

		if (remappedTaskIds.size() > 0)
		{
			OperationBatch deleteOps = new OperationBatch();
			// Each pair needs at least two entries, the old id at index 0 and the new id at index 1;
			// a shorter one throws IndexOutOfBoundsException.
			for (ArrayList<String> idPair : remappedTaskIds)  // for each remapped taskId
			{
				String oldId = idPair.get(0);
				String newId = idPair.get(1);
				Handler handler = DatabaseOperationController.handler;
				DatabaseWriteTask deleteOperation = new DatabaseWriteTask();
				deleteOperation.opCode = 11;
				deleteOperation.payload = AppUtils.listOf(oldId, newId);
				deleteOps.operations.add(deleteOperation);
			}
			
			// save the id changes as a batch suboperation
			batchRequest.operations.add(deleteOps);

			hasSaveOperations = true;
		}

		// Added after the id-change batch, so saves come after it within the same write.
		if (changedTasks.size() > 0)
		{
			multiWrites.add(buildSyncRequest(changedTasks));
			hasSaveOperations = true;
		}

		// send in one batch if there is something to save/delete
		if (hasSaveOperations)
		{
			Handler handler = DatabaseOperationController.handler;
			DatabaseHolder.writer.enqueue(batchRequest);
		}
	}
	
	
	/**
	 * Writes only when the base class reports dirty. It passes false for "new task" and skips
	 * ensureIds, so ids and updatedAt are written as they are.
	 */
	@Override
	public final boolean flushIfDirty()
	{
		boolean wasDirty = super.flushIfDirty();
		if (wasDirty)  // only sync if dirty
		{
			Handler handler = DatabaseOperationController.handler;
			DatabaseHolder.writer.enqueue(DatabaseOperationController.taskInsert(this, false));
		}
		return wasDirty;
	}

    
    /**
     * Creates (and returns) a copy of this task with a new due date. A repeat keeps the series and
     * creation date and increments the sequence number.
     */
	public final Task cloneWithDate(Timestamp newDueDate, boolean isRepeat)
	{
		// Without repeat, taskId, seriesId and createdAt stay null, so ensureIds later treats the
		// copy as a new task in a new series. sequenceNumber restarts at 1 and sourceId keeps the
		// old seriesId. With repeat, seriesId and createdAt are kept, sequenceNumber goes up by
		// one (3 becomes 4), and sourceId is null.
		Task newTask = new Task();

		newTask.taskId = null;
		newTask.listId = this.listId;
		newTask.seriesId =  isRepeat ? this.seriesId : null;
		newTask.name = this.name;
		newTask.createdAt = isRepeat ? this.createdAt : null;
		newTask.postponedAt = this.postponedAt;
		newTask.updatedAt = this.updatedAt;
		newTask.dueDate = newDueDate;
		newTask.isRecurring = this.isRecurring;
		newTask.completedAt = null;
		newTask.priorityName = this.priorityName;
		newTask.order = 0;
		newTask.locationName = this.locationName;
		newTask.isNote = this.isNote;
		newTask.notes = this.notes;
		newTask.isSubtask = this.isSubtask;
		newTask.tags = this.tags;
		newTask.recurrence = this.recurrence;
		newTask.sequenceNumber = isRepeat ? this.sequenceNumber + 1 : 1;
		newTask.reminderTime = this.reminderTime;
		// The subtasks list is shared with this task, not copied.
		newTask.subtasks = this.subtasks;
        newTask.startDate = this.startDate;
        newTask.isTimed = this.isTimed;
        newTask.parentTaskId = this.parentTaskId;
        newTask.repeatRule = this.repeatRule;
        newTask.timeEstimate = this.timeEstimate;
        newTask.isSynced = this.isSynced;
		newTask.sourceId = isRepeat ? null : this.seriesId;

		return newTask;
	}
    
    
	public String notes;
    public String locationName;
    public String priorityName;
    public boolean isNote;
    public boolean isSubtask;
    public boolean isSynced;
    public String sourceId;

	/**
	 * Create a clone of a Task instance
	 */
    public Task(Task t)
    {
		// Shallow copy: the subtasks list and Timestamp objects are shared with t.
		taskId = t.taskId;
		listId = t.listId;
		seriesId =  t.seriesId;
		name = t.name;
		createdAt = t.createdAt;
		postponedAt = t.postponedAt;
		updatedAt = t.updatedAt;
		dueDate = t.dueDate;
		isRecurring = t.isRecurring;
		completedAt = t.completedAt;
		priorityName = t.priorityName;
		order = t.order;
		locationName = t.locationName;
		isNote = t.isNote;
		notes = t.notes;
		isSubtask = t.isSubtask;
		tags = t.tags;
		recurrence = t.recurrence;
		sequenceNumber = t.sequenceNumber;
		reminderTime = t.reminderTime;
        startDate = t.startDate;
        isTimed = t.isTimed;
        parentTaskId = t.parentTaskId;
        repeatRule = t.repeatRule;
        timeEstimate = t.timeEstimate;
        isSynced = t.isSynced;
		subtasks = t.subtasks;
		sourceId = t.sourceId;
    }

	/**
	 * Copy all fields from parameter to this object
	 * @param t object from which to copy values
	 */
    public final void updateFrom(Task t)
    {
    	// Shallow copy, like the copy constructor. properties and isDirty are not touched.
    	taskId = t.taskId;
		listId = t.listId;
		seriesId =  t.seriesId;
		name = t.name;
		reminderTime = t.reminderTime;
		postponedAt = t.postponedAt;
		updatedAt = t.updatedAt;
		dueDate = t.dueDate;
		isRecurring = t.isRecurring;
		completedAt = t.completedAt;
		priorityName = t.priorityName;
		order = t.order;
		locationName = t.locationName;
		isNote = t.isNote;
		notes = t.notes;
		isSubtask = t.isSubtask;
		tags = t.tags;
		recurrence = t.recurrence;
		sequenceNumber = t.sequenceNumber;
		createdAt = t.createdAt;
		startDate = t.startDate;
		isTimed = t.isTimed;
		parentTaskId = t.parentTaskId;
		// Set through loadSerialized, the same way the cursor constructor sets it.
		loadSerialized(t.serializedFilter);
		subtasks = t.subtasks;
		repeatRule = t.repeatRule;
		timeEstimate = t.timeEstimate;
		isSynced = t.isSynced;
		sourceId = t.sourceId;
    }
    
    
    public boolean isDirty = false;  
    /** Marks a throwaway task that exists only to compute repeat dates. */
    public boolean isTemporary = false;
    

    /**
     * Sets the update time and generates uuids for task and series if missing; null creation and completion
     * timestamps are set to the given time.
     * @return (boolean) true if no id, false otherwise
     */
	public final boolean ensureIds(Timestamp now)
	{	
		// Set on every call, even when the task already has ids.
		this.updatedAt = now;
		// Taken before an id is assigned. Read afterwards it would always be false. Only taskId
		// decides this, so an existing task can still get a new seriesId here.
		boolean isNew = taskId == null;
		// task and series uuids
		if (this.taskId == null) this.taskId = UUID.randomUUID().toString();
		if (this.seriesId == null) this.seriesId = UUID.randomUUID().toString();
		// timestamps
		if (this.completedAt == null ) this.completedAt = now;
		if (this.createdAt == null) this.createdAt = now;
		return isNew;
	}
	
	   /**
     * Get a string representation of the task.
     */
    @Override public final String toString() {
        return "Task: " + AppUtils.toStringOrNull(name) + " [" + AppUtils.toStringOrNull(taskId) + "]" +
        		" Due: " + AppUtils.toStringOrNull(dueDate) + " Start: " + AppUtils.toStringOrNull(startDate) +  " (time: " + isTimed + ")" + 
        		" Parent: " + AppUtils.toStringOrNull(parentTaskId) + ", TaskDndOrder: " + AppUtils.toStringOrNull(serializedFilter);
    }	

    
    
    /**
     * Constructor for recreation from row in database (columns 1 to 28)
     */
	public Task(Cursor cursor)
    {
		// Reads start at column 1 and must follow the query's column order exactly. Every field
		// advances col by one, even on NULL, so 28 fields cover columns 1 to 28, ending with
		// sourceId at column 28. Boolean columns are read as text, and parseBoolean gives true
		// only for "true" in any case, so "1" reads as false.
		int col = 1;

		// The post-increment tests column col, and col-1 then reads that same column.
		taskId = cursor.isNull(col++) ? null : cursor.getString(col-1);
		listId = cursor.isNull(col++) ? null : cursor.getString(col-1);
		seriesId = cursor.isNull(col++) ? null : cursor.getString(col-1);
		name = cursor.isNull(col++) ? null : cursor.getString(col-1);
		
		// date fields
		if (cursor.isNull(col)) { createdAt = null; col++; } else { createdAt = ItemBase.readDate(cursor, col++); }
		if (cursor.isNull(col)) { completedAt = null; col++; } else { completedAt = ItemBase.readDate(cursor, col++); }
		if (cursor.isNull(col)) { updatedAt = null; col++; } else { updatedAt = ItemBase.readDate(cursor, col++); }
		if (cursor.isNull(col)) { postponedAt = null; col++; } else { postponedAt = ItemBase.readDate(cursor, col++); }
		if (cursor.isNull(col)) { reminderTime = null; col++; } else { reminderTime = ItemBase.readDate(cursor, col++); }
		if (cursor.isNull(col)) { dueDate = null; col++; } else { dueDate = ItemBase.readDate(cursor, col++); }

		
		// is recurring -- boolean
		isRecurring = cursor.isNull(col) ? false : Boolean.parseBoolean(cursor.getString(col)); col++;

		// priorityName
		priorityName = cursor.isNull(col) ? "PN" : cursor.getString(col); col++;
		
		// order
		order = cursor.isNull(col) ? 0 : (int)cursor.getLong(col); col++;
		
		locationName = cursor.isNull(col++) ? null : cursor.getString(col-1);
		
		// 'is note' - boolean
		isNote = cursor.isNull(col) ? false : Boolean.parseBoolean(cursor.getString(col)); col++;
		
		// note contents 
		notes = cursor.isNull(col++) ? null : cursor.getString(col-1);
			
		// 'is subtask' - boolean
		isSubtask = cursor.isNull(col) ? false : Boolean.parseBoolean(cursor.getString(col)); col++;		
			
		tags = cursor.isNull(col++) ? null : cursor.getString(col-1);
		
		recurrence = cursor.isNull(col++) ? null : cursor.getString(col-1);

		// sequenceNumber
		sequenceNumber = cursor.isNull(col) ? 0 : (int)cursor.getLong(col); col++;
		
		if (cursor.isNull(col)) { startDate = null; col++; } else { startDate = ItemBase.readDate(cursor, col++); }

		// 'isTimed' - boolean
		isTimed = cursor.isNull(col) ? false : Boolean.parseBoolean(cursor.getString(col)); col++;		

		parentTaskId = cursor.isNull(col++) ? null : cursor.getString(col-1);

		// A NULL column sets the field directly; otherwise the value goes through loadSerialized.
		if (cursor.isNull(col)) { serializedFilter = null; col++; } else { loadSerialized(cursor.getString(col++)); }
		
		repeatRule = cursor.isNull(col++) ? null : cursor.getString(col-1);
		timeEstimate = cursor.isNull(col++) ? null : cursor.getString(col-1);
		
		// 'is synced' - boolean
		isSynced = cursor.isNull(col) ? false : Boolean.parseBoolean(cursor.getString(col)); col++;	
		
		sourceId = cursor.isNull(col++) ? null : cursor.getString(col-1);
    }



}
