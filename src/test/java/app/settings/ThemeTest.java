/*
 * Checks that a theme name stored in shared preferences is read again when the app handles a
 * configuration change, together with AppCompat's default night mode. Also checks that the theme
 * preview page opens with its list and a drawer.
 */
package app.settings;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rtm.Defaults;
import app.widgets.HomeDrawer;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /** The theme the app applies after a configuration change, for a stored theme name. */
    static int themeAfterChange(SharedPreferences prefs, String name) {
        // commit writes synchronously, so the value is stored before onConfigurationChanged reads
        // it.
        prefs.edit().putString("set.general.theme", name).commit();
        RTMApplication app = RTMApplication.getInstance();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        // Returns whatever value the app left in Defaults.defaultOptions.logLevel after the
        // change.
        return Defaults.defaultOptions.logLevel;
    }

    @Test
    public void storedThemeIsAppliedWithNightMode() {
        SharedPreferences prefs = TestUi.seedAccount();
        assertEquals(13, themeAfterChange(prefs, "dark"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0, themeAfterChange(prefs, "light"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // "system" follows the device's night mode.
        assertEquals(0, themeAfterChange(prefs, "system"));
        // Adds the night qualifier to the Robolectric configuration, which the next call passes to
        // onConfigurationChanged, so "system" now gives the dark value.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(13, themeAfterChange(prefs, "system"));
    }

    @Test
    public void themePageShowsThePreview() throws Exception {
        TestUi.seedAccount();
        Intent i = new Intent().putExtra("initClass", ThemePreviewPage.class);
        // buildActivity fills in the activity class, so the intent carries only the initClass
        // extra.
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        // The page shows once the app has loaded its data.
        assertNotNull(TestUi.waitFor(root, a.getString(R.string.THEME_PREVIEW)));
        assertNotNull(((ThemePreviewPage) a.controller).themeList);
        assertNotNull(findDrawer(root));
    }

    static HomeDrawer findDrawer(View v) {
        // Depth-first search of the view tree that returns the first HomeDrawer it meets, or null
        // when there is none.
        if (v instanceof HomeDrawer) return (HomeDrawer) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                HomeDrawer d = findDrawer(g.getChildAt(k));
                if (d != null) return d;
            }
        }
        return null;
    }
}
