/*
 * Two-entry choice adapter for the favorite setting. The listed rows use the "show / don't show in
 * favorites" labels with values "true" and "false". Lookups by id, or by position with the flag
 * off, return separate rows titled favorite and not favorite.
 */
package app.ui;

import android.content.Context;

import app.list.CellListAdapter;
import app.model.ItemBase;
import app.model.TitledRow;

import com.zenderex.MobileRTM.R;

public final class FavoriteSettingChoices extends CellListAdapter {
    public final TitledRow favoriteOption;
    public final TitledRow notFavoriteOption;

    public FavoriteSettingChoices(Context context) {
        super(context, 2);
        this.favoriteOption = new TitledRow(context.getString(R.string.INTERFACE_FAVORITE), "true");
        this.notFavoriteOption = new TitledRow(context.getString(R.string.INTERFACE_NOT_FAVORITE), "false");
        this.baseItems.add(new TitledRow(context.getString(R.string.INTERFACE_SHOW_IN_FAVORITES), "true"));
        this.baseItems.add(new TitledRow(context.getString(R.string.INTERFACE_DONT_SHOW_IN_FAVORITES), "false"));
        this.titleResId = R.string.INTERFACE_FAVORITES;
    }

    @Override
    public final ItemBase findItemById(String str) {
        // Any non-null id other than "true", such as "false" or "yes", maps to notFavoriteOption.
        // Only null gives null.
        return str == null ? null : str.equals("true") ? this.favoriteOption : this.notFavoriteOption;
    }

    @Override
    public final ItemBase resolveItem(int i, boolean z) {
        if (z) {
            return super.resolveItem(i, z);
        }
        // Index 0 gives favoriteOption, and every other index, negatives included, gives
        // notFavoriteOption.
        return i == 0 ? this.favoriteOption : this.notFavoriteOption;
    }
}
