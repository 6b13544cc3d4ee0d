/*
 * Creates the single shared write controller and, when the class loads, gives it a single-thread
 * executor and a database helper built from the application instance.
 */
package database;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseHolder {
    public static final DatabaseOperationController writer = new DatabaseOperationController();

    static {
        RTMApplication rTMApplication = RTMApplication.instance;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        writer.executor = executorService;
        writer.dbHelper = new RtmDatabaseHelper(rTMApplication);
    }
}
