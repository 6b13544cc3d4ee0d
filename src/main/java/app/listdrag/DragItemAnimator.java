package app.listdrag;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom RecyclerView.ItemAnimator for the list view.
 *
 * Extends DefaultItemAnimator and overrides {@link #animateChange} so that
 * a change notification dispatches the change-finished callback immediately
 * instead of starting a crossfade.
 * Non-change events are delegated to the parent DefaultItemAnimator.
 */
public final class DragItemAnimator
        extends DefaultItemAnimator
{
    /**
     * Dispatch change-finished immediately and skip the crossfade animation
     * entirely.  Returns false since no animation is run.
     */
    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder,
        RecyclerView.ViewHolder newHolder,
      int fromX, int fromY,
      int toX, int toY)
    {
        // The old holder is finished first, then the new one.
        dispatchChangeFinished(oldHolder, true);
        // When a change reuses the same holder, this skips a second finish call for it.
        if (newHolder != null && newHolder != oldHolder)
            dispatchChangeFinished(newHolder, false);
        // Signals the end only when no other animation is still running.
        if (!isRunning())
            dispatchAnimationsFinished();
        return false;
    }
}
