/*
 * Thin subclass of RTMLinearLayout that only forwards the context constructor.
 */
package app.ui;

import android.content.Context;

import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

public final class PickerLinearLayout extends RTMLinearLayout {
    public PickerLinearLayout(Context context) {
        super(context);
    }
}
