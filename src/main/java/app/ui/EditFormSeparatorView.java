/*
 * Fills a plain view with the theme's edit-form separator colour, at construction and again on
 * each updateColors call.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.widgets.Formattable;

public final class EditFormSeparatorView extends View implements Formattable {
    public EditFormSeparatorView(Context context) {
        super(context);
        updateColors();
    }

    @Override
    public final void updateColors() {
        setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
    }
}
