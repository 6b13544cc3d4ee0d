/*
 * Receives Android location callbacks and routes each one to the owner that mode selects. For a
 * LocationController, new fixes refresh the list source and reload tasks. For an
 * AddLocationController, a fix becomes a single current-location result and may start a
 * TokenCheckThread lookup. For an RTMAddLocationActivity, fixes and failures are forwarded. A
 * disabled provider stops locating at once; a status other than available does so only when the
 * application lists exactly one provider.
 */
package app.qualedex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.datasource.SidebarItem;
import app.sync.TokenCheckThread;
import app.ui.AddLocationController;
import app.ui.LocationController;

import com.zenderex.MobileRTM.Activities.RTMAddLocationActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One listener class for four owners chosen by mode: 0 is the application, 1 is an
 * AddLocationController, 3 is an RTMAddLocationActivity, and any other mode is a
 * LocationController. listener is cast to match, so mode and owner must agree.
 */
public final class LocationUpdateListener implements LocationListener {

    /**
     * This value selects both the owner type and the branch taken in every callback.
     */
    public final int mode;
    public final StateSaver listener;

    public LocationUpdateListener(StateSaver listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onLocationChanged(Location location) {

        int mode = this.mode;
        StateSaver listener = this.listener;

        switch (mode) {

        default:

            LocationController uweakRef0 = (LocationController) listener;
            Location lastLocation = uweakRef0.lastLocation;
            if(lastLocation != null || location != null) {
                uweakRef0.waitingForLocation = true;
            }
            // Reloads when there is no earlier fix, no new fix, or the move is 20 m or more. A 15
            // m shift keeps the old fix and skips the reload, but the change event below is still
            // logged.
            if(lastLocation == null || location == null || !(lastLocation.distanceTo(location) < 20.0F)) {
                uweakRef0.lastLocation = location;
                SidebarItem sidebarItem = uweakRef0.listSource;
                if(sidebarItem != null) {
                    sidebarItem.refresh();
                }
                uweakRef0.reloadTasks(true);
            }
            RTMApplication.logEvent(null, "AppDeviceLocationChanged");
            return;

        case 3:

            ((RTMAddLocationActivity) listener).onLocationFound(location);
            return;

        case 0: {

        } break;

        case 1:

            AddLocationController uweakRef1 = (AddLocationController) listener;
            // Locating stops on the first fix. An exact repeat of the stored latitude and
            // longitude is then ignored, so the results are not rebuilt.
            uweakRef1.stopLocating();
            Location lo =  uweakRef1.lastLocation;
            if(lo != null && lo.getLatitude() == location.getLatitude() && uweakRef1.lastLocation.getLongitude() == location.getLongitude()) {

                return;
            }

            // The results become one entry: the localized current-location label, the coordinates
            // as text, and a map with lat, lon and a null address. For example, latitude 51.5
            // prints as 51.50000000.
            uweakRef1.lastLocation = location;
            uweakRef1.names = new ArrayList<>(1);
            uweakRef1.names.add(uweakRef1.context.getString(R.string.LOCATIONS_CURRENT_LOCATION));
            uweakRef1.addresses = new ArrayList<>(1);
            uweakRef1.addresses.add(String.format("%3.8f, %3.8f", location.getLatitude(), location.getLongitude()));
            uweakRef1.locations = new ArrayList<>();
            uweakRef1.locations.add(AppUtils.mapOf("lat", location.getLatitude(), "lon", location.getLongitude(), "address", null));

            uweakRef1.showResults();

            double latitude0 = location.getLatitude();
            double longitude0 = location.getLongitude();
            // When the shared limiter flag is set, no lookup starts. Otherwise the coordinates are
            // written into TokenCheckThread.authToken with Locale.US, which keeps a dot decimal
            // separator, before the thread starts.
            if(((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get()) {

                return;
            }

            TokenCheckThread.authToken = String.format(Locale.US, "https://www.tasks.example/geo?r=%3.8f,%3.8f", latitude0, longitude0);

            new TokenCheckThread().start();
        }
    }

    @Override
    public final void onProviderDisabled(String providerName) {

        int mode = this.mode;
        StateSaver node = this.listener;

        switch (mode) {

        default:

            LocationController uweakRef0 = (LocationController) node;
            // Cancels the pending timeout and removes the controller's own listener; removal
            // errors are ignored.
            uweakRef0.cancelLocationTimeout(true);
            LocationUpdateListener bLocationButtonListener = uweakRef0.locationListener;
            if(bLocationButtonListener != null) {
                RTMApplication rtmApplication = uweakRef0.app;
                
                try {
                    rtmApplication.locationManager.removeUpdates(bLocationButtonListener);
                } catch(Exception exception) {}
            }

            break;

        case 3:

            ((RTMAddLocationActivity) node).onLocationUnavailable();
            break;

        case 0: {

        } break;

        // The add-location screen shows a short "unavailable" toast and stops locating.
        case 1:

            AddLocationController uweakRef1 = (AddLocationController) node;
            Context context = uweakRef1.context;
            Toast.makeText(context, context.getString(R.string.NEARBY_LOCATION_UNAVAILABLE), Toast.LENGTH_SHORT).show();
            uweakRef1.stopLocating();
        }
    }

    @Override
    public final void onProviderEnabled(String providerName) {
    }

    @Override
    public final void onStatusChanged(String providerName, int flag, Bundle extras) {

        int mode = this.mode;
        StateSaver node = this.listener;

        switch (mode) {

        default: {

            // Status 2 is LocationProvider.AVAILABLE. Any other status counts as a failure, but
            // only when the application lists exactly one provider.
            if(flag != 2) {
                LocationController uweakRef0 = (LocationController) node;
                if(uweakRef0.app.getLocationProviders() != null && uweakRef0.app.getLocationProviders().size() == 1) {
                    uweakRef0.cancelLocationTimeout(true);
                    LocationUpdateListener bLocationButtonListener = uweakRef0.locationListener;
                    if(bLocationButtonListener != null) {
                        RTMApplication instance = uweakRef0.app;

                        try {
                            instance.locationManager.removeUpdates(bLocationButtonListener);
                        } catch(Exception exception) {}
                    }
                }
            }
        } break;

        // The activity is told that location is unavailable under the same single-provider rule.
        case 3: {

            if(flag != 2) {
                RTMAddLocationActivity activity = (RTMAddLocationActivity) node;
                if(activity.app.getLocationProviders() != null && activity.app.getLocationProviders().size() == 1) {
                    activity.onLocationUnavailable();
                }
            }

        } break;

        case 0: {

            if(flag != 2) {
                RTMApplication application = (RTMApplication) node;
                if(application.getLocationProviders() != null) {
                    application.getLocationProviders().size();
                }
            }

        } break;

        // The same single-provider rule applies here: show the toast and stop locating.
        case 1:

            if(flag != 2) {
                AddLocationController uweakRef1 = (AddLocationController) node;
                if(uweakRef1.application.getLocationProviders() != null && uweakRef1.application.getLocationProviders().size() == 1) {
                    Context context1 = uweakRef1.context;
                    Toast.makeText(context1, context1.getString(R.string.NEARBY_LOCATION_UNAVAILABLE), Toast.LENGTH_SHORT).show();
                    uweakRef1.stopLocating();
                }
            }
        }
    }

    private final void onProviderLabel(String providerName) {

        ;
    }

    private final void onProviderStatusText(String message) {

        ;
    }

    private final void onProviderNameChanged(String message) {

        ;
    }

    private final void onProviderMessage(String message) {

        ;
    }

    private final void onUnusedLocation(Location location) {

        ;
    }
}
