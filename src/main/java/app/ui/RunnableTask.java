/*
 * Deferred action on a due-date controller, chosen by caseIndex. Case 0 scrolls the calendar view
 * to the due date; any other value clicks the time row, but only when closeOnDismiss is set.
 */
package app.ui;

public final class RunnableTask implements Runnable {
    public final DueDateController owner;
    public final int caseIndex;

    public RunnableTask(DueDateController dueDateController, int i) {
        this.caseIndex = i;
        this.owner = dueDateController;
    }

    @Override
    public final void run() {
        // Every caseIndex other than 0 takes the default branch.
        switch (this.caseIndex) {
            case 0:
                DueDateController dueDateController = this.owner;
                dueDateController.calendarView.scrollTo(dueDateController.dueDate.toDate(), false);
                return;
            default:
                DueDateController dueDateController2 = this.owner;
                if (dueDateController2.closeOnDismiss) {
                    dueDateController2.onClick(dueDateController2.timeRow);
                    return;
                }
                return;
        }
    }
}
