/*
 * Tag multi-edit overlay that collects a tag selection and, once that selection has changed, turns
 * its action button into an apply button. A row tap or a tag returned from the external activity
 * updates the selection and calls showApplyButton, which sets applyPending. launchExternalIntent
 * then reads that flag to choose between launching the external intent and sending the selection
 * to the delegate.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;

import app.ui.TaskListColumn;

import app.list.EditCellView;
import app.list.TagAdapter;

import app.listdrag.BaseListView;

import java.util.HashMap;

public class RTMMultiTagEditOverlay extends RTMMultiEditOverlay {
    public TagAdapter tagEditHelper;
    public boolean applyPending = false;


    public RTMMultiTagEditOverlay(Context context, TaskListColumn delegate) {
        super(context, delegate);
    }

    @Override
    public final void launchExternalIntent() {
        // Once the selection has changed, a button press sends the selection map to the delegate
        // with false as the last argument, instead of opening the external activity again.
        if (applyPending) {
            HashMap<String, Object> result = tagEditHelper.getSelectionFromIntent(null);
            delegate.onResult(this, result, false);
        } else {
            super.launchExternalIntent();
        }
    }

    @Override
    public final void onIntentResult(int resultCode, Intent data) {
        // Any other result code leaves the selection and the button as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Add the returned tag to the selection and offer to apply.
            String tag = data.getStringExtra("sID");
            tagEditHelper.addTagAndScroll(tag, gridView);
            showApplyButton();
        }
    }

    public final void showApplyButton() {
        // This class never clears the flag, so after the first change every later button press
        // applies the selection.
        applyPending = true;
        actionButton.setText(context.getString(R.string.LIST_OVERLAY_APPLY).toUpperCase());
        actionButton.setGravity(Gravity.CENTER_VERTICAL);
        actionButton.setPadding(DisplayDimens.scaleIfNotMdpi(19), 0, 0, 0);
        actionButton.setCompoundDrawablePadding(DisplayDimens.scaleIfNotMdpi(14));
        actionButton.setTextColor(-16752449);
        // The size is set in raw pixels equal to the action cell height, not in scaled units.
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.actionCellHeight);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_apply_tick, 0, 0, 0);
    }

    @Override
    public final void onItemClick(BaseListView parent, RecyclerView.ViewHolder holder) {
        EditCellView view = (EditCellView) holder.itemView;
        tagEditHelper.toggleTagTick(view, holder.getPosition());
        showApplyButton();
    }
}
