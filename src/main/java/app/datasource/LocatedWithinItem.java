/*
 * Nearby-tasks entry: without a source, each refresh rebuilds the query from the app's current
 * nearby radius, drops the cached filter and reports a change.
 */
package app.datasource;

import com.zenderex.MobileRTM.RTMApplication;

import text.StringUtils;

public final class LocatedWithinItem extends SidebarItem {
    @Override
    public final boolean refresh() {
        if (this.source != null) return super.refresh();
        RTMApplication app = RTMApplication.instance;
        this.query = StringUtils.concat("locatedWithin:\"", app.getNearbyRadiusText(), "\"");
        this.filterCache = null;
        return true;
    }
}
