/*
 * A form row that shows either a placeholder text or a chosen value (a label with an optional
 * icon), and lets the user pick that value when tapped. A tap does one of three things: it
 * launches the intent given to the constructor, hands the tap to an edit controller, or builds a
 * single-choice overlay backed by the CellListAdapter and queues it on the overlay controller. A
 * pick comes back through onItemClick (a list row), onActivityResult (an item returned from
 * another screen) or onResult (the time picker or a dismissal). The first two bind the value, mark
 * it selected in the adapter and dismiss the overlay. Subclasses hook in through onInitViews,
 * prepareOverlay and getInstanceOfOverlay.
 */
package app.overlay2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMTimePickerOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;

import app.qualedex.AppUtils;

import app.ui.BaseEditController;

import app.list.CellListAdapter;

import app.model.Contact;

import app.model.ItemBase;

import app.overlay.OverlayResultCallback;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

import app.listdrag.BaseListView;

import app.listdrag.ItemEventListener;

import app.qualedex.DisplayDimens;

import app.widgets.Formattable;

import java.util.HashMap;

public class FormCell extends RTMFrameLayout implements View.OnClickListener, OverlayResultCallback, ItemEventListener, Formattable {
    public final Context context;
    public Intent intent;
    public final RTMOverlayController overlayController;
    /**
     * Supplies the list items, titles, contacts and selection state. Only the adapter constructor
     * rejects null, yet bindValue, setCurrentValue and onItemClick use it without a check.
     */
    public CellListAdapter dataSource;
    public BaseEditController clickDelegate;
    public ValueSelectionCallback changeListener;
    /**
     * The list overlay currently queued. While it is non-null, onClick opens no second overlay; it
     * is cleared when the overlay is dismissed.
     */
    public RTMSingleChoiceOverlay activeOverlay;
    public ItemBase currentValue;
    /**
     * Stays -1 until setDesiredPositionInForm is called, and is returned as is by
     * getDesiredPositionInForm.
     */
    public int desiredPosition = -1;
    public TextView noValueView;

    public IconLabelView valueView;

    /**
     * Set by a long click and compared by identity in onResult to tell the time picker's callback
     * from the list overlay's.
     */
    public RTMTimePickerOverlay timePickerOverlay;

    /**
     * This constructor sets intent, so every tap launches that activity and no overlay is built.
     */
    public FormCell(final Context context, final Intent intent, final RTMOverlayController overlayController) {
        super(context);
        this.intent = intent;
        this.overlayController = overlayController;
        this.context = context;
        initViews(context);
    }

    public FormCell(final Context context, final CellListAdapter adapter, final RTMOverlayController overlayController) {
        super(context);
        // Rejected here because binding, selection and overlay setup all dereference the adapter.
        if (adapter == null) throw new IllegalStateException("DataSource can't be null, use an empty datasource if you really want this.");
        this.dataSource = adapter;
        this.overlayController = overlayController;
        this.context = context;
        initViews(context);
    }

    /**
     * With a delegate and no intent, every tap is handed to the delegate's onClick.
     */
    public FormCell(final Context context, final BaseEditController delegate, final RTMOverlayController overlayController) {
        super(context);
        this.clickDelegate = delegate;
        this.overlayController = overlayController;
        this.context = context;
        initViews(context);
    }

