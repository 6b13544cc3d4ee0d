/*
 * Builds the sidebar entries of the due-date section from a fixed index. Index 0 gives a WeekItem,
 * and 1 and 2 give today and tomorrow, each backed by a smart list or group looked up by the same
 * date word. Indexes 3 to 7 give hidden entries for two to six days ahead.
 */
package app.datasource;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.model.SortableList;

public abstract class AbstractDueSection extends BaseDataSource {

    public static SidebarItem createDueSection(int idx) {
        SortableList source = null;
        String id = "";
        String query = null;
        String title = null;
        String dateString = null;

        // Indexes outside 0 to 7 return null. Cases 3 to 7 set only the query and id, so their
        // label, context and source stay null.
        switch (idx) {
            case 0 : return new WeekItem();
            case 1 :
                query = "((status:incomplete AND duebefore:tomorrow) OR (status:completed AND completed:today)) AND NOT (isGiven:t AND NOT givenTo:me)";
                title = RTMApplication.instance.getString(R.string.GENERAL_TODAY);
                dateString = "today";
                source = RTMApplication.instance.getSmartListOrGroup(dateString);
                break;

            case 2:
                query = "status:incomplete AND due:tomorrow";
                title = RTMApplication.instance.getString(R.string.GENERAL_TOMORROW);
                dateString = "tomorrow";
                source = RTMApplication.instance.getSmartListOrGroup(dateString);
                break;

            case 3: { query = "status:incomplete AND due:2days"; id = "week_day2"; } break;
            case 4: { query = "status:incomplete AND due:3days"; id = "week_day3"; } break;
            case 5: { query = "status:incomplete AND due:4days"; id = "week_day4"; } break;
            case 6: { query = "status:incomplete AND due:5days"; id = "week_day5"; } break;
            case 7: { query = "status:incomplete AND due:6days"; id = "week_day6"; } break;

            default: return null;
        }

        SidebarItem ret = new SidebarItem();
        // Every query built here gets this suffix, which drops tasks given to someone other than
        // the current user.
        String notGiven = " AND NOT (isGiven:t AND NOT givenTo:me)";
        ret.query = query + notGiven;

        ret.label = title;
        ret.id = id;
        ret.context = dateString;
        ret.dated = true;
        // Index 4, for example, gives query due:3days, id week_day3 and dayIndex 3, so the day
        // offset matches the query; today lands on 0.
        ret.dayIndex = idx - 1;
        ret.visible = false;
        ret.source = source;

        return ret;
    }
}
