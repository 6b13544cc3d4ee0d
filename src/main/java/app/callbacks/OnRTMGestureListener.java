package app.callbacks;

import android.view.View;

/**
 * Told about a gesture or button on a row: the action code, the row's position and the view.
 */
public interface OnRTMGestureListener {
    void dismissItem(int action, int position, View view);
}
