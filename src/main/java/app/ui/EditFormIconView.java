/*
 * Recolours an image view with the theme's edit-form icon tint each time updateColors runs, unless
 * tinting has been turned off.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.widgets.Formattable;

public final class EditFormIconView extends ImageView implements Formattable {
    /**
     * Starts true. When it is false, updateColors leaves any existing colour filter as it is.
     */
    public boolean tintEnabled;

    public EditFormIconView(Context context) {
        super(context);
        // No tint is applied at construction. It appears only once updateColors is called.
        this.tintEnabled = true;
    }

    @Override
    public final void updateColors() {
        if (this.tintEnabled) {
            setColorFilter(new PorterDuffColorFilter(ThemeManager.colorFor(ThemeColor.editFormIconTint), PorterDuff.Mode.SRC_IN));
        }
    }
}
