/*
 * Built-in, always-visible this-week entry. Its query takes incomplete tasks due within seven days
 * or completed within a week of today, excluding tasks given to others, and its source is the week
 * smart list or group.
 */
package app.datasource;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public final class WeekItem extends SidebarItem {
    public WeekItem() {
        this.query = "((status:incomplete AND dueBefore:\"7 days\") OR (status:completed AND completedwithin:\"1 week of today\")) AND NOT (isGiven:t AND NOT givenTo:me)";
        this.label = RTMApplication.instance.getString(R.string.GENERAL_THIS_WEEK);
        this.context = "week";
        this.id = "week";
        this.dated = true;
        this.dayIndex = -1;
        this.collapsed = false;
        this.special = true;
        this.source = RTMApplication.instance.getSmartListOrGroup("week");
    }

    @Override
    public final boolean isVisible() {
        return true;
    }
}
