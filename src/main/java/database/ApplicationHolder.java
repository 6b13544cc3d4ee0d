/*
 * Builds one shared AppDataSync when the class is initialised, constructed with 24 and given
 * RTMApplication.instance as its value.
 */
package database;

import com.zenderex.MobileRTM.RTMApplication;

import app.tasks.AppDataSync;

public abstract class ApplicationHolder {
    public static final AppDataSync HOLDER;

    static {
        AppDataSync appDataSync = new AppDataSync(24);
        HOLDER = appDataSync;
        appDataSync.value = RTMApplication.instance;
    }
}
