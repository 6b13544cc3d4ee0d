/*
 * Lets the user pick a place, either by typing a text search that is sent to a geo lookup service
 * or by fetching the device position for a reverse lookup. search and startLocating start the
 * work, and saveState handles the result events that getMenuItems lists. saveState turns each
 * response into the locations list of lat/lon/address maps and the parallel names and addresses
 * lists used for display. showResults turns those two lists into pairs for the PairListAdapter,
 * and onItemClick reads the chosen row back from locations by its position. In edit mode the
 * choice goes to the hosting activity; otherwise a short-form LocationEditor opens, and if it
 * returns OK this form closes too.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import layout.AnchoredLayoutParams;
import app.list.PairListAdapter;
import app.listdrag.BaseListView;
import app.listdrag.ItemEventListener;
import app.listdrag.QualeDexList;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.LocationUpdateListener;
import app.sync.TokenCheckThread;
import app.theme2.ThemeManager;
import app.vellera.LoadingIconView;
import app.vellera.SpacerView;
import numbers.NumberParser;
import app.widgets.EmptyStateView;
import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as the list's item listener, so row taps come to onItemClick.
 */
public final class AddLocationController extends FormController implements ItemEventListener
{
    /**
     * Holds the list view; createView replaces its emptyView with headerView.
     */
    public QualeDexList listController;
    public RTMLinearLayout container;
    public FormEditText searchField;
    /**
     * Empty-state header that the list shows when it has no rows. Its illustration and message
     * stay invisible until the first showResults, so an untouched form shows neither.
     */
    public EmptyStateView headerView;
    public PairListAdapter locationAdapter;
    /**
     * Set from the "value" argument "editAddress". It decides the title and whether a tapped row
     * is returned to the hosting activity or opened in LocationEditor.
     */
    public boolean isEditMode = false;

    // Json data
    public ArrayList names = new ArrayList();
    /**
     * names and addresses are parallel: index i of both comes from the same entry in locations.
     * Either can be null after handleError(2001) or when the restored bundle lacks the key.
     */
    public ArrayList addresses = new ArrayList();
    /**
     * Normalized result maps with "lat", "lon" and "address" keys. onItemClick indexes it by list
     * position, and onRestoreState writes it out as a JSON array.
     */
    public ArrayList locations = new ArrayList();
    /**
     * Passed to the search field's setOnKeyListener in createView.
     */
    public final KeyHandler keyListener;
    /**
     * True from startLocating until stopLocating removes a registered listener; while set,
     * startLocating does not begin a second fetch.
     */
    public boolean isLocating = false;
    /**
     * Registered for the application's location updates. It is non-null while updates are
     * requested and is reused if startLocating runs again before stopLocating.
     */
    public LocationUpdateListener locationListener = null;
    /**
     * Read and cleared by the AppGeoRespone branch of saveState, which uses it as the device
     * position for reverse-geo rows; when it is null, reverse results yield no rows.
     */
    public Location lastLocation = null;
    /**
     * Last text submitted by search.
     */
    public String query = null;
    /**
     * Built lazily and cached by getMenuItems.
     */
    public ArrayList eventNames = null;

    /**
     * restoredState replaces the empty lists set at field declaration. getStringArrayList returns
     * null for a missing key, so names or addresses can start out null; showResults and
     * onRestoreState both allow that.
     */
    public AddLocationController(RTMEditControllerActivity activity, Bundle args, Bundle restoredState)
    {
        super(activity, args);
        keyListener = new KeyHandler(this, 0);

        if (args != null)
        {
            // Only the exact string "editAddress" turns on edit mode; a missing args bundle or
            // value leaves it off.
            String value = args.getString("value");
            if ("editAddress".equals(value))
                isEditMode = true;
        }
        if (restoredState != null)
        {
            names = restoredState.getStringArrayList("names");
            addresses = restoredState.getStringArrayList("addresses");
            // Any exception from listFromJson leaves locations null rather than empty. The empty
            // string that onRestoreState writes for a null list goes through this same path.
            try
            {
                locations = AppUtils.listFromJson(restoredState.getString("locations"));
            }
            catch (Exception e)
            {
                locations = null;
            }
        }
    }

    // =================================================================================================

