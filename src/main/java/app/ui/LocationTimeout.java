/*
 * A timer that fires once, after 30 seconds for an AddLocationController or 10 seconds for a
 * LocationController, and then ends its owner's pending location request. The constructor chosen
 * sets kind, which onFinish uses to cast owner back to its type.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.Toast;

import app.qualedex.LocationUpdateListener;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public final class LocationTimeout extends CountDownTimer
{
    public final int kind;
    public final Object owner;

    public LocationTimeout(final LocationController owner)
    {
        super(10000L, 10000L);
        this.kind = 1;
        this.owner = owner;
    }

    public LocationTimeout(final AddLocationController owner)
    {
        super(30000L, 30000L);
        this.kind = 0;
        this.owner = owner;
    }

    private void resetTimeout(final long n)
    {
    }

    private void restartTimeout(final long n)
    {
    }

    @Override
    public final void onFinish()
    {
        final int kind = this.kind;
        if (kind == 0) {
            final AddLocationController addLocationController = (AddLocationController)this.owner;
            // Tells the user that no nearby location was found (duration 0 is Toast.LENGTH_SHORT),
            // then stops the owner's locating.
            Toast.makeText(addLocationController.context, addLocationController.context.getString(R.string.NEARBY_LOCATION_UNAVAILABLE), 0).show();
            addLocationController.stopLocating();
        }
        else {
            final LocationController locationController = (LocationController)this.owner;
            // When the controller is no longer waiting, its timeout is cancelled first. In both
            // branches the listener is unregistered, and any exception from removeUpdates is
            // ignored so the timer callback does not throw.
            if (!locationController.waitingForLocation) {
                locationController.cancelLocationTimeout(true);
                final LocationUpdateListener listener = locationController.locationListener;
                if (listener != null) {
                    final RTMApplication application = locationController.app;
                    try {
                        application.locationManager.removeUpdates(listener);
                    }
                    catch (Exception ex) {}
                }
            }
            else {
                final LocationUpdateListener listener = locationController.locationListener;
                if (listener != null) {
                    final RTMApplication application = locationController.app;
                    try {
                        application.locationManager.removeUpdates(listener);
                    }
                    catch (Exception ex2) {}
                }
            }
        }
    }

    @Override
    public final void onTick(final long n)
    {
    }
}
