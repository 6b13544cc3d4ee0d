/*
 * Runnable that applies a deferred change to a SwipeableTaskRow, selected by actionType.
 */
package app.taskcell;

import android.graphics.Color;
import android.view.View;

public final class DelayedViewCleanup implements Runnable {
	public final SwipeableTaskRow target;
	public final int actionType;
	public DelayedViewCleanup(SwipeableTaskRow taskCellView, int actionType) {
		this.actionType = actionType;
		this.target = taskCellView;
	}

	@Override
	public final void run() {
		switch (actionType) {
			// Type 0 hides the task cell and clears the content panel background, but leaves the
			// views attached.
			case 0: {
				target.taskCell.setVisibility(View.INVISIBLE);
				target.contentPanel.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			default: {
				// Any other type detaches both side panels; nulling the fields makes a repeat run
				// do nothing.
				if (target.leftPanel != null) {
					target.removeView(target.leftPanel);
					target.leftPanel = null;
				}
				if (target.rightPanel != null) {
					target.removeView(target.rightPanel);
					target.rightPanel = null;
				}
				break;
			}
		}
	}
}
