/*
 * Exercises the tag edit form hosted in RTMEditControllerActivity. open builds the activity with
 * the form class and an optional bundle that names an existing tag. Each test fills fields, calls
 * onBackRequested to save, then reads the app's filterCache, secondaryCache and tagsBySeriesId.
 * The cases cover adding a tag without Pro, a manual sort order on a tag that tasks carry, and a
 * rename.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.model.TagProperty;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagEditTest {
    /**
     * Puts initClass always, but initBundle only when b is non-null; a null bundle opens the form
     * for a new tag. Idling the main looper runs pending main-thread work before the controller is
     * returned.
     */
    static TagEditController open(Bundle b) {
        Intent i = new Intent(RTMApplication.instance, RTMEditControllerActivity.class);
        i.putExtra("initClass", TagEditController.class);
        if (b != null) i.putExtra("initBundle", b);
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (TagEditController) a.controller;
    }

    /** Without Pro the colour row is an upsell; a new tag keeps the default green. */
    @Test
    public void addTagWithoutPro() {
        Account.seed();
        TagEditController form = open(null);
        assertNull(form.colorPicker);
        form.nameField.setText("Errands");
        // Back saves the form. The tag typed as "Errands" is looked up below as errands, so it is
        // stored under the lowercased name.
        form.onBackRequested();
        RTMApplication app = RTMApplication.instance;
        assertNotNull(app.filterCache.get("errands"));
        assertEquals(0xff73a341, ((TagProperty) app.secondaryCache.get("errands")).bgColour);
    }

    /** Manual order on a tag that tasks carry keeps those tasks in the order they showed. */
    @Test
    public void manualOrderKeepsTheTagsTasks() {
        Account.seed();
        String first = Account.task("Buy stamps #errands").taskId;
        String second = Account.task("Post letter #errands").taskId;
        Account.task("Read book");
        TagEditController form = open(AppUtils.makeBundle("sID", "errands"));
        // Picks the sort entry whose value is "4". The untagged third task must not end up among
        // the serialized filter's keys, which are expected to be exactly the two tagged task ids.
        form.sortOrderField.bindValue(null, form.sortOrderField.findValue("4"));
        form.onBackRequested();
        TagProperty tag = (TagProperty) RTMApplication.instance.secondaryCache.get("errands");
        assertEquals("4", tag.schemeId);
        assertEquals(AppUtils.mapFromJson(tag.serializedFilter).keySet(), new java.util.HashSet<>(java.util.Arrays.asList(first, second)));
    }

    /** Renaming a tag moves it on the tasks that carry it. */
    @Test
    public void renameMovesTaskTags() {
        RTMApplication app = Account.seed();
        String series = Account.task("Buy stamps #errands").seriesId;
        TagEditController form = open(AppUtils.makeBundle("sID", "errands"));
        form.nameField.setText("Chores");
        form.onBackRequested();
        assertNull(app.filterCache.get("errands"));
        // The series that carried errands now holds only chores, so the old tag is moved rather
        // than copied.
        assertEquals("{chores=true}", ((HashMap) app.tagsBySeriesId.get(series)).toString());
    }
}
