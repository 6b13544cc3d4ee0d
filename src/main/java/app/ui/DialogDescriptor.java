/*
 * Bundles an alert dialog with the task-card listener that owns it and an index, and logs each
 * creation at verbose level.
 */
package app.ui;

import android.app.AlertDialog;

import app.qualedex.AppUtils;
import app.listeners.TaskCardListener;

public final class DialogDescriptor {
    public final AlertDialog dialog;
    public final TaskCardListener owner;
    public final int index;

    public DialogDescriptor(AlertDialog alertDialog, TaskCardListener taskCardListener, int i) {
        AppUtils.logVerboseMessage("RTMColumnActivity", "DialogDescriptor: creating dialog for " + alertDialog + ", l = " + taskCardListener + ", i = " + i);
        this.dialog = alertDialog;
        this.owner = taskCardListener;
        this.index = i;
    }
}
