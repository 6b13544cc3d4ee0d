/*
 * Form screen that lists the users a task list is shared with. The constructor finds the list from
 * the bundle's "sID", resolved through resolveAlias and the application's list cache, takes its
 * permissions as the users and sorts them by display name. onContentReady builds the content: a
 * title, separators, a list view whose adapter reads the users, and a footer sentence with a
 * marked learn-more part. Tapping the footer calls onClick, which opens the help page through the
 * column activity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.filter.BaseFilter;
import app.model.Contact;
import app.model.ListPermission;
import app.model.TaskList;
import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.RTMListView;

import java.util.ArrayList;
import java.util.Collections;

public final class SharingUsersSettings extends FormController {
    /**
     * Null when no list was found. onContentReady then gives the adapter a new empty list.
     */
    public ArrayList users = null;
    public MixedListAdapter userAdapter = null;
    public RTMListView userListView = null;

    /**
     * Null when the bundle is missing, has no "sID", or the resolved id is not in listCacheA.
     */
    public TaskList shareList = null;

    public SharingUsersSettings(RTMEditControllerActivity rTMEditControllerActivity, Bundle bundle) {
        super(rTMEditControllerActivity, bundle);
        ArrayList arrayList;
        if (bundle != null) {
            String string = bundle.getString("sID");
            if (string != null) {
                RTMApplication rTMApplication = this.application;
                // The id passes through resolveAlias before the cache lookup.
                this.shareList = (TaskList) rTMApplication.listCacheA.get(rTMApplication.resolveAlias(string));
            }
        }
        TaskList taskList = this.shareList;
        if (taskList != null) {
            ArrayList arrayList2 = taskList.permissions;
            // A null or empty permissions list is replaced by a fresh list, which is not attached
            // to the task list.
            if (arrayList2 == null || arrayList2.size() == 0) {
                arrayList = new ArrayList();
            } else {
                // This is the list's own permissions object, so the sort below reorders it in
                // place.
                arrayList = this.shareList.permissions;
            }
            // Example: display names "bob", "Alice", "carol" sort as Alice, bob, carol.
            // Permissions whose contact is unknown get "" and sort first.
            this.users = arrayList;
            // Sorted by the name shown for each user.
            Collections.sort(arrayList, (a, b) -> userName(a).compareToIgnoreCase(userName(b)));
        }
    }

    @Override
    public final void onClick(View view) {
        // The query carries DisplayDimens.isTablet as true or false.
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("https://www.app.example/help/answer/basics-share-sharelist?tablet=" + DisplayDimens.isTablet));
        RTMOverlayController controller = RTMColumnActivity.getInstance();
        RTMColumnActivity.startViewIntent(controller, intent);
    }

    @Override
    public final int getLayoutMode() {
        return 4;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return RTMApplication.instance.getString(R.string.LIST_PERMISSIONS_TITLE);
    }

    @Override
    public final void onContentReady(RTMViewGroup rTMViewGroup) {
        Context context = this.context;
        TextView textView = new TextView(context);
        textView.setTextSize(1, 16.0f);
        textView.setTextColor(-9671566);
        textView.setPadding(DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(30), 0, DisplayDimens.dp5);
        textView.setText(context.getString(R.string.INTERFACE_SHARING_SETTINGS_SCREEN_USERS_TITLE).toUpperCase());
        this.userListView = new RTMListView(context);
        this.userListView.setBackgroundColor(-1);
        this.userListView.setSelector(new ColorDrawable(0));
        // The adapter's items are the users list object itself, so changes to users show up in the
        // list.
        MixedListAdapter mixedListAdapter = new MixedListAdapter(this.application, 1);
        this.userAdapter = mixedListAdapter;
        if (this.users == null) {
            mixedListAdapter.items = new ArrayList();
        } else {
            mixedListAdapter.items = this.users;
        }
        this.userListView.setAdapter(this.userAdapter);
        View view = new View(context);
        view.setBackgroundColor(-2039584);
        View view2 = new View(context);
        view2.setBackgroundColor(-2039584);
        TextView textView2 = new TextView(context);
        textView2.setTextColor(-9671566);
        textView2.setPadding(DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.dp10, DisplayDimens.taskNameMargin, 0);
        textView2.setTextSize(14.0f);
        RTMApplication rTMApplication = this.application;
        // The learn-more text is wrapped in {START_LINK} and {END_LINK} markers, and the whole
        // sentence goes to spanMarked with the tag "LINK".
        String str = "{START_LINK}" + rTMApplication.getString(R.string.PRO_LEARN_MORE) + "{END_LINK}";
        textView2.setText(BaseFilter.spanMarked(2, rTMApplication.getString(R.string.INTERFACE_SHARING_SETTINGS_SCREEN_EDIT_ON_WEB) + " " + str, "LINK"));
        // The whole footer view is the click target, not only the marked part.
        textView2.setOnClickListener(this);
        // Views stack in this order: title, separator, user list, separator, footer.
        rTMViewGroup.addView(textView, -1, -2);
        rTMViewGroup.addView(view, -1, DisplayDimens.gridColumnScale);
        rTMViewGroup.addView(this.userListView, -1, -2);
        rTMViewGroup.addView(view2, -1, DisplayDimens.gridColumnScale);
        rTMViewGroup.addView(textView2, -1, -2);
    }

    /**
     * The display name of the permission's contact, or "" for an unknown contact.
     */
    public final String userName(Object permission) {
        // The contact id passes through resolveContactId before the lookup, and the argument must
        // be a ListPermission.
        Contact contact = (Contact) this.application.contactsById.get(this.application.resolveContactId(((ListPermission) permission).contactId));
        String name = contact != null ? contact.getDisplayName() : null;
        return name != null ? name : "";
    }
}
