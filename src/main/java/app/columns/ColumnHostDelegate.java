package app.columns;

import app.datasource.SidebarItem;

/**
 * Told when a sidebar row is chosen, with the item to show and the card operation to show it with.
 */
public interface ColumnHostDelegate {
    void openPage(SidebarItem item, int operation);
}
