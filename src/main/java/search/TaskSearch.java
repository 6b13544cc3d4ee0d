package search;

import app.filter.BaseFilter;
import app.model.Task2;

import com.zenderex.MobileRTM.RTMApplication;

/**
 * The filter of a single task: its direct subtasks.
 */
public final class TaskSearch extends BaseFilter {
    public final Task2 task;

    public TaskSearch(Task2 task) {
        super(RTMApplication.instance.tasksById);
        this.task = task;
    }

    @Override
    public boolean matches(Task2 child) {
        return this.task.taskId != null && this.task.taskId.equals(child.parentTaskId);
    }
}
