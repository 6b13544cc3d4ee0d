package app.menu;

import android.content.Context;
import android.content.Intent;

import com.zenderex.MobileRTM.R;

import java.util.HashMap;

import app.list.TagAdapter;

/**
 * <p>
 * Shows a list of tag menu items
 * </p>
 *
 */
public final class TagMenu extends TagAdapter {

    /**
     * Initializes a new {@link #TagMenu} instance.
     * @param context the context of the new instance.
     */
    public TagMenu(Context context) {
        super(context, 4);
        // Assigned after super returns, so any title set during parent construction is replaced.
        titleResId = R.string.GENERAL_TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getHeaderCount() {
        // This menu has no header rows, new-item info or edit intent.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<String, Object> getNewItemInfo() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Intent createEditIntent() {
        return null;
    }
}
