/*
 * A FrameLayout for the list's top header row that takes part in the Draggable contract but
 * refuses drags: canDrag returns false, the drag callbacks do nothing, and its position and bounds
 * come from the position field and its current layout.
 */
package app.tasklist;

import android.content.Context;
import android.widget.FrameLayout;

import app.callbacks.Draggable;

public final class TaskListHeaderView extends FrameLayout implements Draggable
{
	public int position = -1;

	public TaskListHeaderView(Context context) {
		super(context);
	}

	@Override
	public boolean canDrag() {
		return false;
	}

	@Override
	public void onDragStarted() { }

	@Override
	public void onDragMoved(int x) { }

	@Override
	public void onDragEnded() { }

	@Override
	public void onDragCancelled() { }

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int getOriginalTop() {
		return getTop();
	}

	@Override
	public int getOriginalBottom() {
		return getBottom();
	}

}
