package app.tasks.ui;

import android.content.Context;
import android.widget.TextView;

/** The title view of a task card section. */
public final class SubtaskTitleView extends TextView {

    /**
     * TaskCardView.onTouchDown tests for this type when deciding whether a disabled child may be
     * pressed.
     */
    public SubtaskTitleView(Context context) {
        super(context);
    }
}
