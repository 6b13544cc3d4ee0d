/*
 * Task list picker with no header rows, no new-item info and no edit intent; its items come
 * straight from the application without any filtering or sorting here.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;

import com.zenderex.MobileRTM.RTMApplication;

import app.ui.ListPickerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskListMenu extends ListPickerAdapter {

    /**
     * @param context the context of the new instance.
     */
    public TaskListMenu(Context context) {
        super(context, 4, 1);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getHeaderCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<String, Object> getNewItemInfo() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Intent createEditIntent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void loadItems() {
        // A raw list from getLists(false, true). baseItems is cleared and refilled with it on
        // every load, so items from an earlier load do not remain.
        ArrayList items = RTMApplication.instance.getLists(false, true);
        baseItems.clear();
        baseItems.addAll(items);
    }
}
