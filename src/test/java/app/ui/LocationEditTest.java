/*
 * Walks a place through the location editor: saved from a picked lookup result, used by a task,
 * renamed, saved again under a taken name, and deleted. open always passes an initBundle, holding
 * either the picked result's name and coordinates or an sID, and drains the main looper. place
 * returns the first stored place with the given name, or null.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.model.Place;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationEditTest {
    static LocationEditor open(Bundle b) {
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", LocationEditor.class);
        i.putExtra("initBundle", b);
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (LocationEditor) a.controller;
    }

    static Place place(String name) {
        for (Object p : RTMApplication.instance.locationsById.values()) if (name.equals(((Place) p).name)) return (Place) p;
        return null;
    }

    /** A picked lookup result saved as a place, used by a task, renamed, then deleted. */
    @Test
    public void createRenameDeletePlace() {
        RTMApplication app = Account.seed();
        Bundle picked = AppUtils.makeBundle("name", "Cafe Blue, 1 Main St", "latitude", 40.5, "longitude", -74.25);
        picked.putString("value", "shortForm");
        LocationEditor form = open(picked);
        // The typed name becomes the place name, while the picked name is kept as its address, as
        // the next assertion checks.
        form.nameField.setText("Cafe");
        form.onBackRequested();
        Place cafe = place("Cafe");
        assertEquals("40.5 -74.25 Cafe Blue, 1 Main St", cafe.latitude + " " + cafe.longitude + " " + cafe.address);

        String series = Account.task("Coffee beans @Cafe").seriesId;
        // The @Cafe token links the task's series to the new place.
        assertEquals(cafe.id, app.locationIdBySeriesId.get(series));
        form = open(AppUtils.makeBundle("sID", cafe.id));
        form.nameField.setText("Cafe Blue");
        form.onBackRequested();
        // The same Place object is renamed in place, so the earlier reference sees the new name.
        assertEquals("Cafe Blue", cafe.name);
        // The location search matches the new name case-insensitively, and the address contains
        // "blue".
        assertEquals("Coffee beans", search.TaskFilterTest.find("location:\"cafe blue\" AND isLocated:true AND locationContains:blue"));

        // A second place of a taken name gets a number.
        form = open(picked);
        form.nameField.setText("Cafe Blue");
        form.onBackRequested();
        // A taken name gets a numeric suffix: the first duplicate becomes "Cafe Blue 1" and the
        // next "Cafe Blue 2".
        assertNotNull(place("Cafe Blue 1"));
        form = open(picked);
        form.nameField.setText("Cafe Blue");
        form.onBackRequested();
        assertNotNull(place("Cafe Blue 2"));

        form = open(AppUtils.makeBundle("sID", cafe.id));
        // onDestroy on an existing place's form deletes it and drops the series link to it as
        // well.
        form.onDestroy();
        assertNull(app.locationsById.get(cafe.id));
        assertNull(app.locationIdBySeriesId.get(series));
    }
}
