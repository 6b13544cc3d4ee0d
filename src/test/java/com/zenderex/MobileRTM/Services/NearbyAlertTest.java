/*
 * Checks location alerts. A place and a task tagged to it are seeded the way sync and smart add
 * would bring them. A geofence event is then built and handed straight to RTMGeofenceService, and
 * the notifications posted on the location channel are checked. Entering the place posts one alert
 * for a Pro account and nothing for an unpaid one, and leaving it clears the alert.
 */
package com.zenderex.MobileRTM.Services;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyAlertTest {
    /** A place the account has, as sync brings it, with a task there added by smart add. */
    private static void seedPlace(RTMApplication app) {
        HashMap place = new HashMap();
        place.put("id", "p1");
        place.put("name", "Office");
        place.put("latitude", 52.5);
        place.put("longitude", 13.4);
        // Places nest under an outer key and then under their place id, inside objs and locations.
        HashMap places = new HashMap(Collections.singletonMap("1", new HashMap(Collections.singletonMap("p1", place))));
        app.applySyncData(new HashMap(Collections.singletonMap("objs", new HashMap(Collections.singletonMap("locations", places)))), false);
        // The @Office tag in smart add ties the task to the seeded place by its name.
        addTask("Buy stamps @Office");
    }

    /** Hands RTMGeofenceService the intent Play services sends for a transition at the place. */
    private static List<Notification> transition(int type) {
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", type);
        // The request id is the place id p1, and the circle, 100 m in radius, is centred on the
        // place's coordinates.
        Geofence fence = new Geofence.Builder().setRequestId("p1").setCircularRegion(52.5, 13.4, 100)
                .setTransitionTypes(type).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        // The fence list is serialized under the extra key the location library reads, beside the
        // transition type, so the service decodes it like a real event.
        SafeParcelableSerializer.serializeIterableToIntentExtra((List) Collections.singletonList(fence), event, "com.google.android.location.intent.extra.geofence_list");
        Robolectric.buildService(RTMGeofenceService.class).create().get().onHandleWork(event);
        return posted("notifchannellocation");
    }

    @Test
    public void enteringAPlaceShowsItsTasksUntilLeaving() throws Exception {
        RTMApplication app = seed();
        goPro();
        seedPlace(app);
        List<Notification> shown = transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Task location nearby", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Office (1 task)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(RTMColumnActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(14, view.getIntExtra("c_launchTo", 0));
        // After the exit transition, nothing is left on the location channel.
        assertTrue(transition(Geofence.GEOFENCE_TRANSITION_EXIT).isEmpty());
    }

    @Test
    public void unpaidAccountGetsNoNearbyAlert() throws Exception {
        RTMApplication app = seed();
        seedPlace(app);
        // Same place and task but no Pro status, so the enter event must leave the channel empty.
        assertTrue(transition(Geofence.GEOFENCE_TRANSITION_ENTER).isEmpty());
    }
}
