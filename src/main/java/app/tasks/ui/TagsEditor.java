/*
 * Reuses a SwipeableTaskRow to show only a tag list, with its separator hidden; setTags binds the
 * tags and builds a spoken description from them.
 */
package app.tasks.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenderex.MobileRTM.R;

import java.util.ArrayList;

import app.taskcell.SwipeableTaskRow;

public final class TagsEditor extends SwipeableTaskRow {

    public TagsEditor(Context context) {
        super(context);
        this.completed = true;
        separator.setVisibility(View.GONE);
    }

    public void setTags(ArrayList<String> tags) {
        bind(null, null, null, false, false, null, tags, false, false, false, 0, null, false, false, 0);
        // For tags work and home the description is the localized tags label followed by "work,
        // home"; a null or empty list clears it.
        if(tags != null && tags.size( ) > 0) {
            final String tagsLabel = getContext().getString(R.string.GENERAL_TAGS);
            setContentDescription(tagsLabel + " " + TextUtils.join(", ", tags));
        }
        else {
            setContentDescription(null);
        }

    }
}
