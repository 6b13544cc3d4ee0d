/*
 * Runs location-based proximity scans inside a started service, handing each start request to a
 * private handler thread that either schedules the next scan alarm or runs a scan. A scan restores
 * alert state from shared preferences and reconciles it with the app's current places and radius
 * setting. It then asks the enabled location providers for fixes and compares each fix against
 * every alert circle, sending an entering or leaving broadcast when the device crosses one. A
 * countdown timer ends listening. State is then written back, the next scan is scheduled and the
 * receiver is told which start request finished.
 */
package com.zenderex.MobileRTM.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMAlertReceiver;
import com.zenderex.locations.MonitoredLocation;

import app.alerts.ReminderAlerts;
import app.model.Place;
import app.qualedex.AppUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RTMLocationService extends Service {
	private Looper looper;
    protected RTMApplication app;
    protected MessageHandler handler;
    /**
     * Start id of the request driving the current scan; -1 means none, and saveState only persists
     * and reports completion while it is set.
     */
    protected int scanId = -1;
    protected int pendingFlags = -1;
    protected boolean alertsPending = false;
    /**
     * At most one timer is live: startTimer cancels the previous one before creating another.
     */
    CountDownTimer countDownTimer = null;
    /**
     * True between a successful requestUpdates and stopListening; it prevents duplicate update
     * requests and makes stopListening save state only once per scan.
     */
    private boolean listening = false;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * End time of the last saved scan, restored from preferences; last-known fixes older than this
     * are not replayed to the listener.
     */
    private long lastScanTime = -1;
    /**
     * Active alerts keyed by their broadcast PendingIntent; when removeAlert empties this map,
     * listening stops.
     */
    private HashMap<PendingIntent, ProximityAlert> alertsByIntent = new HashMap<PendingIntent, ProximityAlert>();
    /**
     * Alerts whose circle the device is currently inside. ProximityAlert keeps Object identity
     * equality, so this set must hold the very instances stored in alertsByIntent.
     */
    private HashSet<ProximityAlert> enteredAlerts = new HashSet<ProximityAlert>();
    /**
     * Snapshot of each place as it was when its alert was made, used to tell whether the place
     * changed since.
     */
    private HashMap<Place, MonitoredLocation> monitored = new HashMap<Place, MonitoredLocation>();
    private HashMap<Place, PendingIntent> intentsByLocation = new HashMap<Place, PendingIntent>();
    private HashMap<String, Location> lastLocations = new HashMap<String, Location>();
    private int scanMode = 1;

    /**
     * Builds the broadcast fired when the device enters or leaves a place's circle.
     */
    private PendingIntent createAlertIntent(Place point) {
        Intent intent = new Intent(this.app, RTMAlertReceiver.class);
        intent.setAction("com.zenderex.MobileRTM.LOCATION_ALERT");
        // The place id in the data URI makes intents for different places differ, so each place
        // gets its own PendingIntent even though all use request code 0.
        intent.setDataAndType(Uri.fromParts("content", point.id, null), "com.zenderex.alert/location");
        putLocationExtras(point, intent);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same place, so an alert
        // still holding that older intent fails to send and is dropped as stale in
        // onLocationChanged.
        return PendingIntent.getBroadcast(this.app, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    
    /**
     * Keeps only enabled providers, dropping gps unless useGps is set and network unless network
     * location is enabled in the app; the result can be empty.
     */
    private ArrayList<String> getProviders(boolean useGps) {
        boolean useNetworkProvider = RTMApplication.isNetworkLocationEnabled();
        List<String> providers = this.locationManager.getProviders(true);
        ArrayList<String> usedProviders = new ArrayList<>(providers.size());
        for (String provider : providers) {
            if (!provider.equals("gps") || useGps) {
                if (!provider.equals("network") || useNetworkProvider) {
                    usedProviders.add(provider);
                }
            }
        }
        return usedProviders;
    }
    
    /**
     * Dropping the last alert stops listening, which also saves state if a scan was listening.
     */
    private void removeAlert(PendingIntent intent) {
        this.alertsByIntent.remove(intent);
        if (this.alertsByIntent.size() == 0) {
            stopListening();
        }
    }

    /**
     * One circle to watch: its center, its radius in meters and the PendingIntent sent on crossing
     * it.
     */
    private final class ProximityAlert {
        final String uid;
        final double lat;
        final double lon;
        final float radius;
        final PendingIntent intent;
        final Location location;

        public ProximityAlert(String locationUid, double lat, double lon, float radius, PendingIntent intent) {
            this.uid = locationUid;
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
            this.intent = intent;

            // The center is built once so each fix only needs a distanceTo call against it.
            this.location = new Location("");
            this.location.setLatitude(lat);
            this.location.setLongitude(lon);
        }

        /**
         * A missing uid gives "" and a missing number NaN. The caller must put the "intent" entry into the map
         * first.
         */
        public ProximityAlert(HashMap<String, Object> data) {
            this.uid = AppUtils.getStringOrDefault(data, "uid", "");
            this.lat = AppUtils.getDouble("lat", data);
            this.lon = AppUtils.getDouble("lon", data);
            this.radius = (float) AppUtils.getDouble("radius", data);
            this.intent = (PendingIntent) data.get("intent");
            this.location = new Location("");
            this.location.setLatitude(this.lat);
            this.location.setLongitude(this.lon);
        }

        /**
         * The intent is left out; on restore it is looked up again by uid and put under "intent"
         * before the map constructor runs.
         */
        final HashMap<String, Object> toMap() {
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("uid", this.uid);
            returnData.put("lat", Double.valueOf(this.lat));
            returnData.put("lon", Double.valueOf(this.lon));
            returnData.put("radius", Float.valueOf(this.radius));
            return returnData;
        }

        @Override
        public final String toString() {
            // The identity hash tells apart alerts that share a uid, such as an old and a new
            // alert for a changed place.
            return "ProximityAlert{" + Integer.toHexString(System.identityHashCode(this)) + " uid " + this.uid + this.intent + "}";
        }
    }

    /**
     * Copies name, id and coordinates onto the alert intent so they arrive with every broadcast
     * for that place.
     */
    private static void putLocationExtras(Place point, Intent intent) {
        intent.putExtra("name", point.name);
        intent.putExtra("id", point.id);
        intent.putExtra("lat", point.latitude);
        intent.putExtra("lon", point.longitude);
    }

    /**
     * Shared across instances; while the lookup fails it stays null and the lookup is retried on
     * the next request.
     */
    private static Method singleUpdateMethod;

    /**
     * Starts one round of fixes from every given provider unless already listening, then starts
     * the timer that ends the round.
     */
    private void requestUpdates(ArrayList<String> providers, boolean useGps) {
        boolean flag = true;
        if (!this.listening) {
            // flag stays true only when the sole provider is passive, e.g. ["passive"] gives true
            // and ["network","passive"] gives false; it selects the shorter timeout.
            if (providers.size() != 1 || !"passive".equals(providers.get(0))) {
                flag = false;
            }
            boolean success = false;
            for (String provider : providers) {
                Location last = this.locationManager.getLastKnownLocation(provider);
                // A cached fix newer than the last scan is fed to the listener at once, so a
                // transition can be sent before any fresh fix arrives.
                if (last != null && last.getTime() >= this.lastScanTime) {
                    this.locationListener.onLocationChanged(last);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // requestSingleUpdate is looked up by reflection so older platforms still load this class
                        if (singleUpdateMethod == null) {
                            try {
								singleUpdateMethod = LocationManager.class.getMethod("requestSingleUpdate", String.class, LocationListener.class, Looper.class);
							} catch (NoSuchMethodException e) {
								singleUpdateMethod = null;
							}
                        }
                        if (singleUpdateMethod != null) {
                        	try {
                        		// The single fix is delivered on the service's handler-thread
                        		// looper; any invoke failure is ignored and the provider still
                        		// counts as requested.
                        		singleUpdateMethod.invoke(this.locationManager, provider, this.locationListener, this.looper);
                        	} catch (Exception e) {
							}
                        }
                    }
                } else {
                    // Older platforms get continuous updates, every 500 ms or 1 m, until
                    // removeUpdates in stopListening.
                    this.locationManager.requestLocationUpdates(provider, 500, 1, this.locationListener);
                }
                // Set once any provider is processed; with an empty list no timer starts and
                // listening stays false.
                success = true;
            }
            if (success) {
                startTimer(flag, useGps);
                this.listening = true;
            }
        }
    }
    
    private void scheduleScan() {
        // Interval in minutes, default "2", which puts the alarm 120000 ms from now.
        int scanIntervalMinutes = Integer.parseInt((String) this.app.getSetting((Object) "2", "set.locations.scan_interval"));
        Intent intent = new Intent(this.app, RTMAlertReceiver.class);
        intent.setAction("com.zenderex.MobileRTM.SCAN_PROXIMITY");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call.
        ReminderAlerts.setAlarm((AlarmManager) this.app.getSystemService("alarm"), AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (scanIntervalMinutes * 60 * 1000), PendingIntent.getBroadcast(this.app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
    
    /**
     * Reads the nearby radius setting (default "1") and converts it to meters; if parsing fails,
     * 1000 m is returned.
     */
    private float getRadiusMeters() {
        float meters = 1000;
        String radius = (String) this.app.getSetting((Object) "1", "set.locations.nearbyradius");
        try {
            meters = Float.parseFloat(radius);
            if (!RTMApplication.isNonUsLocale) {
                // Here the setting is taken as miles, with small values snapped to fixed steps:
                // 0.03 gives 30.48, 0.05 gives 76.2, 0.1 gives 152.4, and 1 gives 1000 * 1.609344
                // = 1609.344 m. The other branch takes kilometers, so 1 gives 1000 m.
                meters = meters < 0.24f ? meters < 0.04f ? 30.48f : meters < 0.09f ? 76.200005f : 152.40001f : 1000 * (1.609344f * meters);
            } else {
                meters *= 1000;
            }
        } catch (Exception e) {
        }
        return meters;
    }

    /**
     * Schedules the next scan when alerts are switched on, then, if a scan is in progress,
     * persists all alert state and reports that scan as finished.
     */
    private void saveState() {
        boolean z2;
        if (!RTMApplication.isLoggedIn || !this.app.getSetting((Object) "off", "set.locations.alerttype").equals("show")) {
        	z2 = false;
        } else {
        	z2 = true;
        }
        if (z2) {
            scheduleScan();
        }
        // Without a scan id there is nothing to report, so state is only written at the end of a
        // scan.
        if (this.scanId != -1) {
            this.lastScanTime = System.currentTimeMillis();
            ArrayList<HashMap<String, Object>> active = new ArrayList<HashMap<String, Object>>(this.alertsByIntent.size());
            for (ProximityAlert alert : this.alertsByIntent.values()) {
                if (alert != null) {
                    active.add(alert.toMap());
                }
            }
            ArrayList<HashMap<String, Object>> entered = new ArrayList<HashMap<String, Object>>(this.enteredAlerts.size());
            for (ProximityAlert alert : this.enteredAlerts) {
                if (alert != null) {
                    entered.add(alert.toMap());
                }
            }
            HashMap<String, Object> monitored = new HashMap<String, Object>(this.monitored.size());
            for (Place point : this.monitored.keySet()) {
                if (point != null) {
                    // Keyed by place id, matching the lookup by uid in startMonitoring.
                    monitored.put(point.id, this.monitored.get(point).toMap());
                }
            }
            SharedPreferences.Editor editor = this.app.getSharedPreferences("PROXIMITIES", Context.MODE_PRIVATE).edit();
            editor.putLong("lastScanEnded", this.lastScanTime);
            editor.putString("proxAlerts", AppUtils.listToJson((ArrayList) active));
            editor.putString("proxEntered", AppUtils.listToJson((ArrayList) entered));
            editor.putString("locMonitored", AppUtils.objectToJson(monitored));
            // commit writes synchronously, so the state is stored before the receiver hears the
            // scan is over.
            editor.commit();
            RTMAlertReceiver.scanCompleted(this, this.scanId);
            this.alertsPending = false;
            this.scanId = -1;
        }
    }
    
    /**
     * Ends the current round of updates; a no-op when not listening.
     */
    private void stopListening() {
        if (!this.listening) {
            return;
        }
        try {
            if (this.locationListener != null) {
                this.locationManager.removeUpdates(this.locationListener);
            }
		} catch (Exception e) {
		}
        this.listening = false;
        // Every stop of a listening round also saves state and reports the scan.
        saveState();
    }
    
    protected void onBootCompleted() {
        scheduleScan();
    }
    
    /**
     * Checks each fix against all alerts and sends entering or leaving broadcasts on changes.
     */
    private final class ProximityListener implements LocationListener {
        boolean gpsAvailable = false;

        private ProximityListener() {
        }

        /**
         * The byte argument is unused; it only delegates to the private constructor.
         */
        ProximityListener(byte b) {
            this();
        }

        @Override
        public final void onLocationChanged(Location location) {
            boolean timerReset;
            if (location.getProvider().equals("gps")) {
                this.gpsAvailable = true;
            }
            // Network fixes are ignored while GPS fixes are arriving
            if (!this.gpsAvailable || !location.getProvider().equals("network")) {
                ArrayList<PendingIntent> stale = null;
                System.currentTimeMillis();
                boolean timerReset2 = false;
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                float accuracy = location.getAccuracy();
                Iterator<ProximityAlert> i = RTMLocationService.this.alertsByIntent.values().iterator();
                while (i.hasNext()) {
                    ProximityAlert def = i.next();
                    PendingIntent defIntent = def.intent;
                    boolean fired = RTMLocationService.this.enteredAlerts.contains(def);
                    Location defLoc = new Location("");
                    defLoc.setLatitude(lat);
                    defLoc.setLongitude(lon);
                    // The threshold is the larger of the alert radius and the fix accuracy, so a
                    // 152.4 m alert with a 200 m accuracy fix counts as inside up to 200 m away.
                    boolean inRadius = ((double) defLoc.distanceTo(def.location)) <= ((double) Math.max(def.radius, accuracy));
                    // Only transitions send: outside to inside adds the alert to enteredAlerts,
                    // inside to outside removes it, and no change sends nothing.
                    if (!fired && inRadius) {
                        timerReset = true;
                        // The alert is marked entered before sending; if the send fails it is
                        // removed with the stale intents below.
                        RTMLocationService.this.enteredAlerts.add(def);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtra("entering", true);
                        try {
                            synchronized (this) {
                                defIntent.send(RTMLocationService.this.app, 0, broadcastIntent);
                            }
                            timerReset2 = timerReset;
                        } catch (PendingIntent.CanceledException e) {
                            // A canceled intent can no longer fire, so its alert is collected here
                            // and removed after the loop.
                            AppUtils.logException("RTMLocationService", "Canceled proximity alert: " + def, e);
                            if (stale == null) {
                                stale = new ArrayList<PendingIntent>();
                            }
                            stale.add(defIntent);
                        }
                    } else if (fired && !inRadius) {
                    	timerReset = true;
                        RTMLocationService.this.enteredAlerts.remove(def);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtra("entering", false);
                        try {
                            synchronized (this) {
                                defIntent.send(RTMLocationService.this.app, 0, broadcastIntent);
                            }
                            timerReset2 = timerReset;
                        } catch (PendingIntent.CanceledException e) {
                            AppUtils.logException("RTMLocationService", "Canceled proximity alert: " + def, e);
                            if (stale == null) {
                                stale = new ArrayList<PendingIntent>();
                            }
                            stale.add(defIntent);
                        }
                    }
                }
                // Removal waits until iteration over the alert values ends, which avoids modifying
                // the map while iterating it.
                if (stale != null) {
                    for (PendingIntent next : stale) {
                        ProximityAlert removed = RTMLocationService.this.alertsByIntent.remove(next);
                        RTMLocationService.this.enteredAlerts.remove(removed);
                    }
                }
                // Only a successfully sent transition restarts the timer, which gives 2000 ms more
                // listening from this fix.
                if (timerReset2) {
                    RTMLocationService.this.startTimer(true, false);
                }
                RTMApplication.logEvent(null, "AppDeviceLocationChanged");
            }
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            // Any gps status other than 2 clears gpsAvailable, so network fixes are accepted
            // again.
            if (provider.equals("gps") && status != 2) {
                this.gpsAvailable = false;
            }
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onProviderDisabled(String provider) {
            if (provider.equals("gps")) {
                this.gpsAvailable = false;
            }
        }
    }
    
    /**
     * Replaces any running timer with one that stops listening after the computed timeout: 2000 ms
     * for the passive-only case, otherwise 4000 ms, doubled with GPS, e.g. network plus gps gives
     * 8000 ms.
     */
    public final void startTimer(boolean useNetworkProvider, boolean useGps) {
        long timeout;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (useNetworkProvider) {
            timeout = 2000;
        } else {
            timeout = 4000;
        }
        if (useGps) {
            timeout *= 2;
        }
        // The tick interval equals the timeout, so onTick does no work and only onFinish matters.
        this.countDownTimer = new CountDownTimer(timeout, timeout) {
            @Override
            public final void onFinish() {
                RTMLocationService.this.stopListening();
                RTMLocationService.this.countDownTimer = null;
            }

            @Override
            public final void onTick(long millisUntilFinished) {
            }
        };
        this.countDownTimer.start();
    }
    
    /**
     * Runs one scan on the handler thread: restore saved state, rebuild alerts for current places,
     * then listen or finish at once.
     */
    protected final void startMonitoring() {
        float nearbyRadius = getRadiusMeters();
        boolean isActivated = (RTMApplication.isLoggedIn && this.app.getSetting((Object) "off", "set.locations.alerttype").equals("show")) ? true : false;
        // Set once the scan has to be finished (listening stopped or state saved) when leaving
        boolean finishScan = false;
        try {
            RTMApplication app = RTMApplication.getInstance();
            try {
                // Waits on readyLatch while the app is still starting, otherwise loads from the
                // database if it has not started; failures are logged and the scan goes on.
                if (app.isStarted() || !app.isStarting()) {
                    if (!app.isStarted()) {
                        app.loadFromDatabase(16);
                    }
                } else {
                    app.readyLatch.await();
                }
            } catch (Exception e) {
                AppUtils.logException("RTMLocationService", "loadState threw", e);
            }
            SharedPreferences stateStore = this.app.getSharedPreferences("PROXIMITIES", Context.MODE_PRIVATE);
            // Missing entries default to empty JSON, so a first run restores nothing.
            String alertStateStr = stateStore.getString("proxAlerts", "[]");
            String enteredStateStr = stateStore.getString("proxEntered", "[]");
            String monitoredStateStr = stateStore.getString("locMonitored", "{}");
            ArrayList<HashMap<String, Object>> alertState = (ArrayList) AppUtils.listFromJson(alertStateStr);
            ArrayList<HashMap<String, Object>> enteredState = (ArrayList) AppUtils.listFromJson(enteredStateStr);
            HashMap<String, Object> monitoredState = AppUtils.mapFromJson(monitoredStateStr);
            ConcurrentHashMap<String, Place> proximities = this.app.getLocations();
            // Only places still known to the app are restored, each with a freshly created alert
            // intent.
            for (String uid : monitoredState.keySet()) {
                Place prox = proximities.get(uid);
                if (prox != null) {
                    MonitoredLocation loc = new MonitoredLocation(monitoredState.get(uid));
                    this.monitored.put(prox, loc);
                    this.intentsByLocation.put(prox, createAlertIntent(prox));
                }
            }
            // Alerts are restored before entered state so enteredAlerts can reuse the same
            // instances from alertsByIntent.
            for (HashMap<String, Object> aData : alertState) {
                PendingIntent intent = this.intentsByLocation.get(proximities.get(AppUtils.getString("uid", aData)));
                if (intent != null) {
                    aData.put("intent", intent);
                    this.alertsByIntent.put(intent, new ProximityAlert(aData));
                }
            }
            for (HashMap<String, Object> eData : enteredState) {
                PendingIntent intent2 = this.intentsByLocation.get(proximities.get(AppUtils.getString("uid", eData)));
                if (intent2 != null) {
                    this.enteredAlerts.add(this.alertsByIntent.get(intent2));
                }
            }
            this.lastScanTime = stateStore.getLong("lastScanEnded", -1);
            // The manager and listener are created once and kept across scans.
            if (this.locationManager == null || this.locationListener == null) {
                this.locationManager = (LocationManager) getSystemService("location");
                this.locationListener = new ProximityListener((byte) 0);
            }
            boolean radiusChanged;
            Iterator<PendingIntent> it = this.alertsByIntent.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    radiusChanged = false;
                    break;
                }
                ProximityAlert alert = this.alertsByIntent.get(it.next());
                // Radii are compared exactly: alerts stored at 1000 m no longer match after the
                // setting becomes 1609.344 m.
                if (alert != null && alert.radius != nearbyRadius) {
                    radiusChanged = true;
                    break;
                }
            }
            // Alerts were stored with another radius: start over
            if (radiusChanged) {
                this.alertsByIntent.clear();
                stopListening();
                this.monitored.clear();
                this.intentsByLocation.clear();
            }
            ConcurrentHashMap<String, Place> locations = this.app.getLocations();
            // Throwing here reaches the catch, which finishes the scan with no listening.
            if (locations == null) {
                finishScan = true;
                throw new RuntimeException("No locations");
            }
            boolean useProviderGps = ((Boolean) this.app.getSetting(Boolean.valueOf(false), "set.locations.use_gps")).booleanValue();
            ArrayList<String> useProviders = getProviders(useProviderGps);
            if (useProviders.size() == 0) {
                finishScan = true;
                throw new RuntimeException("No providers");
            }
            boolean shouldListen = false;
            for (String key : locations.keySet()) {
                Place point = locations.get(key);
                if (point != null) {
                    boolean handled = false;
                    // A deleted place loses its snapshot, its intent and its alert.
                    if (point.dateDeleted != null) {
                        this.monitored.remove(point);
                        PendingIntent intent3 = this.intentsByLocation.get(point);
                        if (intent3 != null) {
                            removeAlert(intent3);
                            this.intentsByLocation.remove(point);
                        }
                        handled = true;
                    }
                    // An unchanged place keeps its existing alert, compared by
                    // MonitoredLocation.equals against the stored snapshot.
                    if (!handled && this.monitored.containsKey(point) && new MonitoredLocation(point).equals(this.monitored.get(point))) {
                        shouldListen = true;
                        handled = true;
                    }
                    // A new or changed place gets a fresh alert; for a changed place the earlier
                    // alert stays under its old, now canceled, intent until a send fails and drops
                    // it.
                    if (isActivated && !handled) {
                        PendingIntent intent4 = createAlertIntent(point);
                        this.monitored.put(point, new MonitoredLocation(point));
                        this.intentsByLocation.put(point, intent4);
                        this.alertsByIntent.put(intent4, new ProximityAlert(point.id, point.latitude, point.longitude, nearbyRadius, intent4));
                        shouldListen = true;
                    }
                }
            }
            // Returning leaves finishScan false, so the finally block does nothing and the timer
            // ends the scan later.
            if (isActivated && shouldListen) {
                requestUpdates(useProviders, useProviderGps);
                return;
            }
            finishScan = true;
        } catch (Exception e2) {
            // Failures still finish the scan, so state is saved and the next scan is scheduled
            finishScan = true;
        } finally {
            // Stopping a listening round saves state itself; otherwise state is saved directly, so
            // either way the scan is reported finished.
            if (finishScan) {
                if (this.listening) {
                    stopListening();
                } else {
                    saveState();
                }
            }
        }
    }
    
    /**
     * Runs each start request on the service's handler thread, one at a time.
     */
    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Bundle extras = (Bundle) msg.obj;
            String action = extras != null ? extras.getString("action") : null;
            if (action != null) {
                // Stored before dispatch so saveState can report completion of this request.
                RTMLocationService.this.scanId = msg.arg1;
                if (action.equals("com.zenderex.MobileRTM.SCAN_PROXIMITY")) {
                    RTMLocationService.this.startMonitoring();
                } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                    RTMLocationService.this.onBootCompleted();
                }
            }
        }
    }
    
    @Override
    public void onCreate() {
        this.app = RTMApplication.getInstance();
        // Scans run on this thread rather than the main thread, so waiting on the app's readyLatch
        // blocks only this thread.
        HandlerThread thread = new HandlerThread("LocationService", 1);
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new MessageHandler(this.looper);
    }
    
    @Override
    public void onDestroy() {
        try {
            stopListening();
        } finally {
            // Quitting in finally ends the thread even if stopping and saving throw.
            this.looper.quit();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        // Forwards the start id and intent extras to the handler thread, where the "action" extra
        // picks the work.
        Message message = this.handler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent != null ? intent.getExtras() : null;
        this.handler.sendMessage(message);
    }
}
