/*
 * Forwards touches that land outside a dialog's content view to the dialog as outside touches,
 * while touches inside reach the views normally. The content offset comes from the bounds given at
 * construction.
 */
package app.ui2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int left;
    public final int touchSlop;
    public final int top;

    public DialogTouchListener(Dialog dialog, Rect contentBounds) {
        this.dialog = dialog;
        this.left = contentBounds.left;
        this.top = contentBounds.top;
        // Touch slop is read once here; the pre-P path uses it to place the forwarded event beyond
        // that slop.
        this.touchSlop = ViewConfiguration.get(dialog.getContext())
                .getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View foreground = v.findViewById(android.R.id.content);

        // boundaries step
        int l = foreground.getLeft() + left;
        // Despite the names, width and height hold the right and bottom edges. For example, left
        // 10, content left 0 and width 200 give an edge range of 10 to 210.
        int width = l + foreground.getWidth();

        int top = this.top;
        int t = top + foreground.getTop();
        int height = t + foreground.getHeight();

        RectF foregroundBounds = new RectF(l, t, width, height);

        // check if touch is within boundaries
        if (foregroundBounds.contains(event.getX(), event.getY())) {
            // Returning false leaves the event unconsumed, so views inside the content still
            // receive it.
            return false;
        }

        // a release outside the content is reported to the dialog as an outside touch
        MotionEvent forgetMotion = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            forgetMotion.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            forgetMotion.setAction(MotionEvent.ACTION_DOWN);
            // Below Android P the action becomes ACTION_DOWN, overriding any ACTION_OUTSIDE set
            // above. The event is moved to one pixel past the negative slop, e.g. slop 8 gives
            // (-9, -9).
            int outsideCoordinate = -touchSlop - 1;
            forgetMotion.setLocation(outsideCoordinate, outsideCoordinate);
        }

        v.performClick();
        return dialog.onTouchEvent(forgetMotion);
    }
}
