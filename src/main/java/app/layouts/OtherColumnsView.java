package app.layouts;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row behind the card stack holding the sidebar column and the background. state is true while
 * the columns are snapped aside, so the card stack hands scrolls back to the activity.
 */
public final class OtherColumnsView extends LinearLayout {
    public boolean state = false;

    public OtherColumnsView(Context context) {
        super(context);
    }
}
