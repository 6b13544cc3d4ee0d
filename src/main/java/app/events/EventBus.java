/*
 * Keeps one instance of each sidebar section in a static field and creates each one on the first
 * call to its synchronized getter, so concurrent first calls still share one instance. The
 * unsynchronized get…Section methods are aliases that return those same instances through the
 * synchronized getters. SidebarAdapter instances differ only by their constructor argument: 3 for
 * tags, 2 for locations, 1 for favorites and 0 for contacts.
 */
package app.events;

import app.datasource.BaseDataSource;
import app.datasource.FixedDataSource;
import app.datasource.ListsSection;
import app.datasource.SidebarAdapter;
import app.datasource.SmartListsSection;

/**
 * The sidebar's sections, one instance each, created on first use. Editors post their changes to
 * the section that shows the changed item.
 */
public final class EventBus {
    /**
     * Each field stays null until its getter first runs, so reading a field directly can give
     * null.
     */
    public static FixedDataSource home;
    public static ListsSection lists;
    public static SmartListsSection smartLists;
    public static SidebarAdapter tags;
    public static SidebarAdapter favorites;
    public static SidebarAdapter locations;
    public static SidebarAdapter contacts;

    /**
     * The fixed entries: inbox, all, today, tomorrow, week and given.
     */
    public static synchronized BaseDataSource getTodaySection() {
        if (home == null) home = new FixedDataSource(1);
        return home;
    }

    public static synchronized ListsSection lists() {
        if (lists == null) lists = new ListsSection();
        return lists;
    }

    public static BaseDataSource getListsSection() {
        return lists();
    }

    public static synchronized SmartListsSection secondaryLists() {
        if (smartLists == null) smartLists = new SmartListsSection();
        return smartLists;
    }

    /**
     * Returns the smart-lists section, the same instance as secondaryLists.
     */
    public static BaseDataSource getTomorrowSection() {
        return secondaryLists();
    }

    /**
     * The tags section.
     */
    public static synchronized SidebarAdapter getInstance() {
        if (tags == null) tags = new SidebarAdapter(3);
        return tags;
    }

    /**
     * Returns the tags section, the same instance as getInstance.
     */
    public static BaseDataSource getWeekSection() {
        return getInstance();
    }

    public static synchronized BaseDataSource getFavoritesSection() {
        if (favorites == null) favorites = new SidebarAdapter(1);
        return favorites;
    }

    /**
     * The locations section.
     */
    public static synchronized SidebarAdapter getDefault() {
        if (locations == null) locations = new SidebarAdapter(2);
        return locations;
    }

    public static BaseDataSource getLocationsSection() {
        return getDefault();
    }

    public static synchronized SidebarAdapter contacts() {
        if (contacts == null) contacts = new SidebarAdapter(0);
        return contacts;
    }

    /**
     * Returns the contacts section, the same instance as contacts().
     */
    public static BaseDataSource getSearchSection() {
        return contacts();
    }
}
