/*
 * Horizontal panel whose background is a rounded PaintDrawable, filled from a theme key chosen at
 * construction. createTextView makes single-line text views sized through scaleToPx. applyColors
 * recolors the background and every view held in primaryTexts, secondaryTexts and dividers. Views
 * added to those lists take theme colors on the next applyColors call, while labelViews and
 * valueViews are not touched there.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

import java.util.ArrayList;

public final class StatsPanel extends LinearLayout {
	public final ArrayList<Object> 	labelViews = new ArrayList<>();
	public final ArrayList<Object> 	valueViews = new ArrayList<>();
	
	public final ArrayList<TextView> 	primaryTexts = new ArrayList<>();
	public final ArrayList<TextView> 	secondaryTexts = new ArrayList<>();
	public final ArrayList<View>		dividers = new ArrayList<>();

	public ThemeColor					textColorKey = ThemeColor.statsSectionCount;
	public final ThemeColor 			backgroundColorKey;
	
	public final TextView createTextView(Object text, float textSizeDp, boolean isBold) {
		TextView tv = new TextView(getContext());
      
      if (isBold) 
    	  tv.setTypeface(Typeface.DEFAULT_BOLD);
      
      // Only String and SpannableString are set; any other type, including null, leaves the text
      // empty.
      if (text instanceof String)
    	  tv.setText((String)text);
      else if (text instanceof SpannableString)
		  tv.setText((SpannableString)text);

      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleToPx(textSizeDp));
      tv.setSingleLine();

      return tv;
	}
	
    
	
	public final void applyColors() {
		// Each call replaces the background with a new drawable. Both text lists use textColorKey,
		// which can be changed before calling.
		PaintDrawable pd = new PaintDrawable(ThemeManager.colorFor(backgroundColorKey));
		pd.setCornerRadius(DisplayDimens.scaleToPx(4.5f));
		setBackground(pd);

		for (TextView tv : primaryTexts)
  			tv.setTextColor(ThemeManager.colorFor(textColorKey));
		
		for (TextView tv : secondaryTexts)
  			tv.setTextColor(ThemeManager.colorFor(textColorKey));
		
  		for (View d : dividers)
  			d.setBackgroundColor(ThemeManager.colorFor(ThemeColor.statsSectionDivider));
  			
	}
	
    public StatsPanel(Context context) {
        // Without a key, the background uses statsSectionBackground.
        this(context, ThemeColor.statsSectionBackground);
        
    }
    
    public StatsPanel(Context context, ThemeColor bgColor) {
        super(context);
        this.setOrientation(HORIZONTAL);
        this.backgroundColorKey = bgColor;
    }
}
