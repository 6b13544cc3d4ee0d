package com.zenderex.MobileRTM.Controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen asks for it after a launch; the screen itself can't be created here (its lists
 * need RecyclerView's poolingcontainer, which the build doesn't bring), so the prompt runs on an
 * attached main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {
    @Test
    public void asksForNotificationsOnlyWhileNotGranted() {
        RTMColumnActivity main = Robolectric.buildActivity(RTMColumnActivity.class).get();
        main.requestNotificationPermissionsIfNeeded();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, asked.requestedPermissions);

        shadowOf(main).grantPermissions("android.permission.POST_NOTIFICATIONS");
        RTMColumnActivity again = Robolectric.buildActivity(RTMColumnActivity.class).get();
        again.requestNotificationPermissionsIfNeeded();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
