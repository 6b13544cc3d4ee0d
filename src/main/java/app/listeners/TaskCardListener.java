package app.listeners;

/**
 * Owner of a queued dialog. It is offered each button (and -999 on dismiss) before the host
 * handles it, and returns true when it took the action.
 */
public interface TaskCardListener
{
    boolean canHandleDialogAction(int tag, int dialogId, int action);
}
