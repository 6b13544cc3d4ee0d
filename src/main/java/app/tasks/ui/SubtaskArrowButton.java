/*
 * Borderless, centered arrow image button that can hold a weak link back to its TaskCardView
 * without keeping the card reachable.
 */
package app.tasks.ui;

import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.widgets.FadingImageButton;

/** The subtask header arrow button. */
public final class SubtaskArrowButton extends FadingImageButton {
    public WeakReference parentSectionRef = null;

    public SubtaskArrowButton(Context context) {
        super(context);
        setBackgroundDrawable(null);
        setScaleType(ImageView.ScaleType.CENTER);
    }

    public TaskCardView getParentSectionTitle() {
        // Null until setParentSectionTitle is called, or after the card has been collected.
        return parentSectionRef == null ? null : (TaskCardView) parentSectionRef.get();
    }

    public void setParentSectionTitle(TaskCardView parent) {
        parentSectionRef = new WeakReference(parent);
    }
}