    @Override
    public final void createView()
    {
        Context context = this.context;

        // container
        container = new RTMLinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // The search field sends its key events to keyListener, capitalises sentences and shows a
        // search action on the soft keyboard.
        searchField = new FormEditText(context);
        searchField.setHint(R.string.GENERAL_SEARCH);
        searchField.setOnKeyListener(keyListener);
        searchField.setOnClickListener(this);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // spacer
        SpacerView spacer = new SpacerView(context);

        // header
        headerView = new EmptyStateView(context);
        // Shows the empty-state layout but hides its illustration and message, so the empty list
        // shows nothing until showResults makes them visible.
        headerView.showEmptyMessage(0, null);
        headerView.illustration.setVisibility(View.INVISIBLE);
        headerView.messageText.setVisibility(View.INVISIBLE);

        locationAdapter = new PairListAdapter();

        // list
        listController = new QualeDexList(context);
        // Swap the list's empty view for the header
        if (listController.emptyView != null)
            listController.emptyLayout.removeView(listController.emptyView);
        // The list's own empty view is removed first so that only headerView sits in emptyLayout.
        // updateEmptyState then recomputes visibility with the new view.
        listController.emptyView = headerView;
        if (headerView != null)
            listController.emptyLayout.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listController.updateEmptyState();
        // Row taps and long presses on the list come back to this controller.
        listController.itemListener = this;
        listController.setAdapter(locationAdapter);

        // add to container
        container.addView(searchField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spacer between the field and the list, gridColumnScale pixels high.
        container.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale);
        // The list container takes AnchoredLayoutParams with weight 1.0f and match-parent in both
        // directions.
        container.addView(listController.container, new AnchoredLayoutParams(1.0f, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // rootView and formLayout both point at the container. applyTheme runs last so the header
        // and list built above get themed, since applyTheme skips any view that is still null.
        rootView = container;
        viewAttached = true;
        container.setIsCardEmbed(false);
        formLayout = container;
        applyTheme();
    }

    @Override
    public final int getLayoutMode()
    {
        return 4;
    }

    @Override
    public final int getTimeout()
    {
        return 6;
    }

    @Override
    public final String getTitle()
    {
        if (isEditMode)
            return RTMApplication.instance.getString(R.string.DIALOG_LOCATION_EDIT_TITLE);
        return RTMApplication.instance.getString(R.string.LOCATIONS_ADD_LOCATION);
    }

    /**
     * The same list instance is returned on every call, so a caller that modifies it changes later
     * results.
     */
    @Override
    public final ArrayList getMenuItems()
    {
        // Built once and reused; it holds exactly the event ids saveState handles.
        if (eventNames == null)
        {
            eventNames = new ArrayList();
            eventNames.add("AppGeoError");
            eventNames.add("AppGeoRespone");
            eventNames.add("AppHasLocationPermissionsGranted");
            eventNames.add("AppHasLocationPermissionsDenied");
        }
        return eventNames;
    }

    @Override
    public final void refresh()
    {
        // Reapplies the theme, then restyles the list. The divider drawable is reloaded from
        // context, and notifyDataSetChanged rebinds visible rows with the current items.
        applyTheme();
        if (listController != null)
        {
            listController.applySelectionStyle();
            listController.divider.loadDrawable(context);
            if (locationAdapter != null)
            {
                locationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onRestoreState(Bundle state)
    {
        // Writes the three result lists into the given bundle under the keys the constructor reads
        // back. A null names or addresses list is left out, and locations is stored as a JSON
        // array string.
        if (names != null) state.putStringArrayList("names", names);
        if (addresses != null) state.putStringArrayList("addresses", addresses);
        // A null locations list is stored as an empty string, so the "locations" key is always
        // present.
        if (locations != null)
            state.putString("locations", new JSONArray(locations).toString());
        else
            state.putString("locations", "");
    }

    @Override
    public final void applyTheme()
    {
        // Themes the base form, then the header, then sets the list background to the edit-form
        // cell color.
        super.applyTheme();
        if (headerView != null)
        {
            headerView.applyTheme();
        }
        if (listController != null)
        {
            listController.setListBackground(ThemeManager.colorFor(ThemeColor.editFormCellBackground));
        }
    }

    /**
     * Clicks on the search field are routed here and have no effect.
     */
    @Override
    public final void onClick(View v)
    {

    }

    /**
     * stopLocating only touches location updates and the UI state it locked.
     */
    @Override
    public final void onPause()
    {
        // Cancel any in-progress location fetch
        stopLocating();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the short-form LocationEditor started by onItemClick. RESULT_OK from
        // it closes this picker as well; any other result leaves it open with its list.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                closeForm();
            }
        }
    }

    @Override
    public final void onStateChanged(int transition)
    {
        // Transition 6 starts a device-location fetch; all other transitions are ignored.
        if (transition == 6)
        {
            startLocating();
        }
    }

    /**
     * Undoes what startLocating set up: it re-enables the search field and swaps the header item
     * with id 6 back from spinner to icon. The listener is unregistered, and isLocating reset,
     * only when a listener exists. Exceptions from removeUpdates are ignored so the reference is
     * still dropped.
     */
    public final void stopLocating()
    {
        // Re-enable the UI
        searchField.setEnabled(true);
        // The cast to LoadingIconView is done only when the activity and its editHeader both
        // exist.
        if (getActivity2() != null && ((RTMEditControllerActivity) getActivity2()).editHeader != null)
        {
            LoadingIconView header = (LoadingIconView) ((RTMEditControllerActivity) getActivity2()).editHeader.getViewForId(6);
            header.spinner.setVisibility(View.GONE);
            header.icon.setVisibility(View.VISIBLE);
            header.setEnabled(true);
        }

        if (locationListener != null)
        {
            isLocating = false;
            try
            {
                application.locationManager.removeUpdates(locationListener);
            }
            catch (Exception e)
            {
            }
            // Dropped so that the next startLocating builds a fresh listener.
            locationListener = null;
        }
    }

    /**
     * Without location permission this only requests it with code 2, and the granted event in
     * saveState calls back here. The isLocating flag keeps a second call from starting another fetch
     * while one is running.
     */
    public final void startLocating()
    {
        // With permission granted, the steps run in this order: lock the UI, register the
        // listener, set isLocating, start the LocationTimeout thread, then show a toast.
        if (RTMApplication.instance.hasLocationPermission())
        {
            if (!isLocating)
            {
                // Disable the UI
                searchField.setEnabled(false);
                if (getActivity2() != null && ((RTMEditControllerActivity) getActivity2()).editHeader != null)
                {
                    LoadingIconView header = (LoadingIconView) ((RTMEditControllerActivity) getActivity2()).editHeader.getViewForId(6);
                    header.spinner.setVisibility(View.VISIBLE);
                    header.icon.setVisibility(View.INVISIBLE);
                    header.setEnabled(false);
                }

                // A listener left from an earlier run is reused rather than replaced.
                if (locationListener == null)
                {
                    locationListener = new LocationUpdateListener(this, 1);
                }
                application.startLocationUpdates(locationListener);
                isLocating = true;

                // A LocationTimeout thread is started for every fetch begun here.
                new LocationTimeout(this).start();

                Toast.makeText(context, context.getString(R.string.NEARBY_DETERMINING_LOCATION), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Without a hosting activity, no permission request is made and nothing changes.
            if (getActivity2() != null)
            {
                RTMEditControllerActivity activity = (RTMEditControllerActivity) getActivity2();
                RTMApplication.requestLocationPermissions(2, activity);
            }
        }
    }

    /**
     * Error 2001 means there is no usable result: all three lists are cleared and showResults
     * draws an empty list, which reveals the header's illustration and message. Any other code
     * goes to the activity's showRTMDialog; createDialog here builds dialogs for 2002 and 2003. In
     * every case the search field is enabled again.
     */
    public final void handleError(int errorCode)
    {
        AppUtils.logVerboseMessage("RTMAddLocationController", "handleError: " + errorCode);
        searchField.setEnabled(true);
        if (errorCode == 2001)
        {
            names = null;
            addresses = null;
            locations = null;
            showResults();
        }
        else
        {
            if (getActivity2() != null)
                ((RTMEditControllerActivity) getActivity2()).showRTMDialog(errorCode);
        }
    }

    public final void showResults()
    {
        headerView.illustration.setVisibility(View.VISIBLE);
        headerView.messageText.setVisibility(View.VISIBLE);

        ArrayList items = new ArrayList();
        // nameCount guards against names being null or shorter than addresses.
        int nameCount = (names != null) ? names.size() : 0;

        if (addresses != null)
        {
            int itemCount = addresses.size();
            for (int i = 0; i < itemCount; i++)
            {
                // Each row pairs an address with its name; a row with no name uses the address for
                // both parts. Example: names ["Cafe"] and addresses ["Main St", "Oak Rd"] give
                // (Main St, Cafe) and (Oak Rd, Oak Rd).
                Pair item =
                        (i < nameCount) ? new Pair(addresses.get(i), names.get(i)) : new Pair(addresses.get(i), addresses.get(i));
                items.add(item);
            }
        }
        // The adapter's list is replaced wholesale, so a null or empty source leaves zero rows and
        // the list shows headerView.
        locationAdapter.items = items;
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a text lookup after hiding the soft keyboard. An empty query does nothing. Without a
     * connected active network, the activity shows dialog 2002 and the field stays enabled.
     */
    public final void search()
    {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        query = searchField.getText().toString();
        if ((query != null) && !query.equals("")) // Check if the user input is valid first
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null)
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A missing ConnectivityManager counts as offline.
            if ((connectivityManager == null) || (activeNetworkInfo == null) || (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED))
            {
                if (getActivity2() != null)
                    ((RTMEditControllerActivity) getActivity2()).showRTMDialog(2002);
                return;
            }

            // When TokenCheckThread's shared tokenLimiter flag is set, the call does nothing.
            // Otherwise the field is locked until a response or an error re-enables it.
            if (!((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get())
            {
                searchField.setEnabled(false);

                if (!((AtomicBoolean) TokenCheckThread.tokenLimiter.value).get())
                {
                    // If encoding fails, error 2001 follows, which also re-enables the field.
                    String encodedString = encodeQuery(query);
                    if (encodedString != null)
                    {
                        // The request URL, the lookup address with the encoded query appended,
                        // goes into TokenCheckThread's static authToken field before a new thread
                        // starts. saveState handles the AppGeoRespone and AppGeoError events.
                        TokenCheckThread.authToken = "https://www.geo-lookup.example/geo.rtm?q=" + encodedString;
                        new TokenCheckThread().start();
                    }
                    else
                    {
                        handleError(2001);
                    }
                }
            }
        }
    }

    /**
     * Dispatches the events listed in getMenuItems by comparing eventId; unknown ids are ignored.
     * eventId must be non-null because equals is called on it.
     */
    @Override
    public final void saveState(Bundle args, String eventId)
    {
        if (eventId.equals("AppGeoError"))
        {
            // AppGeoError with no args, or with no int "value", is treated as 2001.
            int value = 2001;
            if (args != null)
                value = args.getInt("value", 2001);

            handleError(value);
        }
        else if (eventId.equals("AppGeoRespone"))
        {
            String jsonResult = null;
            if (args != null)
                jsonResult = args.getString("value");

            // A response re-enables the field first. It then takes lastLocation once and clears
            // it, so a later response never reuses this position.
            searchField.setEnabled(true);
            Location location = lastLocation;
            lastLocation = null;

            // A missing value or the literal text "null" counts as no result. A JSON parse
            // exception or a null map also leads to 2001.
            if ((jsonResult != null) && !(jsonResult.equals("null")))
            {
                HashMap rootHashMap = null;
                try
                {
                    rootHashMap = AppUtils.mapFromJson(jsonResult);
                }
                catch (Exception e)
                {
                    handleError(2001);
                    return;
                }
                if (rootHashMap != null) // json conversion
                {
                    // Extract the location list we're looking for
                    ArrayList geoList = AppUtils.getList("RTMGeo", rootHashMap);

                    if (geoList != null)
                    {
                        // Build the master list again
                        locations = geoList;
                        // One duplicate set spans all sources, so the first entry with a given
                        // address wins. For example, a source 0 title equal to an earlier source 3
                        // address is dropped.
                        HashMap duplicateRemover = new HashMap();
                        ArrayList finalList = new ArrayList();
                        int itemCount = geoList.size();
                        for (int i = 0; i < itemCount; i++)
                        {
                            HashMap item = AppUtils.getMapAt(geoList, i);
                            if (item != null)
                            {
                                // source defaults to 0 when absent, which sends the item through
                                // the title-building branch.
                                int geoType = AppUtils.getInt(item, "source", 0);
                                // Source 3 entries flagged "choice" are dropped, and so are
                                // entries with no address.
                                if (geoType == 3)
                                {
                                    boolean validOption = true;
                                    if (AppUtils.getBoolean("choice", item)) // don't care about choices
                                    {
                                        validOption = false;
                                    }
                                    if (validOption)
                                    {
                                        Object title = null;
                                        title = AppUtils.getStringOrDefault(item, "address", null);
                                        // skip results without an address
                                        if (title == null)
                                        {
                                            continue;
                                        }
                                        if (title != null)
                                        {
                                            Object titleCheck = duplicateRemover.get(title);
                                            if (titleCheck != null) // skip duplicates
                                            {
                                                continue;
                                            }
                                            try
                                            {
                                                duplicateRemover.put(title, Boolean.TRUE);
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                        // Output maps rename the input's "lng" key to "lon", the
                                        // key onItemClick reads.
                                        finalList.add(AppUtils.mapOf("lat", item.get("lat"),
                                                "lon", item.get("lng"),
                                                "address", item.get("address")));
                                    }
                                }
                                else if (geoType == 0)
                                {
                                    // The title joins the trimmed, non-blank values of full_name,
                                    // place_name, adm1 and cc1 with ", ". For example, " Cafe ",
                                    // "Berlin", "" and "DE" give "Cafe, Berlin, DE". An entry with
                                    // none of these is dropped.
                                    ArrayList addressParts = new ArrayList(5);
                                    addTrimmed(item.get("full_name"), addressParts);
                                    addTrimmed(item.get("place_name"), addressParts);
                                    addTrimmed(item.get("adm1"), addressParts);
                                    addTrimmed(item.get("cc1"), addressParts);

                                    Object title = null;
                                    if (addressParts.size() > 0)
                                    {
                                        Object titleCheck = null;
                                        title = AppUtils.joinCollection(addressParts, ", ");
                                        titleCheck = title;
                                        // Only a String title is checked for duplicates; once
                                        // parts exist, the row is added either way.
                                        if ((title != null) && (titleCheck instanceof String))
                                        {
                                            titleCheck = duplicateRemover.get(title);
                                            if (titleCheck != null) // skip duplicates
                                            {
                                                continue;
                                            }
                                            try
                                            {
                                                duplicateRemover.put(title, Boolean.TRUE);
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                        finalList.add(AppUtils.mapOf("lat", item.get("lat"),
                                                "lon", item.get("lng"),
                                                "address", title.toString()));
                                    }
                                }
                                else
                                {
                                    Object title = null;
                                    // Other sources use their raw address field as it is. Entries
                                    // without one are skipped, and only String addresses are
                                    // checked for duplicates.
                                    title = item.get("address");
                                    // skip results without an address
                                    if (title == null)
                                    {
                                        continue;
                                    }
                                    Object titleCheck = null;
                                    titleCheck = title;
                                    if ((title != null) && (titleCheck instanceof String))
                                    {
                                        titleCheck = duplicateRemover.get(title);
                                        if (titleCheck != null) // skip duplicates
                                        {
                                            continue;
                                        }
                                        try
                                        {
                                            duplicateRemover.put(title, Boolean.TRUE);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                    finalList.add(AppUtils.mapOf("lat", item.get("lat"),
                                            "lon", item.get("lng"),
                                            "address", title.toString()));
                                }
                            }
                        }
                        // locations is replaced by the filtered list; the raw geoList assigned
                        // above does not survive this branch.
                        locations = finalList;
                    }
                    else // Maybe a reverse geo search instead?
                    {
                        ArrayList reverseGeoList = AppUtils.getList("RTMReverseGeo", rootHashMap);
                        ArrayList finalList = null;
                        if (reverseGeoList != null)
                        {
                            locations = reverseGeoList;
                            finalList = new ArrayList();
                            // Without a device position from lastLocation, finalList stays empty
                            // and the name check below reports 2001.
                            if (location != null)
                            {
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();
                                ArrayList addressParts = null;
                                int count = reverseGeoList.size();
                                for (int i = 0; i < count; i++)
                                {
                                    HashMap item = AppUtils.getMapAt(reverseGeoList, i);
                                    addressParts = new ArrayList(5);

                                    addTrimmed(item.get("full_name"), addressParts);
                                    addTrimmed(item.get("place_name"), addressParts);
                                    addTrimmed(item.get("adm1"), addressParts);
                                    addTrimmed(item.get("cc1"), addressParts);

                                    // An entry with no address parts gets an empty-string title
                                    // rather than being dropped.
                                    Object title = "";
                                    if (addressParts.size() > 0)
                                    {
                                        title = AppUtils.joinCollection(addressParts, ", ");
                                    }

                                    // Street-level results carry their own coordinates, others use the device location
                                    double latitude = 0;
                                    double longitude;
                                    // accuracy must be a String when present. With "street", lat
                                    // and lon are read from the entry, each either parsed from a
                                    // String by NumberParser or taken from a Number; if lon is
                                    // neither, both fall back to the device position. Any other
                                    // accuracy uses the device position, and a missing accuracy
                                    // leaves both at 0.
                                    String result = (String) item.get("accuracy");
                                    if (result != null)
                                    {
                                        if (result.equals("street"))
                                        {
                                            Object value = item.get("lat");
                                            if (value instanceof String)
                                            {
                                                latitude = NumberParser.parseNumber((String) value).doubleValue();
                                            }
                                            else if (value instanceof Number)
                                            {
                                                latitude = ((Number) value).doubleValue();
                                            }

                                            value = item.get("lon");
                                            if (value instanceof String)
                                            {
                                                longitude = NumberParser.parseNumber((String) value).doubleValue();
                                            }
                                            else if (value instanceof Number)
                                                longitude = ((Number) value).doubleValue();
                                            else
                                            {
                                                latitude = lat;
                                                longitude = lng;
                                            }
                                        }
                                        else
                                        {
                                            latitude = lat;
                                            longitude = lng;
                                        }
                                    }
                                    else
                                    {
                                        longitude = 0;
                                    }

                                    Object node = AppUtils.mapOf("lat", latitude,
                                            "lon", longitude,
                                            "address", title.toString());
                                    finalList.add(node);
                                }

                            }

                            // One row is kept for every reverse entry, including those with an
                            // empty title.
                            locations = finalList;
                        }
                        else
                        {
                            // When neither list is present, locations is cleared and the method
                            // returns without touching names, addresses or the adapter, so the
                            // previous rows stay on screen.
                            locations = null;
                            return;
                        }
                    }

                    // Now grab just names and addresses for display purposes
                    names = new ArrayList();
                    addresses = new ArrayList();
                    // Each address is split on ", ": the first part becomes the row name and the
                    // remaining parts, joined by joinTail, become the row address. For example, a
                    // single part like "Berlin" gives name "Berlin" and an empty address. Entries
                    // with a null address add nothing.
                    int placeCount = locations.size();
                    for (int i = 0; i < placeCount; i++)
                    {
                        HashMap item = AppUtils.getMapAt(locations, i);
                        if (item != null)
                        {
                            Object address = AppUtils.getStringOrDefault(item, "address", null);
                            String place = null;
                            String[] parts = null;
                            if (address != null)
                            {
                                parts = ((String) address).split(", ");
                            }
                            if ((parts != null) && (parts.length > 0))
                            {
                                place = parts[0];
                                address = "";
                                if (parts.length > 1)
                                {
                                    address = AppUtils.joinTail(", ", parts);
                                }
                            }

                            if (place != null)
                            {
                                names.add(place);
                                addresses.add(address);
                            }
                        }
                    }

                    // If we don't have a good list, just show the error screen again
                    if ((names.size() == 0) || (names.size() != addresses.size()))
                    {
                        // An empty result or mismatched list sizes take the 2001 path, which
                        // clears all three lists.
                        handleError(2001);
                    }
                    else
                    {
                        showResults();
                    }

                }
                else
                {
                    handleError(2001);
                }


            }
            else
            {
                handleError(2001);
            }
        }
        else if (eventId.equals("AppHasLocationPermissionsGranted"))
        {
            // With permission granted, startLocating runs again and now takes its fetch branch.
            startLocating();
        }
        else if (eventId.equals("AppHasLocationPermissionsDenied"))
        {
            // On denial, a toast is shown and stopLocating restores the search field and header
            // icon.
            Toast.makeText(context, context.getString(R.string.NEARBY_LOCATION_UNAVAILABLE), Toast.LENGTH_SHORT).show();
            stopLocating();
        }
    }

    /**
     * Appends value trimmed, if it is non-null and not blank after trimming. value must be a
     * String, or the cast throws.
     */
    public static void addTrimmed(Object value, ArrayList list)
    {
        if (value != null)
        {
            String tVal = ((String) value).trim();
            if (tVal.length() > 0)
                list.add(tVal);
        }
    }

    @Override
    public final void onItemClick(BaseListView parent, RecyclerView.ViewHolder itemHolder)
    {
        // The holder position indexes locations directly, so rows and locations entries must stay
        // in the same order.
        int position = itemHolder.getPosition();
        HashMap dataRow = null;

        // In edit mode, the chosen row's address and coordinates go back through the hosting
        // activity and this form closes. Otherwise a short-form LocationEditor is started
        // with the same values under request code 1, and exceptions there are swallowed.
        if (isEditMode)
        {
            //close the activity and pass back the data
            dataRow = AppUtils.getMapAt(locations, position);

            Intent i = new Intent();
            // The bundle's name, latitude and longitude keys carry the row map's address, lat and
            // lon.
            Bundle values = AppUtils.makeBundle("name", AppUtils.getStringOrDefault(dataRow, "address", null),
                    "latitude", AppUtils.getDouble("lat", dataRow),
                    "longitude", AppUtils.getDouble("lon", dataRow));
            i.putExtras(values);
            if (getActivity2() != null)
                getActivity2().handleIntent(i);

            // closeForm runs even when no activity is attached to receive the intent.
            closeForm();
        }
        else
        {
            try
            {
                dataRow = AppUtils.getMapAt(locations, position);

                // Start an edit location activity (short form view)
                Intent i = new Intent(context, RTMEditControllerActivity.class);
                Bundle values = AppUtils.makeBundle("name", AppUtils.getStringOrDefault(dataRow, "address", null),
                        "latitude", AppUtils.getDouble("lat", dataRow),
                        "longitude", AppUtils.getDouble("lon", dataRow));
                // "shortForm" goes under the same "value" key this class checks for "editAddress".
                // LocationEditor is named through the initClass extra, with the bundle passed as
                // initBundle.
                values.putString("value", "shortForm");
                i.putExtra("initClass", LocationEditor.class);
                i.putExtra("initBundle", values);
                // Request code 1 matches onActivityResult, which closes this form on RESULT_OK.
                if (getActivity2() != null)
                    ((RTMEditControllerActivity) getActivity2()).startActivityForResult(i, 1);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public final void onItemLongClick(BaseListView parent, RecyclerView.ViewHolder itemHolder)
    {
    }

    /**
     * Builds alert dialogs for codes 2002 (network error title) and 2003 (unavailable title). Both
     * use the same network-error message and an OK button wired to clickListener; any other id
     * returns null.
     */
    @Override
    public final Dialog createDialog(int id, RTMEditControllerActivity activity, DialogInterface.OnClickListener clickListener)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 2002:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE));
                builder.setMessage(activity.getString(R.string.SYNC_ERROR_NETWORK_ERROR));
                builder.setPositiveButton(R.string.GENERAL_OK, clickListener);
                RTMActivity.applyAlertIcon(builder);
                dialog = builder.create();
            }
            break;
            case 2003:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE));
                builder.setMessage(activity.getString(R.string.SYNC_ERROR_NETWORK_ERROR));
                builder.setPositiveButton(R.string.GENERAL_OK, clickListener);
                RTMActivity.applyAlertIcon(builder);
                dialog = builder.create();
            }
            break;
        }
        return dialog;
    }

    /**
     * URL-encodes the text as UTF-8, so spaces become plus signs. On an exception it logs and
     * returns null, which search turns into error 2001.
     */
    public static String encodeQuery(String value)
    {
        String result = null;
        try
        {
            result = URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e)
        {
            AppUtils.logException("RTMAddLocationController", "encodeString", e);
        }
        return result;
    }


}
