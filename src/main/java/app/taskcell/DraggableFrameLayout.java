package app.taskcell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that can be dragged by its handle. position is the adapter row it shows.
 */
public class DraggableFrameLayout extends FrameLayout {
    public int position = -1;

    public DraggableFrameLayout(Context context) {
        super(context);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The view a drag starts from; a row without one cannot be dragged.
     */
    public View getDragHandleView() {
        return null;
    }

    public void setDraggable(boolean draggable) {
    }

    public void onDragStart() {
    }

    public void onDragEnd() {
    }
}
