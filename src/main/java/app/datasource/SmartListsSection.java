/*
 * Shows smart lists by reusing the lists section with isSmart set, so refresh loads the sorted
 * smart lists and new lists made through createEditIntent are smart. sourceKey stays "lists" from
 * the parent constructor.
 */
package app.datasource;

import com.zenderex.MobileRTM.R;

public final class SmartListsSection extends ListsSection {

    public SmartListsSection() {
        this.titleRes = R.string.GENERAL_SMARTLISTS;
        this.displayMode = 5;
        this.isSmart = true;
        this.selectedTag = "source.smart_lists_display";
    }

    @Override public final String getHeaderPrefKey() {
        return "header_open_listssmartlists";
    }
}
