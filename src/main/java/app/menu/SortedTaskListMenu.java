/*
 * Shows the task lists as picker items. loadItems takes the lists from the application, drops some
 * of them, sorts the rest and puts them in baseItems. No header rows, new-item info or edit intent
 * are given.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.list.ListPickerAdapter;

import app.model.TaskList;

import app.tasks.AppDataSync;

/**
 * Shows the task lists, sorted.
 *
 */
public final class SortedTaskListMenu extends ListPickerAdapter {

    /**
     * Initializes a new {@link #SortedTaskListMenu} instance.
     * @param context the context of the new instance.
     */
    public SortedTaskListMenu(Context context) {
        super(context, 4);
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
        ArrayList<TaskList> sortedTaskLists = RTMApplication.instance.getTasks();

        // remove excluded lists and lists whose cleaned name is empty
        for (int i = sortedTaskLists.size() - 1; i >= 0; i--) {
            TaskList list = sortedTaskLists.get(i);
            if (list.dateArchived != null || list.position == 1) {
                sortedTaskLists.remove(i);
            } else {
                String fn = list.name;
                if (fn != null) {
                    fn = AppDataSync.removeUnmatchedParens(fn);
                    if (fn.length() == 0) {
                        sortedTaskLists.remove(i);
                    }
                }
            }
        }

        // Sorted with the comparator returned by RTMApplication.getCache().
        Collections.sort(sortedTaskLists, RTMApplication.getCache());

        baseItems.clear();
        baseItems.addAll(sortedTaskLists);
    }
}
