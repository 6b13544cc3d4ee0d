/*
 * A sidebar item with one extra public flag, false by default.
 */
package app.datasource;

public final class FlaggedItem extends SidebarItem {
    public boolean flagged = false;
}