    /**
     * Both views fill the cell and overlap; the value view starts invisible, so the placeholder
     * shows until setTextValue gets non-null text.
     */
    public final void initViews(final Context context) {
        noValueView = new TextView(context);
        setTextViewAttributes(noValueView);
        valueView = new IconLabelView(context);
        setTextViewAttributes(valueView.label);

        addView(noValueView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(valueView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        valueView.setVisibility(View.INVISIBLE);
        setOnClickListener(this);

        // This runs inside the FormCell constructor, so fields that a subclass declares or sets in
        // its own constructor are not yet assigned when an override runs.
        onInitViews();

        updateColors();
    }

    public void onInitViews() {
    }

    private void setTextViewAttributes(final TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.inlineEditHeight);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding of 6 goes through scaleIfNotMdpi; there is no vertical padding, so
        // centre gravity does the vertical placement.
        textView.setPadding(DisplayDimens.scaleIfNotMdpi(6), 0, DisplayDimens.scaleIfNotMdpi(6), 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setValueTextColor(final ThemeColor color) {
        if (valueView != null) {
            IconLabelView.setTextColorElementFor(valueView, color);
        }
    }

    @Override
    public final void updateColors() {
        setBackground(null);
        setBackgroundResource(R.drawable.aa_editing_cell_selection);

        if (noValueView != null)
            noValueView.setTextColor(ThemeManager.colorFor(ThemeColor.editFormTextColour));
        if (valueView != null)
            valueView.updateColors();
    }

    /* OverlayResultCallback Protocol */

    @Override
    public void onResult(final RTMOverlayController overlay, final HashMap values, final boolean cancelled) {
        // The time picker path first dismisses the picker through the list overlay. When values
        // come back, it also closes the list overlay and passes dueDate and isTimeDue on as an OK
        // result.
        if (overlay == timePickerOverlay) {
            activeOverlay.dismissOverlay(overlay, true);
            if (values != null) {
                overlayController.dismissOverlay(activeOverlay, cancelled);
                final Intent i = new Intent();
                i.putExtra("dueDate", (Long) values.get("dueDate"));
                i.putExtra("isTimeDue", (Boolean) values.get("isTimeDue"));
                // The result is applied only after the picker's animation duration, so binding
                // happens once the dismissal has played out.
                postDelayed(() -> {
                    onActivityResult(Activity.RESULT_OK, i);
                }, overlay.getAnimationDuration());
            }
            timePickerOverlay = null;
        } else {
            if (overlayController != null) {
                overlayController.dismissOverlay(activeOverlay, cancelled);
                activeOverlay = null;
            }
        }
    }

    /**
     * Called in onClick after the adapter and listeners are set on the new overlay and before it
     * is queued; the default does nothing.
     */
    public void prepareOverlay() {

    }

    /* ItemEventListener Protocol */

    @Override
    public void onItemClick(final BaseListView listView, final RecyclerView.ViewHolder selectedItem) {
        // The row position indexes the adapter; the item found there is bound with its contact
        // icon and title, the overlay is closed, and only then is the listener told.
        final int position = selectedItem.getPosition();
        final ItemBase value = this.dataSource.getItem(position);
        this.bindValue(dataSource.toContact(value), value);
        if (overlayController != null) {
            overlayController.dismissOverlay(activeOverlay, true);
            activeOverlay = null;
        }
        if (changeListener != null)
            changeListener.onValueSelected(this, value);
    }

    @Override
    public final void onItemLongClick(final BaseListView listView, final RecyclerView.ViewHolder selectedItem) {
        // A time picker opens only when the adapter has extras for that row and a controller
        // exists. It is queued on top of the list overlay, not on the controller.
        final int position = selectedItem.getPosition();
        final Bundle extras = dataSource.getCellExtras(position);
        if (extras != null && overlayController != null) {
            timePickerOverlay = new RTMTimePickerOverlay(getContext(), this, extras);
            activeOverlay.enqueueOverlay(timePickerOverlay);
        }

    }

    /* Fields */

    public ItemBase getCurrentValue() {
        return currentValue;
    }

    /**
     * Keeps the adapter's selected item in step with the cell's value.
     */
    private void setCurrentValue(final ItemBase item) {
        currentValue = item;
        dataSource.setSelectedItem(currentValue);
    }

    public RTMSingleChoiceOverlay getActiveOverlay() {
        return activeOverlay;
    }

    public void setNoValueString(final String noValueString) {
        this.noValueView.setText(noValueString);
    }

    public void setShowPro(final boolean shouldShowPro) {
        this.valueView.setProVisibility(shouldShowPro ? View.VISIBLE : View.GONE);
    }

    public CellListAdapter getDataSource() {
        return dataSource;
    }

    /**
     * Any non-null text, even an empty one, shows the value view. Null shows the placeholder and
     * leaves the old label text in place.
     */
    public void setTextValue(final String text) {
        if (text != null) {
            this.valueView.label.setText(text);
            valueView.setVisibility(View.VISIBLE);
            noValueView.setVisibility(View.INVISIBLE);
        } else {
            valueView.setVisibility(View.INVISIBLE);
            noValueView.setVisibility(View.VISIBLE);
        }
    }

    public String getTextOnlyValue() {
        final String text = this.valueView.label.getText().toString();
        // An empty label reads as null, so an unset value and "" are reported the same way.
        return text.length() == 0 ? null : text;
    }

    public void setTextOnlyValue(final String text) {
        this.valueView.iconView.setVisibility(View.GONE);
        setTextValue(text);
        // The label is switched to multi-line after the text is set, so text-only values can wrap,
        // unlike the single-line set in setTextViewAttributes.
        this.valueView.label.setSingleLine(false);
    }

    public View getValueView() {
        return valueView;
    }

    @Override
    public final int getDesiredPositionInForm() {
        return desiredPosition;
    }

    @Override
    public void setDesiredPositionInForm(int desiredPositionInForm) {
        this.desiredPosition = desiredPositionInForm;

    }

    public View getNoValueView() {
        return noValueView;
    }

    public void setValueChangedListener(ValueSelectionCallback listener) {
        changeListener = listener;
    }

    public RTMOverlayController getOverlayController() {
        return overlayController;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // The enabled state is passed on to the value view, which is null only before initViews
        // has run.
        super.setEnabled(enabled);
        if (valueView != null) {
            this.valueView.setEnabled(enabled);
        }
    }

    /* Listeners */

    // Only used if we're not startActivityForResult'ing an item.
    public final View.OnClickListener pickerCallback = view -> {
        // The overlay's action button opens the adapter's editor for a new item.
        final Intent editIntent = dataSource.createEditIntent();
        // The lambda reads itemListener when the click runs, not when it is created, so the field
        // is already assigned even though it is declared below. The request code is the intent's
        // "sID" extra, or 0 without it.
        if (editIntent != null && FormCell.this.overlayController != null) {
            FormCell.this.overlayController.startModalActivity(editIntent, editIntent.getIntExtra("sID", 0), this.itemListener);
        }
    };

    /**
     * Passed to startModalActivity to receive the result of the editor that pickerCallback starts.
     */
    public final ActivityResultForwarder itemListener = new ActivityResultForwarder(this);

    @Override
    public final void onClick(final View v) {
        // The checks run in a fixed order: an intent wins, then the delegate, and only then is the
        // overlay built.
        if (this.intent != null) {
            if (overlayController != null) {
                // The request code comes from the intent's "sID" extra, defaulting to 0; the
                // transition slides the new screen up from the bottom.
                overlayController.startActivityForResult(this.intent, intent.getIntExtra("sID", 0));
                overlayController.overridePendingTransition(R.anim.activity_bottom_top, R.anim.activity_stationary);
            }
            return;
        }
        if (clickDelegate != null) {
            clickDelegate.onClick(this);
            return;
        }
        // A tap while an overlay is already queued is ignored, so repeated taps do not stack
        // overlays.
        if (activeOverlay != null) {
            return;
        }

        // Subclasses can supply their own overlay type here; it gets the same adapter, row
        // listener and action button handler.
        activeOverlay = getInstanceOfOverlay();
        activeOverlay.setAdapter(dataSource);
        activeOverlay.setItemSelectionListener(this);
        activeOverlay.actionClickListener = pickerCallback;
        prepareOverlay();

        if (overlayController != null) {
            // The keyboard is hidden before the overlay is queued.
            AppUtils.hideKeyboard(overlayController);
            overlayController.enqueueOverlay(activeOverlay);
        }
    }

    public RTMSingleChoiceOverlay getInstanceOfOverlay() {
        return (new RTMSingleChoiceOverlay(context, this));
    }

    public void onActivityResult(final int resultCode, final Intent data) {
        // Results other than OK change nothing. For OK, the adapter turns the intent into an item,
        // which is then bound, the overlay is dismissed as not cancelled, and the adapter is told
        // of the selection.
        if (resultCode == Activity.RESULT_OK) {
            final ItemBase selection = dataSource.getItemFromIntent(data);
            bindValue(dataSource.toContact(selection), selection);
            if (overlayController != null) {
                overlayController.dismissOverlay(activeOverlay, false);
                activeOverlay = null;
            }

            dataSource.onItemSelected(selection);
        }
    }

    public void setIconImage(final int resId){
        this.valueView.iconView.setVisibility(View.VISIBLE);
        this.valueView.iconView.setImageResource(resId);
    }

    public final ItemBase findValue(final String uniqueID) {
        ItemBase value = null;
        // Returns null when there is no adapter or it finds no item with that ID.
        if (dataSource != null)
            value = this.dataSource.findItemById(uniqueID);
        return value;
    }

    public void bindValue(final Contact contact, final ItemBase value) {
        // The icon shows only when there is a contact, loaded by the contact's id. Otherwise it is
        // removed from the layout (GONE).
        if (contact != null) {
            valueView.iconView.loadImageForTask(contact, contact.id);
            valueView.iconView.setVisibility(View.VISIBLE);
        } else
            valueView.iconView.setVisibility(View.GONE);
        // The value is stored and marked selected in the adapter before the adapter's title for it
        // is shown.
        setCurrentValue(value);
        setTextValue(this.dataSource.getItemTitle(value));
    }

}
