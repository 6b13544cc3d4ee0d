/*
 * Bold, borderless Edit/Done button that keeps a weak link back to the TaskCardView that owns it,
 * so the button does not keep the card reachable.
 */
package app.tasks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import java.lang.ref.WeakReference;

/** The Edit/Done button for the subtask header. */
public final class SubtaskActionButton extends Button {
    public WeakReference parentSectionRef = null;

    public SubtaskActionButton(Context context) {
        super(context);
        setBackgroundDrawable(null);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        setGravity(Gravity.RIGHT | Gravity.BOTTOM);
    }

    public TaskCardView getParentSectionTitle() {
        // Returns null when no card was ever set or the card has been garbage-collected.
        return parentSectionRef == null ? null : (TaskCardView) parentSectionRef.get();
    }

    public void setParentSectionTitle(TaskCardView parent) {
        parentSectionRef = new WeakReference(parent);
    }
}
