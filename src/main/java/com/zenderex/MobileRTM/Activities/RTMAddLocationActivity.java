/*
 * Lets the user find a place by typing a search or by locating the device, then either hands the
 * chosen name and coordinates back to the caller or opens a location editor for it. A search or a
 * location fix puts a lookup address in the static TokenCheckThread.authToken and starts a
 * TokenCheckThread. Its answer comes back through onNotification as an "AppGeoRespone" or
 * "AppGeoError" event, subscribed in registerEvents. onNotification turns a response into the
 * locations list of maps with lat, lon and address, and splits each address into the names and
 * addresses lists, which refreshList pairs into adapter rows. Locating uses one reused
 * LocationUpdateListener watched by a 30-second CountDownTimer and is stopped in onPause, while
 * the three lists are saved and restored across recreation.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.list.PairListAdapter;
import app.listdrag.BaseListView;
import app.listdrag.ItemEventListener;
import app.listdrag.QualeDexList;
import app.qualedex.AppUtils;
import app.qualedex.LocationUpdateListener;
import app.qualedex.SharedExecutors;
import app.sync.TokenCheckThread;
import app.ui.FormEditText;
import app.ui.LocationEditor;
import app.vellera.ActionBarView;
import app.vellera.LoadingIconView;
import app.vellera.ToolbarActionListener;
import app.widgets.EmptyStateView;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import app.qualedex.DisplayDimens;
import numbers.NumberParser;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class RTMAddLocationActivity extends RTMActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, ItemEventListener, ToolbarActionListener {
    PairListAdapter adapter;
    QualeDexList listView;
    EmptyStateView statusView;
    FormEditText searchField;
    ActionBarView topBar;
    /**
     * Set in onCreate when the intent's "value" extra is "editAddress". When true, a tapped row
     * returns its name and coordinates as the activity result instead of opening the editor, and
     * the bar shows the edit title.
     */
    private boolean editMode = false;

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                // ENTER searches only on key up and consumes the event; DPAD_CENTER searches on
                // any action and lets the event continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    v.cancelLongPress();
                    RTMAddLocationActivity.this.performSearch();
                    return true;
                }
            } else {
                RTMAddLocationActivity.this.performSearch();
            }
            // Returning false for every other key lets the field handle it, so ordinary typing is
            // unaffected.
            return false;
        }
    };

    /**
     * Non-null only while a location request runs. stopLocating cancels it so a late onFinish
     * cannot report a timeout.
     */
    protected CountDownTimer locationTimer = null;

    /**
     * Stops startLocating from beginning a second request while one is running; stopLocating
     * clears it together with the listener.
     */
    protected boolean locating = false;

    private LocationUpdateListener locationListener = null;

    /**
     * Last fix from onLocationFound, used as the fallback position for reverse lookup entries. It
     * is cleared when a response arrives, so the next fix is treated as new even with the same
     * coordinates.
     */
    protected Location currentLocation = null;
    protected String searchText = null;

    /**
     * refreshList shows entry i of addresses with entry i of names, and onItemClick reads the
     * entry at the tapped row from locations, so the three lists are read by the same index. Any
     * of them may be null before the first result or after error 2001.
     */
    protected ArrayList<String> names = null;
    protected ArrayList<String> addresses = null;
    protected ArrayList locations = null;
    /**
     * True when the last response was read from its RTMReverseGeo list rather than its RTMGeo
     * list.
     */
    private boolean usingReverseGeo = false;
    /**
     * Holds the URL-encoded search text, then the full lookup address built from it in
     * performSearch.
     */
    private String encodedQuery = null;
    /**
     * The thread's result is handled in onNotification, not read from this field.
     */
    private TokenCheckThread geoRequest = null;

    /**
     * Uses form encoding, so "Main St" becomes "Main+St". Returns null on failure, which
     * performSearch turns into error 2001.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException("RTMAddLocationActivity", "encodeString", e);
            return null;
        }
    }

    /**
     * Turns reverse lookup entries into maps with lat, lon and address. Coordinates depend on
     * "accuracy": with "street" the entry's own lat and lon are used, given as strings or numbers;
     * with any other value the current location is used; with none the entry is placed at 0.0,
     * 0.0. Returns an empty list when either argument is null.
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
            HashMap geo = AppUtils.getMapAt(data, i);
            ArrayList<String> descriptions = new ArrayList<>(5);
            addTrimmed(geo.get("full_name"), descriptions);
            addTrimmed(geo.get("place_name"), descriptions);
            addTrimmed(geo.get("adm1"), descriptions);
            addTrimmed(geo.get("cc1"), descriptions);
            // Example: full_name " 10 High St ", place_name "Town", adm1 missing and cc1 "" give
            // "10 High St, Town". When all four are empty the text is "".
            String description = descriptions.size() > 0 ? AppUtils.joinCollection(descriptions, ", ") : "";
            String accuracy = (String) geo.get("accuracy");
            double latitude;
            double longitude;
            if (accuracy != null) {
                if (accuracy.equals("street")) {
                    Object lat = geo.get("lat");
                    // A lat that is neither a string nor a number becomes 0.0, while lon is still
                    // read.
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
            addresses.add(AppUtils.mapOf("lat", Double.valueOf(latitude), "lon", Double.valueOf(longitude), "address", description.toString()));
        }
        return addresses;
    }

    /**
     * Skips null and blank values. A non-null value must be a String, or the cast throws
     * ClassCastException.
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
     * Records each string seen in map. Returns true only when the string was already recorded, so
     * "A", "B", "A" give false, false, true. Null and non-string values are never counted as
     * duplicates.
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

    /**
     * Re-enables the search field in every case. Code 2001, used here for missing, unparseable or
     * empty results and for failed encoding, clears all three lists and shows the emptied list
     * instead of a dialog; any other code goes to showRTMDialog.
     */
    private void handleError(int errorCode) {
        AppUtils.logDebug("RTMAddLocationActivity", "handleError: " + String.valueOf(errorCode));
        this.searchField.setEnabled(true);
        if (errorCode == 2001) {
            this.names = null;
            this.addresses = null;
            this.locations = null;
            refreshList();
            return;
        }
        showRTMDialog(errorCode);
    }

    private void refreshList() {
        // Made visible here so the empty message shows when no rows result.
        this.statusView.setMilkyVisibility(View.VISIBLE);
        // Rows are Pair(address, name). Extra addresses use the address for both parts, and names
        // past the address count are dropped: addresses [a, b] with names [n] give (a, n), (b, b).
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
        this.adapter.items = pairs;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Starts locating at once when permission is held; otherwise asks for coarse and fine location
     * with request code 2. The "AppHasLocationPermissionsGranted" notification calls this again,
     * and "AppHasLocationPermissionsDenied" reports the location as unavailable.
     */
    private void requestLocation() {
        RTMApplication app = RTMApplication.getInstance();
        if (app.hasLocationPermission()) {
            startLocating();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 2);
    }

    /**
     * Disables the search field and swaps the locate button's icon for a spinner while a fix is
     * awaited. The timer's tick interval equals its length, so only onFinish matters. If no fix
     * arrives within 30 seconds, onLocationTimeout reports the location as unavailable and stops.
     */
    private void startLocating() {
        if (!this.locating) {
            this.searchField.setEnabled(false);
            LoadingIconView button = (LoadingIconView) this.topBar.getViewForId(6);
            button.spinner.setVisibility(View.VISIBLE);
            button.icon.setVisibility(View.INVISIBLE);
            app.startLocationUpdates(getLocationListener());
            this.locating = true;
            this.locationTimer = new CountDownTimer(30000L, 30000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                }

                @Override
                public final void onFinish() {
                    RTMAddLocationActivity.this.onLocationTimeout();
                }
            }.start();
            Toast.makeText(this, R.string.NEARBY_DETERMINING_LOCATION, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can run when nothing is in progress, as in onPause, because the timer and listener are each
     * checked for null. Exceptions from removeUpdates are ignored so the listener is still
     * dropped.
     */
    private void stopLocating() {
        this.searchField.setEnabled(true);
        LoadingIconView button = (LoadingIconView) this.topBar.getViewForId(6);
        button.spinner.setVisibility(View.GONE);
        button.icon.setVisibility(View.VISIBLE);
        if (this.locationTimer != null) {
            this.locationTimer.cancel();
            this.locationTimer = null;
        }
        if (this.locationListener != null) {
            this.locating = false;
            try {
                app.locationManager.removeUpdates(this.locationListener);
            } catch (Exception e) {
            }
            this.locationListener = null;
        }
    }

    /**
     * One listener is reused so the instance passed to startLocationUpdates is the same one later
     * removed in stopLocating.
     */
    private LocationUpdateListener getLocationListener() {
        if (locationListener == null) {
            // Mode 3 sends fixes to onLocationFound, and a lost provider to onLocationUnavailable.
            locationListener = new LocationUpdateListener(this, 3);
        }
        return locationListener;
    }

    /**
     * Stops locating on the first fix. A fix at the same coordinates as currentLocation changes
     * nothing. Otherwise the lists become one row labelled as the current location, showing both
     * coordinates with eight decimals in the default locale, and a reverse lookup starts.
     */
    public final void onLocationFound(Location location) {
        stopLocating();
        if (this.currentLocation == null || this.currentLocation.getLatitude() != location.getLatitude() || this.currentLocation.getLongitude() != location.getLongitude()) {
            this.currentLocation = location;
            this.names = new ArrayList(1);
            this.names.add(getString(R.string.LOCATIONS_CURRENT_LOCATION));
            this.addresses = new ArrayList(1);
            this.addresses.add(String.format("%3.8f, %3.8f", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())));
            this.locations = new ArrayList();
            this.locations.add(AppUtils.mapOf("lat", Double.valueOf(location.getLatitude()), "lon", Double.valueOf(location.getLongitude()), "address", null));
            refreshList();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            if (!((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get()) {
                // Reverse lookup by "r=lat,lon" with eight decimals, for example
                // r=51.50000000,-0.12000000; skipped while another lookup is still in flight. The
                // thread reads the address from authToken.
                TokenCheckThread.authToken = String.format(Locale.US, "%s?r=%3.8f,%3.8f", "https://geo.tasks-app.example/geo", Double.valueOf(lat), Double.valueOf(lon));
                this.geoRequest = new TokenCheckThread();
                this.geoRequest.start();
            }
        }
    }

    /**
     * Reads searchField, so it must run after setupContentView has created it. If the saved
     * "locations" text fails to parse, locations becomes null while names and addresses are still
     * restored.
     */
    @Override
    public final void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater) {
        this.searchField.setOnKeyListener(keyListener);
        this.searchField.setOnClickListener(this);
        this.searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        this.searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (savedInstanceState != null) {
            this.names = savedInstanceState.getStringArrayList("names");
            this.addresses = savedInstanceState.getStringArrayList("addresses");
            try {
                this.locations = AppUtils.listFromJson(savedInstanceState.getString("locations"));
            } catch (Exception e) {
                this.locations = null;
            }
        }
    }

    @Override
    public final void onAction(ActionBarView topBar, int action) {
        // 6 and 4 are the actions given to the bar in setupContentView: 6 starts locating, 4 goes
        // back.
        if (action == 6) {
            requestLocation();
        } else if (action == 4) {
            onBackPressed();
        }
    }

    /**
     * The screen shown next stays still while this one leaves with the top-to-bottom animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stationary, R.anim.activity_top_bottom);
    }

    /**
     * The row position indexes locations directly. In edit mode the result bundle holds "name",
     * "latitude" and "longitude". Otherwise the same bundle, plus "value" set to "shortForm",
     * opens RTMEditControllerActivity with LocationEditor and passes isModal and owner on. Any
     * exception while doing so is ignored.
     */
    @Override
    public final void onItemClick(BaseListView listItemHost, RecyclerView.ViewHolder holder) {
        int position = holder.getPosition();
        if (this.editMode) {
            HashMap geo = AppUtils.getMapAt(this.locations, position);
            Intent returnIntent = new Intent();
            Bundle bundle = AppUtils.makeBundle("name", AppUtils.getString("address", geo), "latitude", Double.valueOf(AppUtils.getDouble("lat", geo)), "longitude", Double.valueOf(AppUtils.getDouble("lon", geo)));
            returnIntent.putExtras(bundle);
            // The chosen name and coordinates go back to the caller.
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        try {
            HashMap geo2 = AppUtils.getMapAt(this.locations, position);
            Intent intent = new Intent(this, RTMEditControllerActivity.class);
            Bundle bundle2 = AppUtils.makeBundle("name", AppUtils.getString("address", geo2), "latitude", Double.valueOf(AppUtils.getDouble("lat", geo2)), "longitude", Double.valueOf(AppUtils.getDouble("lon", geo2)));
            bundle2.putString("value", "shortForm");
            intent.putExtra("initClass", LocationEditor.class);
            intent.putExtra("initBundle", bundle2);
            intent.putExtra("ismodal", this.isModal);
            intent.putExtra("owner", this.owner);
            // Request code 1 is matched in onActivityResult, which closes this screen when the
            // editor returns RESULT_OK.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the timer's onFinish and handled the same way as a lost provider.
     */
    protected final void onLocationTimeout() {
        onLocationUnavailable();
    }

    /**
     * Also reached when location permission is denied. stopLocating restores the field and the
     * locate button.
     */
    public final void onLocationUnavailable() {
        Toast.makeText(this, R.string.NEARBY_LOCATION_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        stopLocating();
    }

    @Override
    public final void onItemLongClick(BaseListView listItemHost, RecyclerView.ViewHolder holder) {
    }

    /**
     * The four keys must match those in unregisterEvents and those of the sender, including the
     * spelling "AppGeoRespone".
     */
    @Override
    public final void registerEvents(SharedExecutors pool) {
        super.registerEvents(pool);
        pool.addObserver(this, "AppGeoError");
        pool.addObserver(this, "AppGeoRespone");
        pool.addObserver(this, "AppHasLocationPermissionsGranted");
        pool.addObserver(this, "AppHasLocationPermissionsDenied");
    }

    @Override
    public final void unregisterEvents(SharedExecutors pool) {
        super.unregisterEvents(pool);
        pool.removeObserver(this, "AppGeoError");
        pool.removeObserver(this, "AppGeoRespone");
        pool.removeObserver(this, "AppHasLocationPermissionsGranted");
        pool.removeObserver(this, "AppHasLocationPermissionsDenied");
    }

    @Override
    public final void onNotification(Bundle data, String key) {
        // Used when an error notification carries no data or no code.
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
            // The location at query time is kept for buildAddressList, while currentLocation is
            // cleared so the next fix starts a new lookup.
            Location locationAtTimeOfQuery = this.currentLocation;
            boolean changed = false;
            this.currentLocation = null;
            // A missing value or the text "null" counts as no result.
            if (responseString == null || responseString.equals("null")) {
                handleError(2001);
                return;
            }
            HashMap response;
            try {
                response = AppUtils.mapFromJson(responseString);
            } catch (Exception e) {
                response = null;
            }
            if (response == null) {
                handleError(2001);
                return;
            }
            this.usingReverseGeo = false;
            // When the response has both lists, the RTMGeo list is used and RTMReverseGeo is
            // ignored.
            this.locations = AppUtils.getList("RTMGeo", response);
            if (this.locations != null) {
                ArrayList geoArray = this.locations;
                HashMap duplicateChecker = new HashMap();
                ArrayList arrayList = new ArrayList();
                int amount = geoArray.size();
                for (int i = 0; i < amount; i++) {
                    HashMap geo = AppUtils.getMapAt(geoArray, i);
                    if (geo != null) {
                        // Source 3 entries are kept unless their "choice" flag is set, and take
                        // "address" as it is. Source 0 entries build their text from full_name,
                        // place_name, adm1 and cc1 as buildAddressList does. Other sources use
                        // "address" and are dropped when it is null. A repeated text is kept once,
                        // and input "lng" becomes output "lon".
                        int source = AppUtils.getInt(geo, "source", 0);
                        if (source == 3) {
                            if (!AppUtils.getBoolean("choice", geo) && !isDuplicate(duplicateChecker, AppUtils.getString("address", geo))) {
                                arrayList.add(AppUtils.mapOf("lat", geo.get("lat"), "lon", geo.get("lng"), "address", geo.get("address")));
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
                                    address = AppUtils.joinCollection(descriptions, ", ");
                                }
                            } else {
                                address = geo.get("address");
                            }
                            if (address != null && !isDuplicate(duplicateChecker, address)) {
                                arrayList.add(AppUtils.mapOf("lat", geo.get("lat"), "lon", geo.get("lng"), "address", address.toString()));
                            }
                        }
                    }
                }
                this.locations = arrayList;
                changed = true;
            } else {
                this.locations = AppUtils.getList("RTMReverseGeo", response);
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
                    HashMap geo2 = AppUtils.getMapAt(this.locations, i2);
                    if (geo2 != null) {
                        String address2 = AppUtils.getString("address", geo2);
                        String name = null;
                        // The text before the first ", " becomes the name. A one-part address such
                        // as "Home" gives name "Home" and an empty address; with more parts, the
                        // parts after the name are joined back into the address.
                        String[] parts = address2 != null ? address2.split(", ") : null;
                        String address3 = address2;
                        if (parts != null && parts.length > 0) {
                            name = parts[0];
                            address3 = parts.length > 1 ? AppUtils.joinTail(", ", parts) : "";
                        }
                        if (name != null) {
                            this.names.add(name);
                            this.addresses.add(address3);
                        }
                    }
                }
                // An empty result goes through handleError(2001), which clears the lists and shows
                // the empty state instead of stale rows.
                if (this.names.size() == 0 || this.names.size() != this.addresses.size()) {
                    handleError(2001);
                } else {
                    refreshList();
                }
            }
        } else if (key.equals("AppHasLocationPermissionsGranted")) {
            // With permission now held, this call starts locating.
            requestLocation();
        } else if (key.equals("AppHasLocationPermissionsDenied")) {
            onLocationUnavailable();
        } else {
            super.onNotification(data, key);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Set before super.onCreate, so it is already in place for anything that call runs.
            this.editMode = "editAddress".equals(intent.getStringExtra("value"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed on to the shared RTMColumnActivity instance instead of
        // being handled here.
        RTMColumnActivity.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocating();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen as well when the editor opened from onItemClick finishes with
        // RESULT_OK; any other result leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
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
        // locations is stored as JSON text, or "" when absent, and onContentCreate parses it back.
        if (this.locations != null) {
            outState.putString("locations", new JSONArray(this.locations).toString());
        } else {
            outState.putString("locations", "");
        }
    }

    @Override
    public final void setupContentView() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        this.topBar = new ActionBarView(this, 4, 6, 2);
        this.topBar.setActionListener(this);
        this.topBar.setTitle(getString(this.editMode ? R.string.DIALOG_LOCATION_EDIT_TITLE : R.string.LOCATIONS_ADD_LOCATION));
        this.topBar.refreshColors();
        this.searchField = new FormEditText(this);
        this.searchField.setHint(R.string.GENERAL_SEARCH);
        this.searchField.setBackgroundColor(Color.WHITE);
        View splitter = new View(this);
        splitter.setBackgroundColor(-2500135);
        this.statusView = new EmptyStateView(this);
        this.statusView.showEmptyMessage(0, null);
        // Hidden at first so the empty message does not show before any search; refreshList makes
        // it visible.
        this.statusView.setMilkyVisibility(View.INVISIBLE);
        this.adapter = new PairListAdapter();
        this.listView = new QualeDexList(this);
        // The status view stands as the list's empty view
        this.listView.emptyView = this.statusView;
        this.listView.emptyLayout.addView(this.statusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.listView.itemListener = this;
        this.listView.setAdapter(this.adapter);
        container.addView(this.topBar, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding);
        container.addView(this.searchField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(splitter, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
        // Weight 1 with height MATCH_PARENT lets the list fill all space left below the bar, field
        // and divider.
        container.addView(this.listView.container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        setContentView(container);
    }

    /**
     * Hides the keyboard, then does nothing for empty text. Without a connected active network it
     * shows dialog 2002. Otherwise, unless a lookup is already running, it disables the field and
     * starts a lookup with the encoded text, so "Main St" is sent as q=Main+St. The response or
     * error notification re-enables the field.
     */
    public final void performSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 2);
        this.searchText = this.searchField.getText().toString();
        if (this.searchText == null || this.searchText.equals("")) {
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        if (connectivity == null || networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            showRTMDialog(2002);
            return;
        }
        if (!((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get()) {
            this.searchField.setEnabled(false);
            String queryText = this.searchText;
            if (!((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get()) {
                this.encodedQuery = urlEncode(queryText);
                String encodedQuery = this.encodedQuery;
                if (encodedQuery != null) {
                    this.encodedQuery = String.format("%s%s", "https://geo.tasks-app.example/geo?q=", encodedQuery);
                    // Set before start(), as the new thread takes its address from this static
                    // field.
                    TokenCheckThread.authToken = this.encodedQuery;
                    this.geoRequest = new TokenCheckThread();
                    this.geoRequest.start();
                } else {
                    handleError(2001);
                }
            }
        }
    }
}
