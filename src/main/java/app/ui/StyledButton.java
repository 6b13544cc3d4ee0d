/*
 * Builds two kinds of buttons. One, for the welcome activity, picks its background and text color
 * from a resolved style value. The other uses the platform spinner style as a single-line,
 * ellipsized, medium-text picker button.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.style.ButtonStyleResolver;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.R;

public final class StyledButton extends Button {
    public StyledButton(RTMWelcomeActivity activity) {
        super(activity);
        int i;
        int i2;
        // Style 1 gives the blue outline background, 2 gives the welcome background, and any other
        // value gives the plain outline.
        switch (ButtonStyleResolver.resolveStyle(3)) {
            case 1:
                // This is the same text color that RuledSectionHeaderView uses. The other cases use
                // -1, which is opaque white.
                i = -16752449;
                i2 = R.drawable.aa_outline_button_blue;
                break;
            case 2:
                i = -1;
                i2 = R.drawable.aa_welcome_button;
                break;
            default:
                i = -1;
                i2 = R.drawable.aa_outline_button;
                break;
        }
        setBackgroundResource(i2);
        setTextColor(i);
    }

    public StyledButton(Context context) {
        super(context, null, android.R.attr.spinnerStyle);
        // The spinner background is replaced only when the tags feature flag is off; otherwise the
        // platform spinner style keeps its own background.
        if (!AppUtils.hasTagsFeature) {
            setBackgroundResource(R.drawable.spinner_bg_holo_light);
        }
        setPadding(DisplayDimens.scaleIfNotMdpi(12),
                0,
                DisplayDimens.scaleIfNotMdpi(10),
                0);
        setMinimumHeight(DisplayDimens.scaleIfNotMdpi(48));
        // Gravity 16 centers the text vertically.
        setGravity(16);
        setTextAppearance(context, android.R.style.TextAppearance_Medium);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
