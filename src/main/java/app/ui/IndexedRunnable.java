/*
 * Runnable that performs one of four fixed actions chosen by its code. 0 re-enables touch in
 * RTMColumnActivity, 1 asks the current activity, if there is one, for notification permission, 2
 * logs a window-insets event, and any other code starts the sync thread if needed.
 */
package app.ui;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import database.DatabaseOperationController;

public final class IndexedRunnable implements Runnable {
    public final int code;

    public IndexedRunnable(int i) {
        this.code = i;
    }

    @Override
    public final void run() {
        int i = this.code;
        if (i == 0) {
            RTMColumnActivity.touchEnabled = true;
        } else if (i == 1) {
            RTMColumnActivity activity = RTMColumnActivity.getInstance();
            if (activity != null) {
                activity.requestNotificationPermissionsIfNeeded();
            }
        } else if (i == 2) {
            RTMApplication.logEvent(null, "AppWindowInsetsChanged");
        } else {
            DatabaseOperationController.application.startSyncThreadIfNeeded();
        }
    }
}
