/*
 * Task list column driven by the device's location. When the card settles, it asks for location
 * permission at most once, or starts location updates if permission is already held. The grant or
 * deny answer comes back as a notification, through the observers added in setStateHolder.
 * requestLocation starts updates through the application and then does one of three things:
 * reloads tasks when a fix exists, shows a "determining" message and starts a timeout when
 * providers exist, or reports the location unavailable and stops updates when there are none. The
 * update listener is removed on finish, on denial and when the view is destroyed. updateCounts
 * records the task count under "locations" in the application's count map.
 */
package app.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.qualedex.SharedExecutors;
import app.datasource.SidebarItem;
import app.qualedex.AppUtils;
import app.qualedex.ItemMap;
import app.qualedex.LocationUpdateListener;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public final class LocationController extends TaskListColumn {
    /**
     * Set by requestLocation. cancelLocationTimeout cancels it and sets it to null, so a timer is
     * cancelled only once.
     */
    public CountDownTimer locationTimeout = null;
    public Location lastLocation = null;
    /**
     * True while a permission request is outstanding. The grant or deny notification clears it,
     * and onCardSettled does nothing while it is set.
     */
    public boolean permissionRequested = false;
    /**
     * Set together with permissionRequested and never cleared here, so this controller shows the
     * permission prompt at most once.
     */
    public boolean permissionDenied = false;
    public boolean waitingForLocation = false;
    /**
     * Created on the first requestLocation call and reused after that.
     */
    public LocationUpdateListener locationListener = null;

    public LocationController(Context context) {
        super(context);
    }

    /**
     * Without these observers, onNotification never hears the permission result and a grant never
     * starts location updates.
     */
    @Override
    public final void setStateHolder(SharedExecutors notificationCenter) {
        notificationCenter.addObserver(this, "AppHasLocationPermissionsGranted");
        notificationCenter.addObserver(this, "AppHasLocationPermissionsDenied");
    }

    /**
     * true also tells the user the location is unavailable. requestLocation passes false to clear
     * an earlier timer quietly.
     */
    public final void cancelLocationTimeout(boolean z) {
        CountDownTimer countDownTimer = this.locationTimeout;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.locationTimeout = null;
        }
        if (z) {
            UndoToastView.showText(this.app.getString(R.string.NEARBY_LOCATION_UNAVAILABLE));
        }
    }

    @Override
    public final void onFinish() {
        LocationUpdateListener locationUpdateListener = this.locationListener;
        if (locationUpdateListener != null) {
            RTMApplication rTMApplication = this.app;
            // Any failure while removing the listener is swallowed, so finishing does not throw.
            try {
                rTMApplication.locationManager.removeUpdates(locationUpdateListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onNotification(Bundle bundle, String str) {
        // Granted: clear the pending flag and start locating.
        if (str.equals("AppHasLocationPermissionsGranted")) {
            this.permissionRequested = false;
            requestLocation();
        } else if (str.equals("AppHasLocationPermissionsDenied")) {
            this.permissionRequested = false;
            cancelLocationTimeout(true);
            LocationUpdateListener locationUpdateListener = this.locationListener;
            if (locationUpdateListener != null) {
                RTMApplication rTMApplication = this.app;
                try {
                    rTMApplication.locationManager.removeUpdates(locationUpdateListener);
                } catch (Exception e) {
                }
            }
        } else {
            super.onNotification(bundle, str);
        }
    }

    /**
     * Runs each time the card settles. permissionDenied keeps the prompt from being shown a second
     * time.
     */
    @Override
    public final void onCardSettled() {
        super.onCardSettled();
        if (!this.permissionRequested) {
            if (this.app.hasLocationPermission()) {
                requestLocation();
            } else if (!this.permissionDenied) {
                this.permissionRequested = true;
                this.permissionDenied = true;
                RTMApplication.requestLocationPermissions(3, null);
            }
        }
    }

    @Override
    public final void onViewDestroyed() {
        LocationUpdateListener locationUpdateListener = this.locationListener;
        if (locationUpdateListener != null) {
            RTMApplication rTMApplication = this.app;
            try {
                rTMApplication.locationManager.removeUpdates(locationUpdateListener);
            } catch (Exception e) {
            }
        }
    }

    public final void requestLocation() {
        // Any earlier timer is cancelled silently first, so repeated calls leave a single running
        // timer.
        cancelLocationTimeout(false);
        this.waitingForLocation = false;
        if (this.locationListener == null) {
            this.locationListener = new LocationUpdateListener(this, 2);
        }
        LocationUpdateListener locationUpdateListener = this.locationListener;
        RTMApplication rTMApplication = this.app;
        // Updates start before the last location is checked, so a fix can still arrive in the
        // no-fix case.
        rTMApplication.startLocationUpdates(locationUpdateListener);
        // No last fix: with no providers, report the location unavailable and stop updates;
        // otherwise start a timeout and show the "determining" message.
        if (rTMApplication.getLastLocation() == null) {
            // No fix yet and no provider to get one from
            if (rTMApplication.getLocationProviders() == null || rTMApplication.getLocationProviders().size() <= 0) {
                cancelLocationTimeout(true);
                LocationUpdateListener locationUpdateListener2 = this.locationListener;
                if (locationUpdateListener2 != null) {
                    RTMApplication rTMApplication2 = this.app;
                    try {
                        rTMApplication2.locationManager.removeUpdates(locationUpdateListener2);
                    } catch (Exception e) {
                    }
                }
            } else {
                this.locationTimeout = new LocationTimeout(this).start();
                UndoToastView.showText(rTMApplication.getString(R.string.NEARBY_DETERMINING_LOCATION));
            }
        } else {
            // A last fix already exists, so tasks reload at once while the timeout still runs.
            this.locationTimeout = new LocationTimeout(this).start();
            reloadTasks(true);
        }
    }

    /**
     * Example: for list id "x" with 5 tasks and a stored count of 3, the count becomes 5 and an
     * AppListViewReload event with countsOnly is logged. A stored count of 5 logs nothing.
     */
    @Override
    public final void updateCounts() {
        SidebarItem sidebarItem = this.listSource;
        if (sidebarItem != null) {
            String str = sidebarItem.id;
            int size = this.allTasks.size();
            RTMApplication rTMApplication = this.app;
            ItemMap itemMap = rTMApplication.countsMap;
            // Nothing is recorded without a count map or a list id.
            if (!(itemMap == null || str == null)) {
                ItemMap itemMap2 = (ItemMap) itemMap.get("locations");
                if (itemMap2 == null) {
                    itemMap2 = new ItemMap();
                    ItemMap itemMap3 = (ItemMap) rTMApplication.countsMap.put("locations", itemMap2);
                    if (itemMap3 != null) {
                        itemMap2 = itemMap3;
                    }
                }
                Integer num = (Integer) itemMap2.get(str);
                // A missing stored count counts as a change, so the first count is always stored
                // and logged.
                if (!(num != null && num.intValue() == size)) {
                    itemMap2.put(str, size);
                    RTMApplication.logEvent(AppUtils.makeBundle("value", 15, "countsOnly", Boolean.TRUE), "AppListViewReload");
                }
            }
        }
    }
}
