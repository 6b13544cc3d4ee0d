package com.zenderex.MobileRTM.Activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Adapters.Lists.PairListAdapter;
import com.zenderex.MobileRTM.AppEventBus;
import com.zenderex.MobileRTM.ArgsBuilder;
import com.zenderex.MobileRTM.Controllers.InputViews;
import com.zenderex.MobileRTM.Controllers.LocationController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Geo.GeoRequest;
import com.zenderex.MobileRTM.Geo.LocationUpdateListener;
import com.zenderex.MobileRTM.JsonUtils;
import com.zenderex.MobileRTM.LayoutDimens;
import numbers.NumberParser;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Bars.TopBar;
import com.zenderex.MobileRTM.Views.Lists.ListItemHost;
import com.zenderex.MobileRTM.Views.Lists.LocationListView;
import com.zenderex.MobileRTM.Views.Status.StatusView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class RTMAddLocationActivity extends RTMActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, ListItemHost.ListItemListener, TopBar.TopBarListener {
    PairListAdapter adapter;
    ListItemHost listView;
    StatusView statusView;
    InputViews.SearchEditText searchField;
    TopBar topBar;
    private boolean editMode = false;

    // 23 = DPAD_CENTER, 66 = ENTER
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != 23) {
                // ENTER searches only on key up (action 1) and consumes the event; DPAD_CENTER
                // searches on any action and lets the event continue.
                if (keyCode == 66 && event.getAction() == 1) {
                    v.cancelLongPress();
                    RTMAddLocationActivity.this.performSearch();
                    return true;
                }
            } else {
                RTMAddLocationActivity.this.performSearch();
            }
            return false;
        }
    };

    protected CountDownTimer locationTimer = null;

    protected boolean locating = false;

    private LocationUpdateListener locationListener = null;

    protected Location currentLocation = null;
    protected String searchText = null;

    /**
     * names and addresses are parallel lists shown as rows; locations holds the coordinates for
     * each row.
     */
    protected ArrayList<String> names = null;
    protected ArrayList<String> addresses = null;
    protected ArrayList locations = null;
    private boolean usingReverseGeo = false;
    private String encodedQuery = null;
    private GeoRequest geoRequest = null;

    /**
     * Returns null when encoding fails, so callers must check; spaces become "+", as in "new york"
     * to "new+york".
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            ArgsBuilder.logError("RTMAddLocationActivity", "encodeString", e);
            return null;
        }
    }

    /**
     * Returns one entry per input item, in the same order, each with "lat", "lon" and "address";
     * null input or no current location gives an empty list.
     */
    private static ArrayList buildAddressList(ArrayList data, Location currentLocation) {
        if (data == null || currentLocation == null) {
            return new ArrayList();
        }
        ArrayList addresses = new ArrayList(data.size());
        double currentLat = currentLocation.getLatitude();
        double currentLon = currentLocation.getLongitude();
        int amount = data.size();
        for (int i = 0; i < amount; i++) {
            HashMap geo = ArgsBuilder.getMap(data, i);
            ArrayList<String> descriptions = new ArrayList<>(5);
            addTrimmed(geo.get("full_name"), descriptions);
            addTrimmed(geo.get("place_name"), descriptions);
            addTrimmed(geo.get("adm1"), descriptions);
            addTrimmed(geo.get("cc1"), descriptions);
            // Non-blank parts are joined in order, for example " Main St ", "Springfield", ""
            // gives "Main St, Springfield".
            String description = descriptions.size() > 0 ? JsonUtils.joinList(descriptions, ", ") : "";
            String accuracy = (String) geo.get("accuracy");
            double latitude;
            double longitude;
            // Only "street" accuracy uses the item's own coordinates; any other accuracy falls
            // back to the current fix, and a missing accuracy gives 0.0, 0.0.
            if (accuracy != null) {
                if (accuracy.equals("street")) {
                    Object lat = geo.get("lat");
                    // A coordinate may arrive as text or as a number; any other type gives 0.0.
                    latitude = lat instanceof String ? NumberParser.parseDouble((String) lat).doubleValue() : lat instanceof Number ? ((Number) lat).doubleValue() : 0.0d;
                    Object lon = geo.get("lon");
                    if (lon instanceof String) {
                        longitude = NumberParser.parseDouble((String) lon).doubleValue();
                    } else if (lon instanceof Number) {
                        longitude = ((Number) lon).doubleValue();
                    } else {
                        // without a longitude the current location is used
                        latitude = currentLat;
                        longitude = currentLon;
                    }
                } else {
                    latitude = currentLat;
                    longitude = currentLon;
                }
            } else {
                latitude = 0.0d;
                longitude = 0.0d;
            }
            addresses.add(JsonUtils.mapOf("lat", Double.valueOf(latitude), "lon", Double.valueOf(longitude), "address", description.toString()));
        }
        return addresses;
    }

    /**
     * Values must be Strings, as any other type fails the cast; blank values are dropped so the
     * joined text has no empty ", " gaps.
     */
    private static void addTrimmed(Object value, ArrayList<String> list) {
        if (value != null) {
            String trimmed = ((String) value).trim();
            if (trimmed.length() > 0) {
                list.add(trimmed);
            }
        }
    }

    /**
     * Records the first sighting of each String and reports later ones as duplicates; null and
     * non-String values are never duplicates and are not recorded.
     */
    private static boolean isDuplicate(HashMap map, Object object) {
        if (object != null && (object instanceof String)) {
            if (map.get(object) != null) {
                return true;
            }
            try {
                map.put(object, Boolean.TRUE);
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void handleError(int errorCode) {
        ArgsBuilder.logDebug("RTMAddLocationActivity", "handleError: " + String.valueOf(errorCode));
        // Re-enabled for every error so the user can search again.
        this.searchField.setEnabled(true);
        // 2001 means no usable result: the lists are cleared and an empty list is shown instead of
        // an error message.
        if (errorCode == 2001) {
            this.names = null;
            this.addresses = null;
            this.locations = null;
            refreshList();
            return;
        }
        showError(errorCode);
    }

    /**
     * Each row pairs an address with its name; rows past the end of names use the address for
     * both, e.g. names ["Home"], addresses ["1 A St", "2 B St"] gives (1 A St, Home), (2 B St, 2 B
     * St).
     */
    private void refreshList() {
        this.statusView.reset();
        ArrayList pairs = new ArrayList();
        int namesCount = this.names != null ? this.names.size() : 0;
        if (this.addresses != null) {
            int addressCount = this.addresses.size();
            for (int i = 0; i < addressCount; i++) {
                if (i < namesCount) {
                    pairs.add(new Pair(this.addresses.get(i), this.names.get(i)));
                } else {
                    pairs.add(new Pair(this.addresses.get(i), this.addresses.get(i)));
                }
            }
        }
        this.adapter.setItems(pairs);
        this.adapter.notifyDataSetChanged();
    }

    private void requestLocation() {
        RTMApplication app = RTMApplication.getInstance();
        if (app.hasLocationPermission()) {
            startLocating();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 2);
    }

    private void startLocating() {
        // The flag keeps a second tap from registering another listener or timer.
        if (!this.locating) {
            this.searchField.setEnabled(false);
            this.topBar.showProgress();
            application.startLocationUpdates(getLocationListener());
            this.locating = true;
            // One 30 second countdown; interval equals duration, so only onFinish matters, and it
            // reports the location as unavailable.
            this.locationTimer = new CountDownTimer(30000L, 30000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                }

                @Override
                public final void onFinish() {
                    RTMAddLocationActivity.this.onLocationTimeout();
                }
            }.start();
            showMessage(R.string.NEARBY_DETERMINING_LOCATION);
        }
    }

    private void stopLocating() {
        this.searchField.setEnabled(true);
        this.topBar.hideProgress();
        // The UI is restored every time, but locating is reset and updates stopped only when a
        // listener was registered.
        if (this.locationListener != null) {
            this.locating = false;
            application.stopLocationUpdates(this.locationListener);
            this.locationListener = null;
        }
    }

    /**
     * One listener is reused so the instance passed to startLocationUpdates is the same one later
     * passed to stopLocationUpdates.
     */
    private LocationUpdateListener getLocationListener() {
        if (locationListener == null) {
            locationListener = new LocationUpdateListener() {
                @Override
                public final void onLocationChanged(Location location) {
                    RTMAddLocationActivity.this.onLocationFound(location);
                }

                @Override
                public final void onStatusChanged(String provider, int status, Bundle extras) {
                    // 2 = AVAILABLE; only give up when this is the only provider
                    if (status != 2 && RTMAddLocationActivity.this.application.getEnabledProviders() != null && RTMAddLocationActivity.this.application.getEnabledProviders().size() == 1) {
                        RTMAddLocationActivity.this.onLocationUnavailable();
                    }
                }

                @Override
                public final void onProviderEnabled(String provider) {
                }

                @Override
                public final void onProviderDisabled(String provider) {
                    RTMAddLocationActivity.this.onLocationUnavailable();
                }
            };
        }
        return locationListener;
    }

    protected final void onLocationFound(Location location) {
        stopLocating();
        // Rebuilds only when there is no earlier fix or the coordinates changed, so repeated
        // identical fixes do not restart the reverse geocode request.
        if (this.currentLocation == null || this.currentLocation.getLatitude() != location.getLatitude() || this.currentLocation.getLongitude() != location.getLongitude()) {
            this.currentLocation = location;
            // The first row stands for the raw fix, with a null address, until the reverse geocode
            // answer replaces the lists.
            this.names = new ArrayList(1);
            this.names.add(getString(R.string.LOCATIONS_CURRENT_LOCATION));
            this.addresses = new ArrayList(1);
            this.addresses.add(String.format("%3.8f, %3.8f", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())));
            this.locations = new ArrayList();
            this.locations.add(JsonUtils.mapOf("lat", Double.valueOf(location.getLatitude()), "lon", Double.valueOf(location.getLongitude()), "address", null));
            refreshList();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            if (!GeoRequest.isRunning()) {
                // Reverse lookup by "r=lat,lon" with eight decimals, for example
                // r=51.50000000,-0.12000000; skipped while another GeoRequest is still in flight.
                this.geoRequest = GeoRequest.start(String.format("%s?r=%3.8f,%3.8f", "https://geo.tasks-app.example/geo", Double.valueOf(lat), Double.valueOf(lon)));
            }
        }
    }

    @Override
    protected final void initContent(Bundle savedInstanceState, LayoutInflater inflater) {
        this.searchField.setOnKeyListener(keyListener);
        this.searchField.setOnClickListener(this);
        // 16385 is text input with sentence capitalisation (1 | 16384); IME option 3 shows a
        // search action.
        this.searchField.setInputType(16385);
        this.searchField.setImeOptions(3);
        if (savedInstanceState != null) {
            this.names = savedInstanceState.getStringArrayList("names");
            this.addresses = savedInstanceState.getStringArrayList("addresses");
            try {
                // Locations are saved as text in onSaveInstanceState; an empty or unparseable
                // value leaves locations null.
                this.locations = JsonUtils.parseArray(savedInstanceState.getString("locations"));
            } catch (Exception e) {
                this.locations = null;
            }
        }
    }

    @Override
    public final void onTopBarAction(TopBar topBar, int action) {
        // 6 and 4 are the actions given to the TopBar in buildLayout: 6 starts locating, 4 goes
        // back.
        if (action == 6) {
            requestLocation();
        } else if (action == 4) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stationary, R.anim.activity_top_bottom);
    }

    @Override
    public final void onItemClick(ListItemHost listItemHost, RecyclerView.ViewHolder holder) {
        int position = holder.getPosition();
        if (this.editMode) {
            // The clicked position indexes locations directly, so the list must keep the same
            // order as locations.
            HashMap geo = ArgsBuilder.getMap(this.locations, position);
            Intent returnIntent = new Intent();
            Bundle bundle = ArgsBuilder.bundleOf("name", ArgsBuilder.getString(geo, "address"), "latitude", Double.valueOf(ArgsBuilder.getDouble(geo, "lat")), "longitude", Double.valueOf(ArgsBuilder.getDouble(geo, "lon")));
            returnIntent.putExtras(bundle);
            // -1 is RESULT_OK; the chosen name and coordinates go back to the caller.
            setResult(-1, returnIntent);
            finish();
            return;
        }
        try {
            HashMap geo2 = ArgsBuilder.getMap(this.locations, position);
            Intent intent = new Intent(this, RTMEditControllerActivity.class);
            Bundle bundle2 = ArgsBuilder.bundleOf("name", ArgsBuilder.getString(geo2, "address"), "latitude", Double.valueOf(ArgsBuilder.getDouble(geo2, "lat")), "longitude", Double.valueOf(ArgsBuilder.getDouble(geo2, "lon")));
            bundle2.putString("value", "shortForm");
            intent.putExtra("initClass", LocationController.class);
            intent.putExtra("initBundle", bundle2);
            intent.putExtra("ismodal", this.isModal);
            intent.putExtra("owner", this.owner);
            // Request code 1 is matched in onActivityResult, which closes this screen once the
            // editor returns RESULT_OK.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    protected final void onLocationTimeout() {
        onLocationUnavailable();
    }

    protected final void onLocationUnavailable() {
        showMessage(R.string.NEARBY_LOCATION_UNAVAILABLE);
        stopLocating();
    }

    @Override
    public final void onItemLongClick(ListItemHost listItemHost, RecyclerView.ViewHolder holder) {
    }

    @Override
    protected final void registerMessages(AppEventBus eventBus) {
        super.registerMessages(eventBus);
        eventBus.addListener(this, "AppGeoError");
        eventBus.addListener(this, "AppGeoRespone");
        eventBus.addListener(this, "AppHasLocationPermissionsGranted");
        eventBus.addListener(this, "AppHasLocationPermissionsDenied");
    }

    @Override
    protected final void unregisterMessages(AppEventBus eventBus) {
        super.unregisterMessages(eventBus);
        eventBus.removeListener(this, "AppGeoError");
        eventBus.removeListener(this, "AppGeoRespone");
        eventBus.removeListener(this, "AppHasLocationPermissionsGranted");
        eventBus.removeListener(this, "AppHasLocationPermissionsDenied");
    }

    @Override
    public final void onMessage(String key, Bundle data) {
        int errorCode = 2001;
        String responseString = null;
        if (key.equals("AppGeoError")) {
            if (data != null) {
                errorCode = data.getInt("value", 2001);
            }
            handleError(errorCode);
        } else if (key.equals("AppGeoRespone")) {
            if (data != null) {
                responseString = data.getString("value");
            }
            this.searchField.setEnabled(true);
            Location locationAtTimeOfQuery = this.currentLocation;
            boolean changed = false;
            // The fix captured at query time is kept for reverse geocoding, and currentLocation is
            // cleared so the next fix always differs and rebuilds the list in onLocationFound.
            this.currentLocation = null;
            if (responseString == null || responseString.equals("null")) {
                handleError(2001);
                return;
            }
            HashMap response;
            try {
                response = JsonUtils.parseObject(responseString);
            } catch (Exception e) {
                response = null;
            }
            if (response == null) {
                handleError(2001);
                return;
            }
            this.usingReverseGeo = false;
            this.locations = ArgsBuilder.getList(response, "RTMGeo");
            if (this.locations != null) {
                ArrayList geoArray = this.locations;
                HashMap duplicateChecker = new HashMap();
                ArrayList arrayList = new ArrayList();
                int amount = geoArray.size();
                for (int i = 0; i < amount; i++) {
                    HashMap geo = ArgsBuilder.getMap(geoArray, i);
                    if (geo != null) {
                        int source = ArgsBuilder.getInt(geo, "source", 0);
                        // Source 3 entries already carry a full address and are kept only when
                        // "choice" is false; other sources compose the address from its parts
                        // (source 0) or take "address" as is.
                        if (source == 3) {
                            if (!ArgsBuilder.getBoolean(geo, "choice") && !isDuplicate(duplicateChecker, ArgsBuilder.getString(geo, "address"))) {
                                // The response's longitude key is "lng", but it is stored as "lon"
                                // so every later reader uses the same keys.
                                arrayList.add(JsonUtils.mapOf("lat", geo.get("lat"), "lon", geo.get("lng"), "address", geo.get("address")));
                            }
                        } else {
                            Object address = null;
                            if (source == 0) {
                                ArrayList<String> descriptions = new ArrayList<>(5);
                                addTrimmed(geo.get("full_name"), descriptions);
                                addTrimmed(geo.get("place_name"), descriptions);
                                addTrimmed(geo.get("adm1"), descriptions);
                                addTrimmed(geo.get("cc1"), descriptions);
                                if (descriptions.size() > 0) {
                                    address = JsonUtils.joinList(descriptions, ", ");
                                }
                            } else {
                                address = geo.get("address");
                            }
                            // Addresses are compared as exact strings, so two results that differ
                            // only in coordinates keep just the first.
                            if (!isDuplicate(duplicateChecker, address)) {
                                arrayList.add(JsonUtils.mapOf("lat", geo.get("lat"), "lon", geo.get("lng"), "address", address.toString()));
                            }
                        }
                    }
                }
                this.locations = arrayList;
                changed = true;
            } else {
                // Only when there are no forward "RTMGeo" results is "RTMReverseGeo" used; if
                // neither list is present, changed stays false and the shown list is left as it
                // was.
                this.locations = ArgsBuilder.getList(response, "RTMReverseGeo");
                if (this.locations == null) {
                    this.locations = null;
                } else {
                    this.locations = buildAddressList(this.locations, locationAtTimeOfQuery);
                    this.usingReverseGeo = true;
                    changed = true;
                }
            }
            if (changed) {
                this.names = new ArrayList();
                this.addresses = new ArrayList();
                int amount2 = this.locations.size();
                for (int i2 = 0; i2 < amount2; i2++) {
                    HashMap geo2 = ArgsBuilder.getMap(this.locations, i2);
                    if (geo2 != null) {
                        String address2 = ArgsBuilder.getString(geo2, "address");
                        String name = null;
                        // The text before the first ", " becomes the name. A one-part address such
                        // as "Home" gives name "Home" and an empty address; with more parts, the
                        // whole split array is joined back into the address.
                        String[] parts = address2 != null ? address2.split(", ") : null;
                        String address3 = address2;
                        if (parts != null && parts.length > 0) {
                            name = parts[0];
                            address3 = parts.length > 1 ? JsonUtils.joinArray(parts, ", ") : "";
                        }
                        if (name != null) {
                            this.names.add(name);
                            this.addresses.add(address3);
                        }
                    }
                }
                // No usable names, or names and addresses of different lengths, is treated like an
                // empty result, which clears the list.
                if (this.names.size() == 0 || this.names.size() != this.addresses.size()) {
                    handleError(2001);
                } else {
                    refreshList();
                }
            }
        } else if (key.equals("AppHasLocationPermissionsGranted")) {
            requestLocation();
        } else if (key.equals("AppHasLocationPermissionsDenied")) {
            onLocationUnavailable();
        } else {
            super.onMessage(key, data);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Set before super.onCreate so editMode is already in place when the base class runs;
            // buildLayout reads it for the title.
            this.editMode = "editAddress".equals(intent.getStringExtra("value"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RTMColumnActivity.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates so none stay registered while the screen is paused.
        stopLocating();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == -1) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.names != null) {
            outState.putStringArrayList("names", this.names);
        }
        if (this.addresses != null) {
            outState.putStringArrayList("addresses", this.addresses);
        }
        if (this.locations != null) {
            outState.putString("locations", this.locations.toString());
        } else {
            // An empty string is saved rather than nothing, which initContent turns back into
            // null.
            outState.putString("locations", "");
        }
    }

    @Override
    protected final void buildLayout() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(1);
        this.topBar = new TopBar(this, 4, 6);
        this.topBar.setActionListener(this);
        this.topBar.setTitle(getString(this.editMode ? R.string.DIALOG_LOCATION_EDIT_TITLE : R.string.LOCATIONS_ADD_LOCATION));
        this.topBar.refreshButtons();
        this.searchField = new InputViews.SearchEditText(this);
        this.searchField.setHint(R.string.GENERAL_SEARCH);
        this.searchField.setBackgroundColor(-1);
        View splitter = new View(this);
        // Opaque light grey (0xFFD9D9D9) for the divider line.
        splitter.setBackgroundColor(-2500135);
        this.statusView = new StatusView(this);
        this.statusView.setMessage(0, null);
        this.statusView.hide();
        this.adapter = new PairListAdapter();
        this.listView = new LocationListView(this);
        this.listView.setStatusView(this.statusView);
        this.listView.setListener(this);
        this.listView.setAdapter(this.adapter);
        container.addView(this.topBar, -1, LayoutDimens.topBarHeight);
        container.addView(this.searchField, -1, -2);
        container.addView(splitter, -1, LayoutDimens.dividerHeight);
        // Weight 1 with height -1 lets the list fill all space left below the bar, field and
        // divider.
        container.addView(this.listView.getView(), new LinearLayout.LayoutParams(-1, -1, 1.0f));
        setContentView(container);
    }

    public final void performSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 hides the keyboard only if it was not forced open.
        imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 2);
        this.searchText = this.searchField.getText().toString();
        // An empty query does nothing and shows no message.
        if (this.searchText == null || this.searchText.equals("")) {
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // Without an active connected network the search is not sent and error 2002 is shown.
        if (connectivity == null || networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            showError(2002);
            return;
        }
        // Only one request runs at a time; while one is in flight the search is ignored and the
        // field stays enabled.
        if (!GeoRequest.isRunning()) {
            this.searchField.setEnabled(false);
            String queryText = this.searchText;
            if (!GeoRequest.isRunning()) {
                this.encodedQuery = urlEncode(queryText);
                String encodedQuery = this.encodedQuery;
                if (encodedQuery != null) {
                    this.encodedQuery = String.format("%s%s", "https://geo.tasks-app.example/geo?q=", encodedQuery);
                    this.geoRequest = GeoRequest.start(this.encodedQuery);
                } else {
                    // An encoding failure is treated like an empty result.
                    handleError(2001);
                }
            }
        }
    }
}
