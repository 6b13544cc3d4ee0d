package app.alerts;

import app.model.Reminder;

import java.util.ArrayList;

/**
 * Tasks that one reminder window brings up together, with the reminder and due time of the
 * alert that started the group.
 */
public final class ReminderGroup
{
    public final ArrayList tasks;
    public final Reminder reminder;
    public final long dueTime;

    public ReminderGroup(ArrayList tasks, Reminder reminder, long dueTime)
    {
        this.tasks = tasks;
        this.reminder = reminder;
        this.dueTime = dueTime;
    }
}
