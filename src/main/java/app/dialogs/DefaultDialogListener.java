package app.dialogs;

import app.listeners.TaskCardListener;

/**
 * Owner for alerts that have no owner of their own: it takes no action, so the column activity
 * handles every button.
 */
public final class DefaultDialogListener implements TaskCardListener
{
    @Override
    public final boolean canHandleDialogAction(int tag, int dialogId, int action)
    {
        return false;
    }
}
