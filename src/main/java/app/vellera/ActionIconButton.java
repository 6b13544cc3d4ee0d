/*
 * A fading image button configured once from a type number and an action mode. The four-argument
 * constructor resolves a style number from the type, then picks an icon, a background drawable and
 * an accessibility description for that style and applies them. setEnabled dims a disabled button
 * to 60% opacity and restores full opacity when it is enabled. The single-argument constructor
 * sets only the two fields and leaves the image, background and description as the base class made
 * them.
 */
package app.vellera;

import android.content.Context;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.style.ButtonStyleResolver;
import app.widgets.FadingImageButton;

public class ActionIconButton extends FadingImageButton {

	public final boolean compact;
	public int type;

	public ActionIconButton(Context context) {
		super(context);
		this.type = 1;
		this.compact = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Uses the int setAlpha overload, whose range is 0 to 255, so 153 is 60% of full opacity.
		super.setEnabled(enabled);
		if (enabled) {
			setAlpha(255);
		} else {
			setAlpha(153);
		}
	}

	public ActionIconButton(Context context, int type, ActionMode actionMode, boolean compact) {
		super(context);
		this.compact = compact;
		this.type = type;
		setScaleType(ImageView.ScaleType.CENTER);
		// Zero means no icon. Any branch that assigns no drawable leaves it at zero, and the check
		// after the switch then clears the image.
		int resId = 0;
		setPadding(0, 0, 0, 0);
		int style = ButtonStyleResolver.ordinal(type);
		// This is the starting background. Only styles 4, 14, 15 and 16 keep it; every other
		// branch, default included, replaces it.
		int bgResId = R.drawable.btn_filter_cb_selector;
		int stringResId;
		switch (style) {
			case 1:
				resId = R.drawable.ic_edit_white;
				if (actionMode == ActionMode.TASK) {
					stringResId = R.string.DIALOG_EDIT_TASK;
				} else {
					stringResId = R.string.GENERAL_EDIT;
				}
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 2:
				resId = R.drawable.ic_cancel_cross_white;
				stringResId = R.string.GENERAL_CANCEL;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 4:
				resId = R.drawable.ic_leftnav_search;
				stringResId = R.string.GENERAL_SEARCH;
				break;
			// Both breaks sit inside the mode checks, so every other mode falls through into
			// default.
			case 7:
				if (actionMode == ActionMode.MULTI_SAVE_ADD_LIST) {
					resId = R.drawable.ic_add_list;
					stringResId = R.string.LISTS_ADD_LIST;
					bgResId = R.drawable.btn_cb_selector;
					break;
				}
				if (actionMode == ActionMode.MULTI_SAVE_ADD_TAG) {
					resId = R.drawable.ic_add_tag;
					stringResId = R.string.DIALOG_TAG_ADD_TITLE;
					bgResId = R.drawable.btn_cb_selector;
					break;
				}
				// any other mode: no icon and no description
			default:
				stringResId = 0;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 8:
				resId = R.drawable.ic_more_ics_white;
				stringResId = R.string.GENERAL_MORE;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 9:
				resId = R.drawable.ic_task_done_tick_white;
				stringResId = R.string.GENERAL_COMPLETE;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 10:
				resId = R.drawable.ic_uncomplete_white;
				stringResId = R.string.GENERAL_UNCOMPLETE;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 11:
				resId = R.drawable.ic_postpone_white;
				stringResId = R.string.GENERAL_POSTPONE;
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 12:
				resId = R.drawable.ic_delete_white;
				if (actionMode == ActionMode.TASK) {
					stringResId = R.string.MENU_DELETE_TASK;
				} else {
					stringResId = R.string.GENERAL_DELETE;
				}
				bgResId = R.drawable.btn_cb_selector;
				break;
			case 14:
				resId = R.drawable.ic_leftnav_help;
				stringResId = R.string.GENERAL_HELP;
				break;
			case 15:
				resId = R.drawable.ic_leftnav_notifications;
				stringResId = R.string.INTERFACE_N10N_NOTIFICATIONS;
				break;
			case 16:
				resId = R.drawable.ic_leftnav_settings;
				stringResId = R.string.GENERAL_SETTINGS;
				break;
		}
		// A zero icon clears any earlier drawable instead of passing zero to setImageResource.
		if (resId != 0) {
			setImageResource(resId);
		} else {
			setImageDrawable(null);
		}
		setBackgroundResource(bgResId);
		// With no string, the content description is left unchanged.
		if (stringResId != 0) {
			setContentDescription(context.getResources().getString(stringResId));
		}
	}
}
