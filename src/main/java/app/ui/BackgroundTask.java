/*
 * Runnable that, when run, passes its stored action, bundle, mode and flags to
 * UndoToastView.showOnLayout, together with the instance from UndoToastView.getInstance().
 */
package app.ui;

import android.os.Bundle;

public final class BackgroundTask implements Runnable {
    public final String action;
    public final Bundle args;
    public final int mode;
    public final int flags;

    public BackgroundTask(String str, Bundle bundle, int i, int i2, int i3) {
        this.action = str;
        this.args = bundle;
        this.mode = i;
        this.flags = i3;
    }

    @Override
    public final void run() {
        UndoToastView.showOnLayout(UndoToastView.getInstance(), this.action, this.args, this.mode, this.flags);
    }
}
