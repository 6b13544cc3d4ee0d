/*
 * Applies one status change to a list of tasks through the application object. It then shows a
 * short toast, logs an "AppTaskChanged" event and calls updateRequiredCounts with the same
 * arguments in both branches. mode 0 hands the list to processTasks; any other value passes it to
 * shiftTaskDueDates with a step of 1. Because run shows a Toast, it has to execute on a thread
 * with a Looper.
 */
package app.compat;

import android.widget.Toast;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

public final class TaskStatusRunnable implements Runnable {

    public final RTMApplication app;
    public final ArrayList tasks;
    
    public final int mode; // 0 = complete the tasks, otherwise postpone them
    
    public TaskStatusRunnable(final RTMApplication application, final ArrayList list, int type) {
        mode = type;
        app = application;
        tasks = list;
    }
    
    @Override
    public final void run() {
        
        // The toast, event log and count refresh are repeated in both branches, so a change to
        // that tail must be made in both.
        switch (mode) {
            
            case 0: {
            
                ArrayList tasks2 = this.tasks;
                RTMApplication app2 = this.app;
                
                // COMPLETE TASK
                
                app2.processTasks(tasks2);
                
                Toast.makeText(app2, R.string.INTERFACE_STATUS_TASK_COMPLETED_ONE, Toast.LENGTH_SHORT).show();
                RTMApplication.logEvent(null, "AppTaskChanged");
                app2.updateRequiredCounts(0, 126);
                break;
            }
            
            default: {
                
                ArrayList tasks2 = this.tasks;
                RTMApplication app2 = this.app;
                
                // POSTPONE TASK
                
                app2.shiftTaskDueDates(tasks2, 1);
                
                Toast.makeText(app2, R.string.INTERFACE_STATUS_TASK_POSTPONED_ONE, Toast.LENGTH_SHORT).show();
                RTMApplication.logEvent(null, "AppTaskChanged");
                app2.updateRequiredCounts(0, 126);
                break;
            }
            
        } // switch
        
    } // run()
    
}
