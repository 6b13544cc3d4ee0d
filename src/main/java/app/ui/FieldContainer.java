package app.ui;

import android.content.Context;

import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

/**
 * Holds the fields of a form row: the icon row itself and the vertical column beside the icon.
 */
public final class FieldContainer extends RTMLinearLayout {
    public FieldContainer(Context context) {
        super(context);
    }
}
