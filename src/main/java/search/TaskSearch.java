/*
 * Accepts a task exactly when its parentTaskId equals this task's taskId, checked over the app's
 * tasks-by-id map.
 */
package search;

import app.filter.BaseFilter;
import app.model.Task;

import com.zenderex.MobileRTM.RTMApplication;

/**
 * The filter of a single task: its direct subtasks.
 */
public final class TaskSearch extends BaseFilter {
    public final Task task;

    public TaskSearch(Task task) {
        super(RTMApplication.instance.tasksById);
        this.task = task;
    }

    @Override
    public boolean matches(Task child) {
        // A task with a null taskId matches nothing.
        return this.task.taskId != null && this.task.taskId.equals(child.parentTaskId);
    }
}
