package app.listdrag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listens to the scrolling that the RecyclerView is performing and adjusts the drag start
 * position by the scrolled amount, so a picked up item keeps its dragging position.
 */
public final class ScrollOffsetListener extends RecyclerView.OnScrollListener
{
    public final DragDropDecoration owner;

    public ScrollOffsetListener(final DragDropDecoration owner)
    {
        // The owner's downY field is changed directly on every scroll.
        this.owner = owner;
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        // Scrolled content moves opposite to dy, so the start point follows it. Example: downY 400
        // and dy 50 give 350, which is the same content point.
        owner.downY -= dy;
    }
}
