/*
 * A navigation bar built as a frame: a horizontal row holding an optional left button, a title
 * with a dropdown arrow and an optional right button, plus a bottom separator line and an edit
 * overlay that is created only when first needed. Button type numbers go through createActionView,
 * which picks a loading icon, a text button or an icon button. Taps on the title or on a button
 * reach the ToolbarActionListener as 99 or as the button's own type. barMode chooses the colors
 * refreshColors applies, and the setBackgroundColor override records each color so the overlay can
 * reuse it. updateEditState lays the overlay over the row and silences the row's side buttons
 * while editing.
 */
package app.vellera;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import layout.AnchoredLayoutParams;
import app.rtm.Defaults;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

public class ActionBarView extends RTMFrameLayout implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * Square size in pixels for icon buttons. It is also the edit overlay's height and the space
	 * reserved where a side button is absent.
	 */
	public static final int ITEM_WIDTH = DisplayDimens.scaleIfNotMdpi(48);
	
	/**
	 * Read by refreshColors: 1 uses card colors, 2 edit-form colors, 3 a transparent bar with a
	 * white left icon.
	 */
	public final int barMode;
	
	/** shared base action bar */
	public RTMLinearLayout actionBar;
	/**
	 * Either a real action view inside actionBar or, for type 0, a bare View that is never added,
	 * so methods that call into it always have an object.
	 */
	public View leftButton;
	public RTMFrameLayout titleFrame;
	public View rightButton;
	
	/** mode-specific action bar */
	public RTMLinearLayout overlayContainer;
	public View actionButtonOne = null;
	public View actionButtonTwo = null;
	public RTMLinearLayout titleContainer;
	
	public DropdownTextView titleView;
	public TextView titleLabel;
	public NavBarButton rightActionButton;
	
	public View separatorView;
	
	/**
	 * Kept in step by the setBackgroundColor override and used to paint the overlay, so the
	 * overlay matches the bar.
	 */
	public int currentBackgroundColor = 0xff0060bf;
	/**
	 * When set, applyColors paints the overlay with fakeTaskListColor instead, unless the theme
	 * setting is 13.
	 */
	public boolean fakeTaskListBar = false;
	public int fakeTaskListColor = 0xffb7b7b7;
	public ToolbarActionListener actionListener;
	
	/**
	 * Only barMode is set here; none of the child views are built, so the view fields stay null.
	 */
	public ActionBarView(final Context context) {
		super(context);
		barMode = 1;
	}
	
	/**
	 * lType and rType are action type numbers for createActionView, with 0 meaning no button; mode
	 * becomes barMode.
	 */
	public ActionBarView(Context context, int lType, int rType, int mode) {
		super(context);
		barMode = mode;

		// build action bar
		actionBar = new RTMLinearLayout(context);
		actionBar.setOrientation(LinearLayout.HORIZONTAL); // left-to-right layout
		
		// (1) left action
		int titleViewStartPad = DisplayDimens.dp4;
		int titleViewEndPad = DisplayDimens.dp4;
		if (lType != 0) {
			leftButton = createActionView(context, lType);
			leftButton.setOnClickListener(this);
			actionBar.addView(leftButton, leftButton.getLayoutParams());
			titleViewStartPad += 0;
		}
		else {
            // With no left button, the title's start padding grows by a scaled 11 on tablets or by
            // ITEM_WIDTH elsewhere, so the title sits where it would beside a button; a phone ends
            // up with dp4 + ITEM_WIDTH.
            leftButton = new View(context);
            titleViewStartPad += DisplayDimens.isTablet ? DisplayDimens.scaleIfNotMdpi(11) : ITEM_WIDTH;
        }
		
		// (2) build title view frame
		titleFrame = new RTMFrameLayout(context);
		titleView = createTitleView(context, true);
		titleView.setOnClickListener(this);
		AnchoredLayoutParams titleParams = new AnchoredLayoutParams(-2, -1);
		titleFrame.addView(titleView, titleParams);
		actionBar.addView(titleFrame, new AnchoredLayoutParams(1.f, -1, -1));
		
		// (3) right action
		if (rType != 0) {
			rightButton = createActionView(context, rType);
			rightButton.setOnClickListener(this);
			actionBar.addView(rightButton, rightButton.getLayoutParams());
			titleViewEndPad += 0;
		}
		else {
            rightButton = new View(context);
            // Same reservation on the end side, ITEM_WIDTH on every device, giving dp4 +
            // ITEM_WIDTH.
            titleViewEndPad += ITEM_WIDTH;
        }
        
        titleView.setPadding((titleViewStartPad), 0,
                             (titleViewEndPad), DisplayDimens.dp1);
		
		// add action bar to main layout
		addView(actionBar, -1, -1);

		// The row was added first with MATCH_PARENT both ways, so the separator and the later
		// overlay draw above it. The separator is a full-width line gridColumnScale tall, pinned
		// to the bottom edge.
		separatorView = new View(context);
		AnchoredLayoutParams separatorLP = new AnchoredLayoutParams(-1, DisplayDimens.gridColumnScale);
		separatorLP.gravity = Gravity.BOTTOM;
		addView(separatorView, separatorLP);
		
	  // Runs last because it touches separatorView and the buttons, which must exist by now.
	  refreshColors();   	
	}
	
	/**
	 * Static so other classes can build the same styled title; the boolean is passed straight to
	 * DropdownTextView.
	 */
	public static DropdownTextView createTitleView(Context context, boolean isUnused) {
		DropdownTextView titleView = new DropdownTextView(context, isUnused);
		TextView tv = titleView.textView;
		
		tv.setTextColor(0xffffffff);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setSingleLine();
		
		return titleView;
	}
	
	// ----------
	
	public void refreshColors() {
		
		// mode-specific background and separator
		final View separatorView = this.separatorView;
		// Modes other than 1 to 3 leave the background alone but still tint the title and buttons
		// below.
		if (barMode == 1) {
			setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardNavigationBarBackground));
			separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardNavigationBarSeparator));
		}
		else if (barMode == 2) {
			setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormNavigationBarBackground));
			separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
			
		}
		else if (barMode == 3) {
			// Mode 3 is see-through: only the left icon is tinted white, and the method returns
			// before the title, right button and overlay are touched.
			setBackgroundColor(0x00000000);
			separatorView.setBackgroundColor(0x00000000);
			tintIcon(leftButton, 0xffffffff);
			return;
		}
		
	    final int tint = ThemeManager.colorFor(ThemeColor.navigationBarIconTint);
      
        if (titleView != null) {
            titleView.setTextColor(ThemeManager.colorFor(ThemeColor.cardNavigationBarLabelText));
            titleView.setDropdownTint(tint);
        }
        
        tintIcon(leftButton,  tint);
        tintIcon(rightButton, tint);
        
        // overlay colors, only if the overlay has been created
      	if (overlayContainer != null) {
      		// setBackgroundColor also stores this color in currentBackgroundColor, which
      		// applyColors then uses for the overlay.
      		if (fakeTaskListBar) {
      			setBackgroundColor(ThemeManager.colorFor(ThemeColor.priorityHigh));
      		}
      		
            applyColors(ThemeManager.colorFor(ThemeColor.navigationBarTint), tint);
        }
	}
	
	/**
	 * tcValue colors the overlay title and icValue tints the three overlay buttons. If the overlay
	 * does not exist yet it is built first; ensureOverlay calls back here once, and by then the
	 * null check no longer fires.
	 */
	public final void applyColors(final int tcValue, final int icValue) {
		if( overlayContainer == null) {
			ensureOverlay();
		}
		
		int bc = currentBackgroundColor;
		// Example: after setAsFakeTaskListBar(c) with theme setting 0 the overlay gets c; with
		// setting 13 it keeps currentBackgroundColor.
		if( fakeTaskListBar && Defaults.defaultOptions.logLevel != 13 ) {
			bc = fakeTaskListColor;
		}
		
    	overlayContainer.setBackgroundColor(bc);
    	titleLabel.setTextColor(tcValue);
    	
    	tintIcon(actionButtonOne, icValue);
    	tintIcon(rightActionButton, icValue);
    	tintIcon(actionButtonTwo, icValue);

	}
	
	/**
	 * Maps an action id back to its bar view: 99 gives the title, 3 or 6 the right button, and any
	 * other id the left button.
	 */
	public final View getViewForId(int id) {
		if (id == 99) {
			return titleView;
		}
		
		if (id == 3 || id == 6) {
			return rightButton;
		}
		
		return leftButton;
	}
	
	/**
	 * Null views and views of other classes are ignored. Text buttons get a text color, and icon
	 * views get an SRC_IN filter, so only the icon's shape takes color c.
	 */
	public static void tintIcon(View v, int c) {
        if (v != null) {
            if ( v instanceof TitleTextButton) {
                ((TitleTextButton)v).setTextColor(c);
            }
            else if (v instanceof LoadingIconView) {
                ((LoadingIconView)v).icon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            }
            else if (v instanceof NavBarButton) {
                ((NavBarButton)v).setColorFilter(c, PorterDuff.Mode.SRC_IN);
            }
        }
	}
	
	/**
	 * 0 yields null, 6 a loading icon ITEM_WIDTH wide, 26 through 30 a text button sized to its
	 * text, and any other number an icon button ITEM_WIDTH wide. Callers in this class test for 0
	 * first because they set a click listener on the result right away.
	 */
	public static View createActionView(Context context, int actionType) {
		if (actionType == 6) {
			LoadingIconView loadingButton = new LoadingIconView(context, actionType);
			AnchoredLayoutParams params = new AnchoredLayoutParams(ITEM_WIDTH, -1);
			loadingButton.setLayoutParams(params);
			return loadingButton;
		}
		if (actionType == 0) {
			return null;
		}
		
		// text buttons
		if (actionType == 26 ||
            actionType == 27 ||
            actionType == 28 ||
            actionType == 29 ||
            actionType == 30)
        {
            final View button = new TitleTextButton(context, actionType);
            final AnchoredLayoutParams params = new AnchoredLayoutParams(-2, -1);
            button.setLayoutParams(params);
            return button;
        }
		
		NavBarButton navBarButton = new NavBarButton(context, actionType);
		AnchoredLayoutParams params = new AnchoredLayoutParams(ITEM_WIDTH, -1);
		navBarButton.setLayoutParams(params);
		return navBarButton;
	}
	
	public String getTitle() {
		return titleView.textView.getText().toString();
	}
	
	public View getTitleView() {
		return titleView;
	}
	
	/**
	 * Makes the title static. The arrow is hidden and the click listener dropped, so 99 is no
	 * longer reported. The current text is copied into the content description, and a later
	 * setTitle does not update it.
	 */
	public final void hideTitleArrow() {
        titleView.dropdownIcon.setVisibility(View.GONE);
        titleView.setOnClickListener(null);
        titleView.setContentDescription(titleView.textView.getText());
	}
	
	/**
	 * Title taps report 99, the same id getViewForId maps back to the title. The instanceof order
	 * matters: text buttons are tested before image buttons, and an ImageButton is read as a
	 * NavBarButton to get its type.
	 */
	@Override
	public final void onClick(View v) {
		if (actionListener != null) {
			if (v == titleView) {
				actionListener.onAction(this, 99);
			}
			else if (v instanceof TitleTextButton) {
            actionListener.onAction(this, ((TitleTextButton)v).styleId);
			}
			else if (v instanceof ImageButton) {
            actionListener.onAction(this, ((NavBarButton)v).type);
			}
			else if (v instanceof LoadingIconView) {
            actionListener.onAction(this, ((LoadingIconView)v).iconType);
			}
		}
	}
	
	public void setActionListener(ToolbarActionListener listener) {
		actionListener = listener;
	}
	
	public void setTitle(String title) {
		titleView.textView.setText(title);
	}
	
	/**
	 * GONE frees the button's space, so the title gets the same extra start padding the
	 * constructor gives when there is no left button. VISIBLE or INVISIBLE keep only dp4 because
	 * the button still takes room. Right and bottom padding are kept.
	 */
	public void setVisibilityOfLeftAction(final int visibility) {
		leftButton.setVisibility(visibility);
		
		if (visibility == View.GONE) {
			int vPad = DisplayDimens.isTablet ? DisplayDimens.scaleIfNotMdpi(11) : ITEM_WIDTH;
			titleView.setPadding(DisplayDimens.dp4 + vPad,
                                 0,
                                 titleView.getPaddingRight(),
                                 titleView.getPaddingBottom());
		}
		else {
			titleView.setPadding(DisplayDimens.dp4,
                                 0,
                                 titleView.getPaddingRight(),
                                 titleView.getPaddingBottom());
		}
	}
	
    public final void setLeftAction(int action) {
        int vPad = 0;
        
        actionBar.removeView(leftButton);
        if (action != 0) {
            leftButton = createActionView(getContext(), action);
            leftButton.setOnClickListener(this);
            // Index 0 puts the new button back in front of the title frame.
            actionBar.addView(leftButton, 0, leftButton.getLayoutParams());
        }
        else {
          vPad = ITEM_WIDTH;
        }
        
        // Padding is rebuilt from scratch: start dp6, end ITEM_WIDTH only when action is 0, and
        // bottom 0. This replaces earlier start, end and bottom values.
        titleView.setPadding(DisplayDimens.dp6, 0, vPad, 0);
        
        tintIcon(leftButton, ThemeManager.colorFor(ThemeColor.navigationBarIconTint));
    }
    
    public final void setRightAction(int action) {
        int vPad = 0;
        
        actionBar.removeView(rightButton);
        if (action != 0) {
            rightButton = createActionView(getContext(), action);
            rightButton.setOnClickListener(this);
            // Appended at the end of the row, after the title frame.
            actionBar.addView(rightButton, rightButton.getLayoutParams());
        }
        else {
          vPad = ITEM_WIDTH;
        }
        
        titleView.setPadding(DisplayDimens.dp6, 0, vPad, 0);
        
        tintIcon(rightButton, ThemeManager.colorFor(ThemeColor.navigationBarIconTint));
        
    }
    
    /**
     * Builds the overlay once: button type 2, then a title container holding a label and buttons
     * of type 5 and type 3, colored through applyColors. The title container is hidden on every
     * call, including the one that creates it.
     */
    public final void ensureOverlay() {
		// lazy creation
		if (overlayContainer == null) {
			final Context context = getContext();
			overlayContainer = new RTMLinearLayout(context);
			overlayContainer.setBackgroundColor(currentBackgroundColor);
			titleContainer = new RTMLinearLayout(context);
			
            actionButtonOne = createActionView(context, 2);
            actionButtonOne.setOnClickListener(this);
			
			// The cast holds because type 5 is neither 6 nor 26 to 30, so createActionView returns
			// a NavBarButton; updateEditState needs it for setCompleted.
			rightActionButton = (NavBarButton)createActionView(context, 5);
			rightActionButton.setOnClickListener(this);
			
			actionButtonTwo = createActionView(context, 3);
			actionButtonTwo.setOnClickListener(this);		
			
			titleLabel = new TextView(context);
			titleLabel.setTextColor(ThemeManager.colorFor(ThemeColor.navigationBarTint));
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleLabel.setEllipsize(TextUtils.TruncateAt.END);
			titleLabel.setGravity(Gravity.CENTER_VERTICAL);
			titleLabel.setLines(1);
			titleLabel.setPadding(DisplayDimens.dp10, 0, 0, 0);
			
			overlayContainer.addView(actionButtonOne, ITEM_WIDTH, -1);
			overlayContainer.addView(titleContainer, new AnchoredLayoutParams(1.f, -1, -1));
			titleContainer.addView(titleLabel, new AnchoredLayoutParams(1.f, -1, -1));
			titleContainer.addView(rightActionButton, ITEM_WIDTH, -1);
			titleContainer.addView(actionButtonTwo, ITEM_WIDTH, -1);
			
            applyColors(ThemeManager.colorFor(ThemeColor.navigationBarTint), ThemeManager.colorFor(ThemeColor.navigationBarIconTint));
		}

		titleContainer.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * When editing, the overlay goes on top, ITEM_WIDTH tall, and the row's side buttons lose
	 * their listeners. Otherwise an existing overlay is removed, after a 200 ms fade when
	 * animated, and those listeners are restored. completed is passed to the overlay's right
	 * action button.
	 */
	public final void updateEditState(boolean isEditing, boolean animated, boolean completed) {
		if (isEditing) {
			ensureOverlay();
			
			// Removing first lets this run repeatedly, because addView throws if the view already
			// has a parent.
			removeView(overlayContainer);
			
			// add overlay
			addView(overlayContainer, -1, ITEM_WIDTH);
			
			// update the action button state
			rightActionButton.setCompleted(completed);
			
			if (animated) {
				// fade in overlay
				Animation fA = new AlphaAnimation(0.0f, 1.0f);
				fA.setDuration(200);
				
				overlayContainer.startAnimation(fA);
			}
			
			// The row buttons under the overlay stop reacting while it covers them.
			rightButton.setOnClickListener(null);
			leftButton.setOnClickListener(null);
			
			return;
		}
		
		// no edit overlay, remove if needed
		if (overlayContainer != null) {
			if (animated) {
				Animation fA = new AlphaAnimation(1.0f, 0.0f);
				fA.setDuration(200);
				// onAnimationEnd removes the overlay only once the fade finishes, so it stays
				// visible while fading.
				fA.setAnimationListener(this);
				overlayContainer.startAnimation(fA);
			}
			else {
				removeView(overlayContainer);
			}
			
			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);
		}
	}
	
	/**
	 * A disabled button can stay visible when updateVisibility is false. In either case titleFrame
	 * gets an end padding of ITEM_WIDTH when disabled and 0 when enabled.
	 */
	public final void setRightActionEnabled(boolean enabled, boolean updateVisibility) {
		final View button = rightButton;
		if (button != null) {
			if (updateVisibility) {
				button.setVisibility(enabled ? View.VISIBLE : View.GONE);
			}
			rightButton.setEnabled(enabled);
			
			// reserve space for the missing right action
			final View frame = titleFrame;
			if (frame != null) {
				frame.setPadding(0, 0, enabled ? 0 : ITEM_WIDTH, 0);
			}
		}
	}
	
	/**
	 * Within this class only the fade-out in updateEditState registers this listener, so removal
	 * follows an animated exit from edit mode.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// remove overlay container
		removeView(overlayContainer);
	}
	@Override
	public final void onAnimationRepeat(Animation animation) { }
	@Override
	public final void onAnimationStart(Animation animation) { }
	
    /**
     * currentBackgroundColor is set directly, not through setBackgroundColor, so the bar keeps its
     * own color until refreshColors runs. applyColors then builds the overlay if needed and paints
     * it c, or the high-priority color when the theme setting is 13.
     */
    public void setAsFakeTaskListBar(int c) {
    	fakeTaskListBar = true;
    	fakeTaskListColor = c;
    	currentBackgroundColor = ThemeManager.colorFor(ThemeColor.priorityHigh);
    	applyColors(ThemeManager.colorFor(ThemeColor.navigationBarTint), ThemeManager.colorFor(ThemeColor.navigationBarIconTint));
    	
    }

    /**
     * Records every color so applyColors and ensureOverlay can reuse it for the overlay.
     */
    @Override
    public void setBackgroundColor(int color) {
    	currentBackgroundColor = color;
    	super.setBackgroundColor(color);
    }
    
    public void setEditingEnabled(boolean editingEnabled) {
		setRightActionEnabled(editingEnabled, true);
    }
    
    /**
     * true fades both side buttons out, disables them and turns the arrow 180 degrees; false
     * reverses all three. The fade-out uses fillAfter to hold the hidden state, since the buttons
     * stay in the layout. The fade-in needs no fillAfter because its end state is full opacity.
     */
    public void setOverlayMode(boolean overlay) {
		if (overlay) {
			// fade out left/right nav icons
			Animation fA = new AlphaAnimation(1.0f, 0.0f);
			fA.setDuration(200);
			fA.setFillAfter(true);
			
			leftButton.startAnimation(fA);
			rightButton.startAnimation(fA);
			
			leftButton.setEnabled(false);
			rightButton.setEnabled(false);
			
			// rotate dropdown icon
			Animation rA = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rA.setDuration(200);
			// The rotation pivots on the icon's centre. fillAfter keeps the arrow at its end
			// angle, which is where the reverse rotation starts.
			rA.setFillAfter(true);
			
			titleView.dropdownIcon.startAnimation(rA);
		}
		else {
			// fade in left/right nav icons
			Animation fA = new AlphaAnimation(0.0f, 1.0f);
			fA.setDuration(200);
			
			leftButton.setEnabled(true);
			rightButton.setEnabled(true);
			
			leftButton.startAnimation(fA);
			rightButton.startAnimation(fA);
			
			// rotate dropdown icon
			Animation rA = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rA.setDuration(200);
			rA.setFillAfter(true);
			
			titleView.dropdownIcon.startAnimation(rA);
		}

    }
    
}
