/*
 * Search input with a localized hint and the search IME action. It swaps its drawn icon between
 * gray and blue bitmaps decoded once at construction, starting gray.
 */
package app.vellera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.inputmethod.EditorInfo;

import app.ui3.SearchEditText;

import com.zenderex.MobileRTM.Activities.RTMSearchWidgetActivity;
import com.zenderex.MobileRTM.R;

public final class SearchFieldView extends SearchEditText {
	
	public Bitmap grayIcon = null;
	public Bitmap blueIcon = null;
	
	public SearchFieldView(RTMSearchWidgetActivity context) {
		super(context);
		
		setHint(context.getString(R.string.GENERAL_SEARCH));
		setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_SEARCH);

		grayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_search_gray);
		blueIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_search_blue);
		icon = grayIcon;
	}
	
	@Override
    public void setIsEmbed(boolean isEmbedded) {
		super.setIsEmbed(isEmbedded);
    }
	
	@Override
    public final void onSequenceChanged(CharSequence s) {
        // The icon is gray only while the field is embedded and empty. A non-embedded field turns
        // blue on any change, even to empty text. invalidate runs only when the icon actually
        // changes.
        if (isEmbed && (s == null || s.length() <= 0)) {
            if (icon != grayIcon) {
                icon = grayIcon;
                invalidate();
            }
        }
        else {
            if (icon != blueIcon) {
                icon = blueIcon;
                invalidate();
            }
        }
    }
	
}
