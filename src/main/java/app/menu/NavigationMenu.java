/*
 * Builds a navigation menu whose rows depend on a menu type, and decides which rows are enabled
 * from the checkedItems map. The constructor fills baseItems with TitledRow entries keyed by
 * string ids. isItemEnabled looks up the ids of the specific list, tag, location and contact rows
 * in checkedItems, so each of those rows stays disabled until its id maps to Boolean true.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;

import com.zenderex.MobileRTM.R;

import java.util.HashMap;

import app.list.CellListAdapter;

import app.model.TitledRow;

import app.qualedex.AppUtils;

/**
 * Menu of the views to show; its items depend on the menu type.
 *
 */
public final class NavigationMenu extends CellListAdapter {
    public int menuType = -1;
    /**
     * Keys are row ids such as "13". Values are read as Boolean, and a missing key counts as
     * false.
     */
    public HashMap<String, Object> checkedItems = new HashMap<>();

    /**
     * Initializes a new {@link #NavigationMenu} instance.
     *
     * @param menuType identifies which navigation menu we are building;
     * 4 and 6 give the today menu, 3 the add task menu, others stay empty
     */
    public NavigationMenu(Context context, int menuType) {

        // Do parent class setup
        super(context, 4);
        this.menuType = menuType;

        // Cleared so that the menu holds only the rows added below for this menu type.
        baseItems.clear();

        // A negative type, or any type other than 3, 4 or 6, leaves the menu with no rows.
        if (menuType >= 0) {
            Resources res = this.context.getResources();
            switch (menuType) {
                case 4:
                case 6:
                    baseItems.add(new TitledRow(res.getString(R.string.GENERAL_TODAY), "app_today"));
                    baseItems.add(new TitledRow(res.getString(R.string.GENERAL_THIS_WEEK), "12"));
                    baseItems.add(new TitledRow(res.getString(R.string.GENERAL_ALL_TASKS), "ALLTASKSID"));
                    baseItems.add(new TitledRow(res.getString(R.string.SETTINGS_SPECIFIC_LIST), "13"));
                    break;
                case 3:
                    baseItems.add(new TitledRow(res.getString(R.string.MENU_ADD_TASK), "add_task"));
                    baseItems.add(new TitledRow(res.getString(R.string.GENERAL_ALL_TASKS), "ALLTASKSID"));
                    baseItems.add(new TitledRow(res.getString(R.string.SETTINGS_SPECIFIC_LIST), "13"));
                    baseItems.add(new TitledRow(res.getString(R.string.SETTINGS_SPECIFIC_TAG), "14"));
                    baseItems.add(new TitledRow(res.getString(R.string.SETTINGS_SPECIFIC_LOCATION), "15"));
                    baseItems.add(new TitledRow(res.getString(R.string.SETTINGS_SPECIFIC_CONTACT), "18"));
                    break;
                default:
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getTitleResId() {
        return R.string.GENERAL_SHOW;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isItemEnabled(final int position) {
        AppUtils.logVerboseMessage("blah", "map: " + checkedItems.toString());
        boolean enabled = true;
        switch (menuType) {
            case 3:
                boolean lastItem;
                // Positions follow the row order built for type 3: position 2 is id "13", 3 is
                // "14", 4 is "15" and 5 is "18". Positions 0 and 1 are always enabled.
                switch (position) {
                    case 2:
                        lastItem = (checkedItems.get("13") != null) ? (Boolean) checkedItems.get("13") : false;
                        enabled = lastItem;
                        break;
                    case 3:
                        lastItem = (checkedItems.get("14") != null) ? (Boolean) checkedItems.get("14") : false;
                        enabled = lastItem;
                        break;
                    case 4:
                        lastItem = (checkedItems.get("15") != null) ? (Boolean) checkedItems.get("15") : false;
                        enabled = lastItem;
                        break;
                    case 5:
                        lastItem = (checkedItems.get("18") != null) ? (Boolean) checkedItems.get("18") : false;
                        enabled = lastItem;
                        break;
                    default:
                        enabled = true;
                }
                break;
            default:
                // In the type 4 and 6 menu, position 3 is the specific list row with id "13", so
                // it is enabled only when checkedItems maps "13" to true. This check also runs for
                // types whose menu has no rows.
                if (position == 3) {
                    lastItem = (checkedItems.get("13") != null) ? (Boolean) checkedItems.get("13") : false;
                    enabled = lastItem;
                }
        }
        return enabled;
    }
}
