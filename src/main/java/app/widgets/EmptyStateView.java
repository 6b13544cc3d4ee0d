/*
 * Builds the empty-list panel: a vertical layout holding a centered container with an
 * illustration, a message and a hidden action text, all created in the constructor.
 * showEmptyMessage switches the panel to the no-results state. The count of completed tasks picks
 * the message and decides whether the action shows, and then theme colors are reapplied.
 * setMilkyVisibility shows or hides only the container, and leaves this view's own background in
 * place.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

public final class EmptyStateView extends RTMLinearLayout
{	
	public LinearLayout container = null;
	public ImageView illustration = null;
	public TextView messageText = null;  
	public final TextView actionText;  
	
	/**
	 * One key colors both this view and the container, so the container's fill always matches the
	 * outer view.
	 */
	public final ThemeColor backgroundColorKey = ThemeColor.cardBackground;
	
	public final void applyTheme()
	{
		setBackgroundColor(ThemeManager.colorFor(backgroundColorKey));
		if (container != null)
			container.setBackgroundColor(ThemeManager.colorFor(backgroundColorKey));
	}
	
    public EmptyStateView(Context ctx)
    {
        super(ctx);

        setOrientation(VERTICAL);

            container = new LinearLayout(ctx);
            container.setOrientation(VERTICAL);
            container.setGravity(Gravity.CENTER);
           
                illustration = new ImageView(ctx);
                illustration.setImageResource(R.drawable.misc_cartoon_woohoo);
                illustration.setScaleType(ImageView.ScaleType.CENTER);
                illustration.setPadding(0, 0, 0, DisplayDimens.scaleIfNotMdpi(13));
                
                messageText = new TextView(ctx);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(15));
                messageText.setTextColor(0xFF808080);
                messageText.setGravity(Gravity.CENTER);
                messageText.setMaxWidth(DisplayDimens.scaleIfNotMdpi(182));
                messageText.setMaxLines(5);
                messageText.setText(RTMApplication.instance.getString(R.string.INTERFACE_NO_INCOMPLETE_TASKS));
                
                actionText = new TextView(ctx);
                actionText.setGravity(Gravity.CENTER_HORIZONTAL);
                actionText.setPadding(0, DisplayDimens.dp5, 0, 0);
                actionText.setTypeface(Typeface.DEFAULT_BOLD);
                actionText.setText(RTMApplication.instance.getString(R.string.MENU_OVERLAY_SWITCH_TO_COMPLETED).toUpperCase());
                actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(14));
                actionText.setTextColor(getResources().getColorStateList(R.color.textcolor_rtm_blue));
                actionText.setId(R.id.rtm_positive_button);
                // Hidden until showEmptyMessage is called with a nonzero completed count.
                actionText.setVisibility(GONE);
                
                container.setPadding(0, 0, 0, DisplayDimens.scaleIfNotMdpi(60));
                
                container.addView(illustration, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                container.addView(messageText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                container.addView(actionText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The container fills the whole view and centers its children. Its bottom padding
            // lifts that centered group above the middle.
            addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    public void setMilkyVisibility(int visibility)
    {
    	// Only the container changes; the outer view and its themed background stay as they are.
    	container.setVisibility(visibility);
    }
    
    /**
     * Showing message text
     */
    public final void showEmptyMessage(int completedTaskCount, View.OnClickListener actionListener)
    {
    	container.setVisibility(VISIBLE);
    	// Once set here, the illustration is never switched back by any method in this class; only
    	// the constructor sets the other image.
    	illustration.setImageResource(R.drawable.misc_cartoon_uhoh);
    	
    	TextView descriptionTextView = messageText;
    	View actionTextView = actionText;
    	
    	// Zero completed tasks: plain no-results text at the narrower 182 width, with the action
    	// hidden.
    	if (completedTaskCount == 0) {
    		descriptionTextView.setMaxWidth(DisplayDimens.scaleIfNotMdpi(182));
    		descriptionTextView.setText(RTMApplication.instance.getString(R.string.INTERFACE_NO_RESULTS_FOUND));
            actionTextView.setVisibility(GONE);
    	} else {
    		// A nonzero count gives a two-line message, so the width limit is raised to 210. The
    		// action is shown and wired to the given listener.
    		descriptionTextView.setMaxWidth(DisplayDimens.scaleIfNotMdpi(210));
			String descText = RTMApplication.instance.getString(R.string.INTERFACE_NO_INCOMPLETE_TASKS_FOUND);
			// Exactly one uses the singular string. Any other count is formatted into the plural
			// string as text, e.g. 3 becomes "3".
			String completedText = (completedTaskCount == 1) ? 
					RTMApplication.instance.getString(R.string.INTERFACE_COMPLETED_TASKS_FOUND_ONE) :
					String.format(RTMApplication.instance.getString(R.string.INTERFACE_COMPLETED_TASKS_FOUND_NUM), ""+completedTaskCount);
    		
            actionTextView.setVisibility(VISIBLE);
            // The listener stays attached after a later zero-count call, though the action is then
            // hidden.
            actionTextView.setOnClickListener(actionListener);
    		descriptionTextView.setText(descText + "\n" + completedText);
    	}
        
        // Reapplied on every call, so the backgrounds follow the theme color current at that time.
        applyTheme();
    }

}
