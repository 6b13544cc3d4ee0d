/*
 * A horizontal row view for the list adapters: icon, avatar, a title with a priority bar,
 * right-aligned detail text and a detail button, laid out in that order. The constructor has to
 * run createChildViews before layoutChildren, because layout adds the views that creation built.
 * The selection tick and a tag checkbox are added to the row only when setTagTick first runs.
 * Setters switch parts between VISIBLE and GONE so absent parts take no space, and they adjust the
 * title padding for the avatar or priority bar. Taps on the detail button are forwarded to the
 * row's long-click listener.
 */
package app.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import app.model.Contact;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public class EditCellView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Kept so that setTagTick can build the checkbox later.
	 */
	public   Context  context = null;	
	public   PriorityTextView           primaryTextView;
	public   TextView         detailTextView;
	/**
	 * Mirrors the listener given to setOnLongClickListener, so onClick can forward detail-button
	 * taps to it.
	 */
	public   View.OnLongClickListener longClickListener;
	public   TintedImageView                   iconView;
	public   TintedImageView                   detailButtonView;
    public   ImageView                         selectedTickView;
	public   CheckBox                          tagCheckBox;
	public   RTMNetworkImageView               avatarView;
	// 1 = checked box, 2 = unchecked box, 3 = tick image instead of the box
	public   int                               tagTickMode   = 2;


        
   public EditCellView(Context p_context) 
 {
        super(p_context);

		setOrientation(HORIZONTAL);
		context = p_context;

        createChildViews();
        layoutChildren();
 }
        
 public void layoutChildren() 
 {
	 // The addView order sets the left-to-right order. The title's weight of 1 makes it take the
	 // spare width, which pushes the detail text and button to the right.
	 addView(iconView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	 addView(avatarView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	 addView(primaryTextView, AppUtils.createWeightedLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1, null));
	 addView(detailTextView, AppUtils.createWeightedLinearParams(LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT, 0, null));
	 addView(detailButtonView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
 }
        
 public void createChildViews() 
 {
	// Icon image view
		
	  iconView = new TintedImageView(context);
	  iconView.setPadding(DisplayDimens.scaleIfNotMdpi(14), 0,0,0);
	  iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	  iconView.setVisibility(View.GONE);
	    
	  avatarView = new RTMNetworkImageView(context, ImageView.ScaleType.CENTER);
	  avatarView.setPadding(DisplayDimens.taskNameMargin,0,0,0);
	  avatarView.setVisibility(GONE);
	    
	// Label view

	 primaryTextView = new PriorityTextView(context);
	 primaryTextView.setTextColor(0xFF000000);
	 primaryTextView.setPadding(DisplayDimens.taskNameMargin, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
	 // The text size is DisplayDimens.editCellHeight in pixels; the detail text uses the same
	 // size.
	 primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.editCellHeight);
	 primaryTextView.setSingleLine();
	 // Long titles stay on one line and are cut with an ellipsis at the end.
	 primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
	 primaryTextView.setGravity(Gravity.CENTER_VERTICAL);
	        
	 detailTextView = new TextView(context);
	 detailTextView.setTextColor(0xFF999999);
	 detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.editCellHeight);
	 detailTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
	 detailTextView.setPadding(0, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
	 detailTextView.setSingleLine();
	    
	// Tick View
	    
	 this.selectedTickView = new ImageView(this.context);
	 this.selectedTickView.setImageResource(R.drawable.ico_editing_selected_tick);
	 // The tick starts hidden and is not yet a child of the row.
	 this.selectedTickView.setVisibility(GONE);
	 this.selectedTickView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    
	// Icon Button View
	    
	 detailButtonView = new TintedImageView(context);
	 // The detail button is always tinted with the selected-item colour.
	 detailButtonView.setColorFilter(ThemeManager.colorFor(ThemeColor.editCellSelectedItemColor), PorterDuff.Mode.SRC_IN);
	 detailButtonView.setPadding(0, 0, DisplayDimens.taskNameMargin, 0);
	 // The cell handles detail-button taps itself; see onClick.
	 detailButtonView.setOnClickListener(this);
     detailButtonView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	 detailButtonView.setVisibility(GONE);
		
 }

 /**
  * A null drawable hides the icon. Otherwise the colour is stored in filterColor so that
  * TintedImageView.draw reapplies the tint on every draw.
  */
 public final void setIconDrawableTinted(Drawable p_drawable,int color)
 {
	if (p_drawable != null)
	{
		iconView.filterColor = color;
		iconView.setImageDrawable(p_drawable);
		iconView.setColorFilter(iconView.filterColor, PorterDuff.Mode.SRC_IN);
		iconView.invalidate();
		iconView.setVisibility(View.VISIBLE);
       
	}
	else {
		iconView.setVisibility(View.GONE);
    }
       
	invalidate();
 }

 public void reset()
 {
	 
 }

public TextView getPrimaryTextView() 
{
	return primaryTextView;
}

public int getTagTickMode() {
	return tagTickMode;
}

@Override
public final void onClick(View arg0) 
{
	// A detail-button tap acts as a long click on the whole cell; nothing happens when no
	// long-click listener is set.
	if (this.longClickListener != null)
	{
	  this.longClickListener.onLongClick(this);
	}
}

public void setAvatarContact(Contact contact)
{
	// Showing an avatar narrows the title's left padding by dp2; with a null contact the avatar is
	// hidden and the default padding comes back.
	if (contact == null)
	{
		this.avatarView.setVisibility(GONE);
		this.primaryTextView.setPadding(DisplayDimens.taskNameMargin, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
	}
	else
	{
		this.avatarView.setVisibility(VISIBLE);
		this.primaryTextView.setPadding(DisplayDimens.taskNameMargin - DisplayDimens.dp2, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
		this.avatarView.loadImageForTask(contact, contact.id);
	}
}

public void setAvatarViaURL(String url)
{
	if (url == null)
	{
		// A null URL is treated the same as having no contact.
		setAvatarContact(null);
	}
	else
	{
		this.avatarView.setVisibility(VISIBLE);
		this.primaryTextView.setPadding(DisplayDimens.taskNameMargin - DisplayDimens.dp2, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
		this.avatarView.setImageViaURL(url);
	}
}

public void setDetailButtonIconDrawable(Drawable p_drawable)
{
	if (p_drawable != null){
    
		detailButtonView.setImageDrawable(p_drawable);
		detailButtonView.setVisibility(View.VISIBLE);
	}
	else {
		detailButtonView.setVisibility(View.GONE);
	}
	
	invalidate();
}

public void setDetailText(String p_text) 
{
	// null is turned into empty text so that a reused cell never keeps its previous detail.
	if (p_text != null) {
		detailTextView.setText(p_text);
	}
	else {
		detailTextView.setText("");
	}
}

public void setIconDrawable(Drawable p_drawable)
{
	// The default icon tint is mid grey, 0xFF666666.
	this.setIconDrawableTinted(p_drawable,0xFF666666);
}

public void setIconDrawableWithoutFilter(Drawable p_drawable)
{
	if (p_drawable != null)
	{
		iconView.setImageDrawable(p_drawable);
		// This clears the filter on the view itself; filterColor is left as it is.
		iconView.clearColorFilter();
		iconView.setVisibility(View.VISIBLE);
    }
	else {
		iconView.setVisibility(View.GONE);
	}
	invalidate();
}

@Override
public void setOnLongClickListener(View.OnLongClickListener arg0) {
	super.setOnLongClickListener(arg0);
	// The listener is passed to the view and also stored, so detail-button taps can reuse it.
	longClickListener = arg0;
}

public void setPrimaryText(String p_text) {
	if (p_text != null) {
		primaryTextView.setText(p_text);
	} else {
		primaryTextView.setText("");
	}
}

public void setPriorityColor(int priorityColour)
{
	this.primaryTextView.setPriorityColour(priorityColour);
	// A non-zero colour widens the left padding by dp5 so the text clears the bar that
	// PriorityTextView draws at its left edge; zero restores taskNameMargin.
	this.primaryTextView.setPadding(priorityColour != 0 ? DisplayDimens.taskNameMargin + DisplayDimens.dp5 : DisplayDimens.taskNameMargin, 0, DisplayDimens.taskNameMargin, DisplayDimens.dp1);
}

public void setShowSelected(boolean show) 
{
	if (show)
	{
    	primaryTextView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellSelectedItemColor));
        this.selectedTickView.setVisibility(VISIBLE);
    }
	else 
	{
		primaryTextView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellTextColor));
        this.selectedTickView.setVisibility(GONE);
	}
}

 /**
  * The first call builds the checkbox and moves selectedTickView to the end of the row, after the
  * checkbox, with the partial-check-off image. Later calls only switch the mode. On SDK 21 and
  * above both views wrap their content; below that they are a scaled 20 square and the checkbox
  * uses a custom button drawable.
  */
 public void setTagTick(int checked)
 {
    if (this.tagCheckBox == null) 
    {
       this.tagCheckBox = new CheckBox(this.context);
       this.tagCheckBox.setClickable(false);
           
       int checkWidth  = (DisplayDimens.sdkVersion >= 21) ? LayoutParams.WRAP_CONTENT : DisplayDimens.scaleIfNotMdpi(20);
       int checkHeight = (DisplayDimens.sdkVersion >= 21) ? LayoutParams.WRAP_CONTENT : DisplayDimens.scaleIfNotMdpi(20);
   
       LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(checkWidth, checkHeight);
       newParams.gravity  = (Gravity.CENTER_VERTICAL);
       newParams.setMargins(0, 0, (DisplayDimens.sdkVersion > 21) ? DisplayDimens.dp4: DisplayDimens.dp4, 0);
       this.addView(this.tagCheckBox, newParams);
           
       this.selectedTickView.setImageResource(R.drawable.ico_partial_check_off);
       this.removeView(this.selectedTickView);
       newParams = new LinearLayout.LayoutParams(checkWidth, checkHeight);
       newParams.gravity = (Gravity.CENTER_VERTICAL);
       newParams.setMargins(0, 0, (DisplayDimens.sdkVersion >= 21) ? DisplayDimens.scaleIfNotMdpi(11) : DisplayDimens.dp5, 0);
       this.addView(this.selectedTickView, newParams);
           
       if (DisplayDimens.sdkVersion < 21)
       {
         this.tagCheckBox.setButtonDrawable(R.drawable.aa_btn_check);
       }
    }
       
    // Values other than 1, 2 and 3 are stored, but the visibility of both views is left unchanged.
    this.tagTickMode = checked;
    if ( this.tagTickMode == 1 )
    {
    	this.tagCheckBox.setChecked(true);
    	this.tagCheckBox.setVisibility(View.VISIBLE);
    	this.selectedTickView.setVisibility(View.GONE);
    }
    else if ( this.tagTickMode == 2 )
    {
      this.tagCheckBox.setChecked(false);
      this.tagCheckBox.setVisibility(View.VISIBLE);
      this.selectedTickView.setVisibility(View.GONE);
    }
    else if ( this.tagTickMode == 3 )
    {
      this.selectedTickView.setVisibility(View.VISIBLE);
      this.tagCheckBox.setVisibility(View.GONE);
    }
 }
        
}
