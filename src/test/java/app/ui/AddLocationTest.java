/*
 * Drives the add-location form in two ways: with geo replies posted as TokenCheckThread does, and
 * with lookups answered by a SyncServer stub from its stored places. Each reply becomes Pair rows
 * in locationAdapter.items, and picking a row starts an activity whose initClass is
 * LocationEditor, with the place in its bundle.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.TokenCheckThread;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.SyncServer;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddLocationTest {
    private static RTMEditControllerActivity open() {
        // Seeds the account before the activity is built; the looper is then idled so work posted
        // during start-up has run.
        Account.seed();
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", AddLocationController.class);
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A geo lookup reply, handed over as TokenCheckThread does, lists places; a row opens the short editor. */
    @Test
    public void lookupResultsAndPick() {
        RTMEditControllerActivity a = open();
        AddLocationController form = (AddLocationController) a.controller;

        // An answer with no places: the empty state stays, with no rows.
        TokenCheckThread.postMessage(1, "{\"RTMGeo\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, form.locationAdapter.items.size());

        TokenCheckThread.postMessage(1, "{\"RTMGeo\":["
                + "{\"source\":3,\"choice\":true,\"address\":\"Anywhere\"},"
                + "{\"source\":3,\"address\":\"Cafe Blue, 1 Main St, Springfield\",\"lat\":40.5,\"lng\":-74.25},"
                + "{\"source\":1,\"address\":\"Cafe Blue, 1 Main St, Springfield\",\"lat\":1,\"lng\":1},"
                + "{\"source\":0,\"full_name\":\" Springfield Park \",\"adm1\":\"IL\",\"cc1\":\"US\",\"lat\":39.8,\"lng\":-89.6}]}");
        shadowOf(Looper.getMainLooper()).idle();
        // The choice entry gives no row, and the two entries with the same address give only one.
        // An address splits at its first comma, so "Name, rest" prints as Pair{rest Name}.
        // full_name is trimmed, with adm1 and cc1 joined by ", ".
        assertEquals("[Pair{1 Main St, Springfield Cafe Blue}, Pair{IL, US Springfield Park}]", form.locationAdapter.items.toString());
        assertTrue(form.searchField.isEnabled());

        RecyclerView.ViewHolder row = form.locationAdapter.onCreateViewHolder(new FrameLayout(a), 0);
        // Binding row 0 by hand gives onItemClick the holder for the first place.
        form.locationAdapter.bindViewHolder(row, 0);
        form.onItemClick(null, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationEditor.class, next.getSerializableExtra("initClass"));
        android.os.Bundle b = next.getBundleExtra("initBundle");
        // The bundle holds the full address as name and the source 3 coordinates, 40.5 and -74.25,
        // not the repeat's 1 and 1.
        assertEquals("shortForm Cafe Blue, 1 Main St, Springfield 40.5 -74.25", b.getString("value") + " " + b.getString("name") + " " + b.getDouble("latitude") + " " + b.getDouble("longitude"));
    }

    /** Lookups from the stub's kept places: an address lists those holding its words, a device fix the nearest. */
    @Test
    public void lookupsAnswerFromKeptPlaces() throws Exception {
        SyncServer server = new SyncServer();
        try {
            server.setData("places", Arrays.asList(
                    Account.map("full_name", "Cafe Blue", "place_name", "1 Main St", "adm1", "Springfield", "lat", 40.5, "lng", -74.25),
                    Account.map("full_name", "Springfield Park", "adm1", "IL", "cc1", "US", "lat", 39.8, "lng", -89.6)));
            AddLocationController form = (AddLocationController) open().controller;
            form.searchField.setText("main springfield");
            form.search();
            // The field is enabled again once a reply is shown, as the first test asserts, so it
            // marks the lookup as done.
            SyncServer.await(form.searchField::isEnabled);
            // Both words must match: only the first place has "main", though both have
            // "springfield".
            assertEquals("[Pair{1 Main St, Springfield Cafe Blue}]", form.locationAdapter.items.toString());

            // The permission check asks an open main screen first; none is open in this test.
            RTMColumnActivity.activityRef = null;
            shadowOf(RTMApplication.instance).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
            form.startLocating();
            Location here = new Location("gps");
            here.setLatitude(39.7);
            here.setLongitude(-89.5);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RTMApplication.instance.getSystemService("location")).simulateLocation(here);
            SyncServer.await(() -> form.locationAdapter.items.toString().contains("Park"));
            // The fix at 39.7, -89.5 lies about 0.14 degrees from the park and far from the other
            // place, so only the park is listed.
            assertEquals("[Pair{IL, US Springfield Park}]", form.locationAdapter.items.toString());
            // locations holds the raw place maps behind the rows, here the park with lat 39.8.
            assertEquals(39.8, (Double) ((Map) form.locations.get(0)).get("lat"), 0);
        } finally {
            // Stopped in finally so a failed assertion does not leave the stub running.
            server.stop();
        }
    }
}
