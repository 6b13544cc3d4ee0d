/*
 * A FormCell for a set of tags, where each tag's name is a key of a map. Instead of the label
 * value view, a TagsEditor inside a CenteredFrameLayout draws the tags, and the inherited
 * placeholder shows when there are none. Tapping opens a tag choice overlay: prepareOverlay resets
 * the adapter's tag maps and seeds them from currentTags. Row taps then toggle a tick and reveal
 * the apply button instead of closing the overlay, and tags created in another screen are added
 * through onActivityResult. The map that comes back through onResult becomes the new set of tags.
 */
package app.overlay2;

import app.recurrence.SortComparator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMTagChoiceOverlay;
import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;

import app.qualedex.DisplayDimens;

import app.ui.BaseEditController;

import app.list.EditCellView;

import app.list.TagAdapter;

import app.tasks.ui.TagsEditor;

import app.listdrag.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class TagFormCell extends FormCell {
    public final TagsEditor tagsEditor;
    public HashMap currentTags;
    public final TagAdapter tagAdapter;

    public TagFormCell(Context context, TagAdapter dataSource, RTMOverlayController overlayController) {
        super(context, dataSource, overlayController);
        // This is the same object as the inherited dataSource, kept with its TagAdapter type for
        // the tag-specific calls.
        tagAdapter = dataSource;
        setNoValueString(context.getString(R.string.TASKS_NONE));
        CenteredFrameLayout layout = new CenteredFrameLayout(context);
        layout.setPadding(DisplayDimens.dp6, DisplayDimens.dp5, DisplayDimens.dp6, DisplayDimens.dp5);
        layout.setLayoutParams(AppUtils.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0F, null, false));
        // The inner layout wraps its content but is never shorter than a standard form row.
        layout.setMinimumHeight(BaseEditController.ROW_HEIGHT);
        tagsEditor = new TagsEditor(context);
        tagsEditor.setLayoutParams(AppUtils.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0F, null, false));
        layout.addView(tagsEditor, tagsEditor.getLayoutParams());
        // The label value view is taken out, so only the placeholder and the tag layout stay in
        // this cell.
        removeView(valueView);
        addView(layout, layout.getLayoutParams());
    }

    @Override
    public final void onResult(RTMOverlayController overlay, HashMap values, boolean cancelled) {
        // After the base class dismisses the overlay, null values leave the tags unchanged, an
        // empty map clears them, and a map such as {work, home} replaces them.
        super.onResult(overlay, values, cancelled);
        if (values != null) {
            if (values.size() > 0) {
                setTags(values);
            } else {
                setTags(null);
            }
        }
    }

    @Override
    public final void onItemClick(BaseListView listView, RecyclerView.ViewHolder selectedItem) {
        // The cast relies on getInstanceOfOverlay below. Unlike the base class, a row tap neither
        // binds a value nor closes the overlay.
        final RTMTagChoiceOverlay activeOverlay = (RTMTagChoiceOverlay) getActiveOverlay();

        final EditCellView cell = (EditCellView) selectedItem.itemView;
        final int position = selectedItem.getPosition();
        tagAdapter.toggleTagTick(cell, position);
        activeOverlay.applyButton.setVisibility(View.VISIBLE);
        activeOverlay.actionButton.setVisibility(View.GONE);
    }

    @Override
    public final void prepareOverlay() {
        // All four maps are replaced each time the overlay opens, so ticks from an earlier session
        // do not carry over before currentTags is applied.
        tagAdapter.selectedTags = new HashMap<>();
        tagAdapter.partialTags = new HashMap<>();
        tagAdapter.checkedTags = new HashMap<>();
        tagAdapter.uncheckedTags = new HashMap<>();
        tagAdapter.setTagMaps(currentTags, null);
    }

    @Override
    public RTMSingleChoiceOverlay getInstanceOfOverlay() {
        return (new RTMTagChoiceOverlay(context, this));
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The new tag's name comes back in the "sID" extra. It is added to the list, which
            // scrolls to it, and the overlay stays open with the apply button showing.
            final String tagStr = data.getStringExtra("sID");
            final RTMTagChoiceOverlay activeOverlay = (RTMTagChoiceOverlay) getActiveOverlay();
            tagAdapter.addTagAndScroll(tagStr, activeOverlay.recyclerView);
            activeOverlay.applyButton.setVisibility(View.VISIBLE);
            activeOverlay.actionButton.setVisibility(View.GONE);
        }
    }

    public void setTags(final HashMap<String, String> tags) {
        final View noValueView = getNoValueView();
        final TagsEditor tagsEditor = this.tagsEditor;
        this.currentTags = tags;
        if (tags != null && tags.size() > 0) {
            // Only the keys are shown, sorted by SortComparator; the map's values are not used
            // here.
            final ArrayList tagNames = new ArrayList(tags.keySet());
            Collections.sort(tagNames, SortComparator.getInstance());
            tagsEditor.setTags(tagNames);
            tagsEditor.setVisibility(View.VISIBLE);
            noValueView.setVisibility(View.GONE);
        } else {
            // A null or empty map hides the editor and shows the placeholder; in both cases
            // currentTags now holds what was passed in.
            tagsEditor.setTags(null);
            tagsEditor.setVisibility(View.GONE);
            noValueView.setVisibility(View.VISIBLE);
        }
        // The editor's height changes with the number of tags, so layout is requested again.
        requestLayout();
    }

    public HashMap<String, String> getCurrentTags() {
        return currentTags;
    }

    public Bundle getRestoreBundle() {
        final Bundle bundle = new Bundle();
        // The "tags" key is written only when there are tags, so no tags gives an empty bundle.
        if (currentTags != null && !currentTags.isEmpty()) {
            bundle.putStringArrayList("tags", new ArrayList<String>(currentTags.keySet()));
        }
        return bundle;
    }
}
