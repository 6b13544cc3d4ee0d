/*
 * Runs one of three support maintenance actions, chosen by a variant number fixed at construction:
 * scanning for misplaced tasks, detaching subtasks whose parent task no longer exists, or
 * refreshing the three widget types. getOverlayTitle, getButtonText and getMessage switch on the
 * same value to supply the overlay's texts. prepareResult does the work against the task maps
 * shared on RTMApplication.instance and returns a Pair whose first value says whether anything was
 * changed. showResult writes the matching outcome to footerView and starts a sync when it is told
 * data was found.
 */
package app.settings;

import android.util.Pair;

import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Settings.RTMSettingsSupportTools;

import app.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SupportScanAction extends SupportOverlay
{
    // ********************************************************************************
    // Instance Variables

    public final int mVariant;

    // ********************************************************************************
    // Construction

    public SupportScanAction(RTMSettingsSupportTools parent, RTMSettingsSupportTools activity, int variant)
    {
        super(parent, activity);

        // Value 0 selects the misplaced-task scan and 1 the orphaned-task scan; every switch in
        // this class sends any other value to the widget refresh.
        mVariant = variant;
    }

    // ********************************************************************************
    // SupportOverlay

    @Override
	public String getOverlayTitle()
    {
    	switch (mVariant)
        {
        	case 0:
        	return "Misplaced Tasks";

        	case 1:
        	return "Orphaned Tasks";

        	default:
        	return "Widget Refresh";
        }
    }

    @Override
	public String getButtonText()
    {
    	// Variants 0 and 1 share one button label; only the widget refresh uses a different one.
    	switch (mVariant)
        {
        	case 0:
        	return "Scan and Update";

        	case 1:
        	return "Scan and Update";

        	default:
        	return "Refresh";
        }
    }

    @Override
	public String getMessage()
    {
    	switch (mVariant)
        {
        	case 0:
        	return "If instructed by Remember The Milk support, please press the button below to scan for tasks that the app has seemingly forgotten about.";

        	case 1:
        	return "If instructed by Remember The Milk support, please press the button below to scan for tasks that have lost their parent tasks.";

        	default:
        	return "If instructed by Remember The Milk support, please press the button below to perform a refresh on all widgets.";
        }
    }

    @Override
	public void showResult(String error, boolean hasData)
    {
    	String resultText;
    	switch (mVariant)
        {
        	case 0:
            {
                resultText = hasData ?
                    "Misplaced tasks found and moved to the Inbox." :
                    "No misplaced tasks were found.";

                // set the label text
                footerView.setText(resultText);

                // A list reload is logged and a sync started only when something was fixed, so an
                // empty scan leaves the sync thread alone.
                if (hasData)
                {
                    // update app
                    RTMApplication.logEvent(null, "AppListViewReload");
                    RTMApplication.instance.startSyncThreadIfNeeded();
                }
        	}
        	break;

        	case 1:
            {
                resultText = hasData ?
                    "Orphaned tasks found and updated." :
                    "No orphaned tasks were found.";

                // set the label text
                footerView.setText(resultText);

                if (hasData)
                {
                    // update app
                    RTMApplication.logEvent(null, "AppListViewReload");
                    RTMApplication.instance.startSyncThreadIfNeeded();
                }
        	}
        	break;

        	// The widget refresh reports no count, so the footer always shows the same prompt
        	// whatever hasData holds.
        	default:
            {
                // set the label text
                footerView.setText("Please check the widgets to see if it worked.");
            }
        	break;
        }
    }

    @Override
    public Pair<Boolean, Object> prepareResult()
    {
        switch (mVariant)
        {
        	case 0:
            {
                RTMApplication app = RTMApplication.instance;

                // isDebugMode is a static flag that is set only around this load and the save
                // after it, and is cleared again before returning.
                RTMApplication.isDebugMode = true;
                app.loadFromDatabase(32);

                // In debug mode the load moves each task whose list is missing to the first list
                // and records it in locationCache; those tasks are then saved.
                ConcurrentHashMap locByIds = app.locationCache;
                // hasData is read from the cache size before the save, so it is true only if the
                // load put at least one task into locationCache.
                boolean hasData = locByIds.size() > 0;
                // The cache values are copied into a plain list for Task.syncTasks; the list is
                // raw because locationCache is declared raw here.
                ArrayList locations = new ArrayList(locByIds.values());
                Task.syncTasks(locations);

                RTMApplication.isDebugMode = false;
                // The Pair's second value is left null, and cases 0 and 1 return here, so only the
                // default case reaches super.prepareResult().
                return new Pair<Boolean, Object>(hasData, null);
        	}

        	case 1:
            {
                RTMApplication app = RTMApplication.instance;
                ConcurrentHashMap<String, Task> tasksById = app.tasksById;
                ArrayList<Task> orphanedTasks = new ArrayList<Task>();

                for (Task task : tasksById.values())
                {
                    // A task counts as orphaned when it names a parent id that is not a key of
                    // tasksById; a task with a null parent is top-level and skipped. Example:
                    // parentTaskId "p7" with no "p7" key gets cleared and collected.
                    if (task.parentTaskId != null && !tasksById.containsKey(task.parentTaskId))
                    {
                        // lost parent
                        if (task.parentTaskId != null)
                        {
                            // remove from parent's child task tracking
                            HashMap<String, Task> parentChildTasksById = (HashMap<String, Task>) app.childIdsByParentId.get(task.parentTaskId);

                            // childIdsByParentId may still hold an entry under the missing
                            // parent's id; removing this task from it keeps that index in step
                            // with the cleared parentTaskId.
                            if (parentChildTasksById != null)
                                parentChildTasksById.remove(task.taskId);
                        }

                        // Clearing parentTaskId makes the task top-level, and the syncTasks call
                        // after the loop saves every task collected here.
                        task.parentTaskId = null;
                        orphanedTasks.add(task);
                    }
                }

                Task.syncTasks(orphanedTasks);
                return new Pair<Boolean, Object>(orphanedTasks.size() > 0, null);
        	}

        	default:
            {
                // refresh every widget type
                RTMAppWidgetListProvider.updateAllWidgets(RTMApplication.instance, null);
                // Each widget class is refreshed with the application as context; the default case
                // then breaks and returns super.prepareResult().
                RTMWidget1by1.updateAllWidgets(RTMApplication.instance, null);
                RTMWidget4by1.sendUpdate(RTMApplication.instance, null);
        	}
        	break;
        }

        return super.prepareResult();
    }
}
