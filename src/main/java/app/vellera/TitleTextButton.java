/*
 * Upper-case text button for the action bar. Its id picks the label and is kept as styleId, which
 * ActionBarView reports on tap. Background, centring, padding, size and theme text color are set
 * at construction.
 */
package app.vellera;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;
import app.theme2.ThemeManager;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public final class TitleTextButton extends TextView {
	public final int styleId;
	
	public TitleTextButton(Context context, int id) {
		super(context);
		styleId = id;
		
        int stringId = 0;
        // 26 edit, 27 done, 28 accept all, 29 sign in, 30 save. This is the same range
        // ActionBarView.createActionView routes here; other ids leave the text empty.
        switch (id) {
            case 26:
                stringId = R.string.GENERAL_EDIT;
                break;
            case 27:
                stringId = R.string.GENERAL_DONE;
                break;
            case 28:
                stringId = R.string.INTERFACE_N10N_ACCEPT_ALL;
                break;
            case 29:
                stringId = R.string.GENERAL_SIGN_IN;
                break;
            case 30:
                stringId = R.string.GENERAL_SAVE;
                break;
        }
        
        if (stringId != 0) {
            setText(RTMApplication.instance.getString(stringId).toUpperCase());
        }
		
		setBackgroundResource(R.drawable.aa_topbar_text_button);
		setGravity(Gravity.CENTER);
		setPadding(DisplayDimens.dp10, 0, DisplayDimens.dp10, 0);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		setTextColor(ThemeManager.colorFor(ThemeColor.navigationBarIconTint));
	}
	
	/**
	 * Disabled text uses the navigation icon tint at 0.6 alpha, and enabled text the full tint.
	 * The theme color is read afresh on each call.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		final int bc = ThemeManager.colorFor(ThemeColor.navigationBarIconTint);
		setTextColor(!enabled ? ThemeColors.withAlpha(bc, 0.6f) : bc);
	}
		
}
