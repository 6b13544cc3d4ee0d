/*
 * Plain button whose label comes from the style ordinal of its type: 1 save, 2 cancel, 3 sign-up,
 * 4 OK, with any other value leaving it unlabeled. Padding is zeroed. Text size, typeface,
 * selection background and theme text color are all fixed at construction.
 */
package app.vellera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.style.ButtonStyleResolver;

import com.zenderex.MobileRTM.R;

public final class ButtonStyledButton extends Button {
	public final int type;
	
	public ButtonStyledButton(Context context, int type) {
		super(context);
		this.type = type;
		
		setPadding(0, 0, 0, 0);
		
		int buttonLabel = -1;
		switch (ButtonStyleResolver.ordinal(type)) {
			case 1:
				buttonLabel = R.string.GENERAL_SAVE;
				break;
			case 2:
				buttonLabel = R.string.GENERAL_CANCEL;
				break;
			case 3:
				buttonLabel = R.string.GENERAL_SIGNUP;
				break;
			case 4:
				buttonLabel = R.string.GENERAL_OK;
				break;
		}
		// -1 marks an ordinal with no label, so setText is skipped.
		if (buttonLabel != -1) {
			setText(buttonLabel);
		}
		
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		setTypeface(Typeface.DEFAULT);
		setBackgroundResource(R.drawable.aa_editing_cell_selection);
		
		this.setTextColor(ThemeManager.colorFor(ThemeColor.editFormActionButtonText));
		
	}
}
