/*
 * Builds one horizontal row of a task menu from a MenuAction: an icon on the left and a label
 * filling the rest, or, for ADD, a lone centred icon. The constructor looks up the label and icon
 * resources for the action, reads the extra value as either a label override or an enabled flag,
 * and lays out the children. It then calls updateAppearance, which sets the background and the
 * tint colours. updateAppearance reads isEnabled each time, so it can be called again to restyle
 * the row after its enabled state changes.
 */
package app.task.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

public final class MenuItemView extends LinearLayout {
    public final ImageView imageView;
    public final TextView textView;
    /**
     * The action this row stands for, kept so updateAppearance can choose the ADD background and
     * callers can read it back through getType.
     */
    public final MenuAction type;

    public MenuItemView(Context context, MenuAction menuAction, Object value) {
        super(context);
        this.type = menuAction;
        TextView textView = new TextView(context);
        this.textView = textView;
        textView.setTextSize(0, DisplayDimens.filterCellHeight);
        textView.setGravity(16);
        ImageView imageView = new ImageView(context);
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Zero means no resource. NONE has no case and leaves both at zero, so it gives a row with
        // no icon and, unless a String is passed, no label.
        int textRes = 0;
        int imageRes = 0;
        switch (menuAction) {
            case COMPLETE:
                textRes = R.string.MENU_OVERLAY_COMPLETE;
                imageRes = R.drawable.ico_menu_complete;
                break;
            case UNCOMPLETE:
                textRes = R.string.MENU_OVERLAY_UNCOMPLETE;
                imageRes = R.drawable.ico_menu_uncomplete;
                break;
            case DELETE:
                textRes = R.string.MENU_OVERLAY_DELETE;
                imageRes = R.drawable.ico_menu_delete;
                break;
            case POSTPONE:
                textRes = R.string.MENU_OVERLAY_POSTPONE;
                imageRes = R.drawable.ico_menu_postpone;
                break;
            case GIVE_TO:
                textRes = R.string.MENU_OVERLAY_GIVE_TO;
                imageRes = R.drawable.ico_menu_give_to;
                break;
            case PRIORITY:
                textRes = R.string.MENU_OVERLAY_EDIT_PRIORITY;
                imageRes = R.drawable.ico_menu_priority;
                break;
            case DUE_DATE:
                textRes = R.string.MENU_OVERLAY_EDIT_DUE_DATE;
                imageRes = R.drawable.ico_menu_due_date;
                break;
            case LIST:
                textRes = R.string.MENU_OVERLAY_EDIT_LIST;
                imageRes = R.drawable.ico_menu_list;
                break;
            case TAGS:
                textRes = R.string.MENU_OVERLAY_EDIT_TAGS;
                imageRes = R.drawable.ico_menu_tag;
                break;
            case SWITCH_COMPLETE:
                textRes = R.string.MENU_OVERLAY_SWITCH_TO_COMPLETED;
                imageRes = R.drawable.ico_menu_switch_filter;
                break;
            case SWITCH_INCOMPLETE:
                textRes = R.string.MENU_OVERLAY_SWITCH_TO_INCOMPLETE;
                imageRes = R.drawable.ico_menu_switch_filter;
                break;
            case EDIT:
                textRes = R.string.MENU_OVERLAY_EDIT;
                imageRes = R.drawable.ico_menu_edit;
                break;
            case CANCEL:
                textRes = R.string.MENU_OVERLAY_CANCEL;
                imageRes = R.drawable.ico_menu_cancel;
                break;
            case SAVE_SMART_LIST:
                textRes = R.string.MENU_OVERLAY_SAVE_AS_SMART_LIST;
                imageRes = R.drawable.ico_menu_save_smartlist;
                break;
            case VIEW_LIST_PERMS:
                textRes = R.string.MENU_OVERLAY_VIEW_LIST_PERMISSIONS;
                imageRes = R.drawable.ico_menu_viewonly;
                break;
            case STOP_REPEATING:
                textRes = R.string.BUTTON_TASK_REPEAT_STOP;
                imageRes = R.drawable.ic_remove_black;
                break;
            case CONTINUE_REPEATING:
                textRes = R.string.BUTTON_TASK_REPEAT_CONTINUE;
                imageRes = R.drawable.ico_edit_repeat;
                break;
            // ADD and RECONNECT set only an icon, so their label is empty unless the caller passes
            // a String.
            case ADD:
                imageRes = R.drawable.ico_material_add;
                break;
            case COPY:
                textRes = R.string.INTERFACE_COPY_TO_CLIP;
                imageRes = R.drawable.ico_menu_copy;
                break;
            case VIEW_MAP:
                textRes = R.string.INTERFACE_TASKS_TASK_DETAILS_LOCATION_TOOLTIP;
                imageRes = R.drawable.ico_menu_map;
                break;
            case REMOVE_CONNECTION:
                textRes = R.string.INTERFACE_REMOVE_FILE_SERVICE_OK_CAPTION;
                imageRes = R.drawable.ico_menu_delete;
                break;
            case RECONNECT:
                imageRes = R.drawable.ic_taskcard_attachments;
                break;
            case KEEP_FILE:
                textRes = R.string.INTERFACE_ATTACHMENT_REMOVE_NO;
                imageRes = R.drawable.ico_menu_save_smartlist;
                break;
            case DEBUG:
                imageRes = R.drawable.ico_menu_map;
                // DEBUG replaces whatever the caller passed, so its label is always this fixed
                // text and the row is always enabled.
                value = "Debug Info";
                break;
        }
        // value is either a text override or an enabled flag
        boolean enabled = true;
        // A String becomes the label and leaves the row enabled. A Boolean sets the enabled flag
        // and is then cleared so it is not used as text. Null or any other type keeps the
        // defaults.
        if (value instanceof String) {
            value = (String) value;
        } else {
            if (value instanceof Boolean) {
                enabled = (boolean) value;
            }
            value = null;
        }
        // A caller's String takes precedence over the action's string resource; with neither, the
        // label stays empty.
        if (value != null) {
            textView.setText((String) value);
        } else if (textRes != 0) {
            textView.setText(textRes);
        }
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        setEnabled(enabled);
        // Greys the row straight away; updateAppearance below applies the same grey again, so the
        // two places must change together.
        if (!enabled) {
            int withAlpha = ThemeColors.withAlpha(-10066330, 0.7f);
            imageView.setColorFilter(new PorterDuffColorFilter(withAlpha, PorterDuff.Mode.SRC_IN));
            textView.setTextColor(withAlpha);
        }
        // For ADD, two weight-1 spacers share the free width equally, which centres the icon. The
        // text view is never added, so any label set on it is not shown.
        if (menuAction == MenuAction.ADD) {
            addView(new View(context), AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
            LinearLayout.LayoutParams createWeightedLinearParams = AppUtils.createWeightedLinearParams(-2, -2, 0.0f, null);
            createWeightedLinearParams.gravity = 16;
            addView(imageView, createWeightedLinearParams);
            addView(new View(context), AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
        } else {
            // Other rows give the icon a fixed scaled width of 60 and let the label take all
            // remaining width through its weight of 1.
            addView(imageView, DisplayDimens.scaleIfNotMdpi(60), -1);
            addView(textView, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
        }
        updateAppearance();
    }

    public final void updateAppearance() {
        // Clearing the background first drops any earlier drawable before the resource for this
        // row type is set.
        setBackground(null);
        if (this.type == MenuAction.ADD) {
            setBackgroundResource(R.drawable.aa_menu_add_button);
        } else {
            setBackgroundResource(R.drawable.aa_menu_button);
        }
        boolean isEnabled = isEnabled();
        ImageView imageView = this.imageView;
        TextView textView = this.textView;
        // Enabled rows take both the text colour and the icon tint from the current theme; the
        // return skips the disabled grey.
        if (isEnabled) {
            textView.setTextColor(ThemeManager.colorFor(ThemeColor.taskMenuTint));
            imageView.setColorFilter(new PorterDuffColorFilter(ThemeManager.colorFor(ThemeColor.taskMenuIconTint), PorterDuff.Mode.SRC_IN));
            return;
        }
        // Disabled rows use the fixed grey at 70% alpha, the same value the constructor applies.
        int withAlpha = ThemeColors.withAlpha(-10066330, 0.7f);
        imageView.setColorFilter(new PorterDuffColorFilter(withAlpha, PorterDuff.Mode.SRC_IN));
        textView.setTextColor(withAlpha);
    }

    public MenuAction getType() {
        return this.type;
    }
}
