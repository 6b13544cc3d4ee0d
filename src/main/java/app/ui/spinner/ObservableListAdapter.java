/*
 * Base ListAdapter that keeps its items in a raw ArrayList and passes observer registration on to
 * a DataSetObservable. Whoever changes items calls notifyDataChanged so registered observers
 * refresh. Every row shares one view type, and ids are positions, so they are not stable.
 */
package app.ui.spinner;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

public abstract class ObservableListAdapter
    implements ListAdapter
{
    final public RTMApplication app;
    public DataSetObservable observable;
    public ArrayList items;

    public ObservableListAdapter(RTMApplication app)
    {
        this.app = app;
        observable = new DataSetObservable();
        items = new ArrayList();
    }

    public final void notifyDataChanged() { observable.notifyChanged(); }

    @Override
    public final boolean areAllItemsEnabled() { return true; }

    // lifecycle
    @Override
    public final void finalize()
    {
        // On finalization all observers are unregistered and both references are cleared.
        observable.unregisterAll();
        observable = null;
        items = null;
    }

    @Override
    public final int getCount() { return items.size(); }

    @Override
    public final Object getItem(int position)
    {
        int n = items.size();
        // An out-of-range position, or any position when the list is empty, returns null instead
        // of throwing.
        if (n > 0 && position >= 0 && position < n) return items.get(position);
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is just the position, so it changes when items shift; that is why hasStableIds
        // reports false.
        return position;
    }

    @Override
    public final int getItemViewType(int position) { return 0; }

    @Override
    public final int getViewTypeCount() { return 1;	}

    @Override
    public final boolean hasStableIds() { return false; }

    @Override
    public final boolean isEmpty() { return items.size() == 0; }

    @Override
    public final boolean isEnabled(int position) { return true; }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer)
    {
        observable.registerObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        observable.unregisterObserver(observer);
    }
}
