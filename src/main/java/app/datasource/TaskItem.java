/*
 * Sidebar entry for a single task. It is never visible and never refreshes, its context key is
 * task::taskId, and getFilter lazily builds and keeps one TaskSearch for that task instead of
 * parsing a query.
 */
package app.datasource;

import app.model.Task;

import app.filter.BaseFilter;

import search.TaskSearch;

public final class TaskItem extends SidebarItem {
    public Task task;
    public TaskSearch searchCache = null;

    public TaskItem(Task t) {
        this.source = this.task = t;
        this.context = "task";
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final boolean refresh() {
        return false;
    }

    @Override
    public final String contextKey() {
        if (this.task == null) return this.context;
        return this.context + "::" + this.task.taskId;
    }

    @Override
    public final BaseFilter getFilter() {
        if (this.searchCache == null) {
            this.searchCache = new TaskSearch(this.task);
        }
        return this.searchCache;
    }
}
