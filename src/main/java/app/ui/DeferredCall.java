/*
 * Runnable that defers one of two calls on a TaskListColumn for a given task. Kind 0 passes the
 * task to handleTask; any other kind forwards it to the column's cardColumn, which is read at run
 * time and skipped if null.
 */
package app.ui;

import app.model.Task;

public final class DeferredCall
    implements Runnable
{

    public final int kind;
    public final TaskListColumn owner;
    public final Task target;

    @Override
    public final void run()
    {
        switch (kind)
        {
        case 0:
            owner.handleTask(target);
            return;
        default:
        {
            TaskCardColumn taskcardcolumn = owner.cardColumn;
            if (taskcardcolumn != null)
            {
                taskcardcolumn.onParentChanged(target);
            }
            return;
        }
        }
    }

    public DeferredCall(TaskListColumn tasklistcolumn, Task task2, int i)
    {
        kind = i;
        owner = tasklistcolumn;
        target = task2;
    }
}
