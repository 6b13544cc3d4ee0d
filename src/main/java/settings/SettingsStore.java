package settings;

import java.text.DateFormatSymbols;

/**
 * Day and month names in the current language, built on first use and kept until
 * RTMApplication drops them after a locale change. Weekday arrays are indexed by Calendar day
 * (1 is Sunday, index 0 is empty).
 */
public final class SettingsStore {
    public String[] monthNames;
    public Object formatCache;
    public String[] labelCache;

    public final String[] getLabels() {
        if (this.labelCache == null) {
            this.labelCache = new DateFormatSymbols().getWeekdays();
        }
        return this.labelCache;
    }

    public final String[] getWeekdayNames() {
        return getLabels();
    }

    public final String[] weekdayNames() {
        return getLabels();
    }
}
