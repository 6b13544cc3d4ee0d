/*
 * Inspects touches before the list handles them. On each ACTION_DOWN it first resets
 * forwardingToCard. If the press lands on the sticky header while it is shown in SUBTASKS mode,
 * the gesture is claimed. Otherwise a press outside the panel's active view closes that view. Once
 * claimed, the rest of the gesture is passed to the header until it ends.
 */
package app.listdrag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ui.TaskCardMode;

/**
 * This class intercepts the user input to the list. Touches on a visible task card in subtasks
 * mode are forwarded to the card. A touch outside the active view closes it.
 */
public final class TouchInterceptListener
        implements RecyclerView.OnItemTouchListener {

    public final StickyHeaderList panel;

	public TouchInterceptListener(final StickyHeaderList panel) {
		this.panel = panel;
	}

    @Override
    public final boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e)
    {
        final int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            panel.forwardingToCard = false;
            if (panel.stickyHeader.getVisibility() == View.VISIBLE && panel.stickyHeader.getMode() == TaskCardMode.SUBTASKS) {
                final Rect rect = new Rect();
                panel.stickyHeader.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    panel.forwardingToCard = true;
                    // Returning true claims the gesture, so its later events go to onTouchEvent
                    // instead of the list's children.
                    return true;
                }
            }
            if (panel.activeView != null) {
                final Rect rect = new Rect();
                panel.activeView.getHitRect(rect);
                // A press outside the active view closes it. The method still returns false, so
                // the list goes on handling that same press.
                if (!rect.contains((int) e.getX(), (int) e.getY())) {
                    panel.closeActiveView(true);
                }
            }
        }
        return false;
    }

    @Override
    public final void onTouchEvent(final RecyclerView view, final MotionEvent event)
    {
        if (panel.forwardingToCard) {
            panel.stickyHeader.onTouchEvent(event);
            final int action = event.getAction();
            // Clearing the flag on UP or CANCEL stops forwarding when the gesture ends; the next
            // DOWN would reset it anyway.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                panel.forwardingToCard = false;
            }
        }
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept)
    {
        // We don't care
    }
}
