package app.listdrag;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseListAdapter
        extends RecyclerView.Adapter {

    public android.view.View.OnClickListener changeListener;

    public LongClickListener longClickListener;

    /**
     * BaseListView fills topOffset with backgroundRes and bottomOffset with highlightColor.
     */
    public int topOffset;

    public int bottomOffset;

    /**
     * Called by the owning {@link BaseListView} when this adapter is handed
     * to it via {@link BaseListView#setAdapter}.
     *
     * <p>The base implementation is a no-op.</p>
     */
    public void onAttachedToList()
    {
    }

    public void setBottomOffset(int i) {
        this.bottomOffset = i;
    }

    public void setTopOffset(int i) {
        this.topOffset = i;
    }
}
