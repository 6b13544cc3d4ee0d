/*
 * Registers circular geofences for saved places with the Google Play geofencing client and removes
 * them again, delivering transitions by broadcast to RTMGeofenceReceiver. Registration happens
 * only when the user is logged in and the alert type preference is "show", and the radius comes
 * from the nearby-radius preference. The shared instance caches the broadcast PendingIntent so
 * that adding and removing use the same one, and it serves as the default completion listener.
 * Removing also clears the geofence preference file and the proximity notification.
 */
package app.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.listeners.CompletionListener;
import app.model.Place;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMGeofenceReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class GeofenceManager implements OnCompleteListener
{
    /**
     * Process-wide instance; every static method here reads or writes its pendingIntent.
     */
    public static final GeofenceManager shared = new GeofenceManager();

    public final CompletionListener listeners;
    /**
     * Created on the first add or remove and reused afterward.
     */
    public PendingIntent pendingIntent;

    public GeofenceManager()
    {
        listeners = new CompletionListener( 9 );
        pendingIntent = null;
    }

    public static boolean registerGeofencesIfEnabled()
    {
        // Returns true whenever location alerts are enabled, even when the has_added_geofences
        // flag skips registering; false means nothing was attempted.
        if (RTMApplication.isLoggedIn && RTMApplication.instance.getPreference( "off", "set.locations.alerttype" ).equals( "show" )) {
            RTMApplication app = RTMApplication.instance;

            if (!((Boolean) app.getPreference( false, "set.locations.has_added_geofences" ))) {
                CompletionListener listener = GeofenceManager.shared.listeners;
                // Registers every known place, with the shared listeners object receiving
                // completion.
                addGeofencesWithListener( app.locationsById, listener );
            }

            return true;
        }

        return false;
    }

    public static void addGeofences(HashMap mapMarkers)
    {
        addGeofencesWithListener( mapMarkers, null );
    }

    public static void addGeofencesWithListener(Map mapMarkers, CompletionListener listener)
    {
        final RTMApplication app = RTMApplication.instance;
        final GeofenceManager instance = GeofenceManager.shared;
        boolean enabled = RTMApplication.isLoggedIn;

        if  (enabled) {
            enabled = RTMApplication.instance.getPreference( "off", "set.locations.alerttype" ).equals( "show" );

            if (enabled) {
                final ArrayList<Geofence> fenceList = new ArrayList();

                // Radius preference is in kilometres or miles; small mile values map to fixed radii
                String radius = (String) RTMApplication.instance.getPreference( "1", "set.locations.nearbyradius" );
                float radiusMeters = 1000.0F;

                try {
                    // With isNonUsLocale false the value is read as miles: 0.05 gives 76.200005 m,
                    // 0.2 gives 152.40001 m, and 2 gives 2 × 1.609344 × 1000 = 3218.688 m.
                    // Otherwise it is kilometres, so 2 gives 2000 m.
                    float value = Float.parseFloat( radius );

                    if (!RTMApplication.isNonUsLocale) {
                        if (value < 0.24F) {
                            radiusMeters = value < 0.04F ? 30.48F : value < 0.09F ? 76.200005F : 152.40001F;
                        }
                        else {
                            value *= 1.609344F;
                            radiusMeters = value * 1000.0F;
                        }
                    }
                    else {
                        radiusMeters = value * 1000.0F;
                    }
                }
                catch (Exception e) {
                    // keep the default radius
                }

                for (Place place : (Collection<Place>) mapMarkers.values()) {
                    // Null entries and places with a deletion date get no fence; each fence is
                    // keyed by the place id, never expires (-1), reports exit and dwell
                    // transitions (2 | 4 = 6), and counts as dwelling after 5000 ms inside.
                    if (place != null && place.dateDeleted == null) {
                        fenceList.add( new Geofence.Builder().setRequestId( place.id )
                                .setCircularRegion( place.latitude, place.longitude, radiusMeters )
                                .setExpirationDuration( -1L ).setTransitionTypes( 6 ).setLoiteringDelay( 5000 ).build() );
                    }
                }

                // With no eligible places the client is never contacted and no listener fires.
                if (fenceList.size() == 0) {
                    return;
                }
                else {
                    final GeofencingClient geofenceClient = LocationServices.getGeofencingClient( app );

                    try {
                        GeofencingRequest.Builder fenceBuilder = new GeofencingRequest.Builder();
                        // Fires after the loitering delay for fences the device is already inside.
                        fenceBuilder.setInitialTrigger( GeofencingRequest.INITIAL_TRIGGER_DWELL );
                        fenceBuilder.addGeofences( fenceList );
                        final GeofencingRequest request = fenceBuilder.build();

                        PendingIntent alarmIntent = instance.pendingIntent;

                        // Request code 0 and the same receiver intent are used in removeGeofences,
                        // so both resolve to the same PendingIntent; FLAG_MUTABLE lets the
                        // platform add the geofence event to the intent.
                        if (alarmIntent == null) {
                            final RTMApplication application = RTMApplication.instance;
                            alarmIntent = PendingIntent.getBroadcast( application, 0,
                                    new Intent( application, RTMGeofenceReceiver.class ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );
                            instance.pendingIntent = alarmIntent;
                        }

                        OnCompleteListener listener2 = listener;

                        // Without a caller listener the shared instance handles completion.
                        if (listener == null) {
                            listener2 = instance;
                        }

                        geofenceClient.addGeofences( request, alarmIntent ).addOnCompleteListener( listener2 );
                    }
                    catch (SecurityException exception) {
                        // thrown without location permission
                    }
                }
            }
        }
    }

    public static void removeGeofences()
    {
        final RTMApplication app = RTMApplication.instance;

        final GeofencingClient geofenceClient = LocationServices.getGeofencingClient( app );
        final GeofenceManager instance = GeofenceManager.shared;

        PendingIntent alarmIntent = instance.pendingIntent;

        if (alarmIntent == null) {
            final RTMApplication application = RTMApplication.instance;
            alarmIntent = PendingIntent.getBroadcast( application, 0,
                    new Intent( application, RTMGeofenceReceiver.class ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );
            instance.pendingIntent = alarmIntent;
        }

        // Removes every fence registered through this PendingIntent, then clears local state
        // straight away without waiting for the removal task.
        geofenceClient.removeGeofences( alarmIntent );
        clearPreferences();
    }

    public static void clearPreferences()
    {
        final RTMApplication app = RTMApplication.instance;
        // Wipes all keys in the GEOFENCE_PREFS file asynchronously via apply, then cancels the
        // proximity notification if the service is available.
        app.getSharedPreferences( "GEOFENCE_PREFS", Context.MODE_PRIVATE ).edit().clear().apply();
        NotificationManager manager = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );

        if (manager != null) {
            manager.cancel( R.id.rtm_proximity_notif );
        }
    }

    @Override
    public final void onComplete( Task task )
    {
        // The result is read but not used, so completions routed here take no action.
        task.isSuccessful();
    }
}
