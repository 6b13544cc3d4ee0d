package app.datetime;

import java.util.regex.Matcher;

/**
 * Named recurrence regex. With a null matcher, the group helpers report no value.
 */
public abstract class RecurrencePattern {

    public final String name;

    public final Matcher matcher;

    public final boolean caseSensitive;
    public final String pattern;

    public RecurrencePattern(String name, String pattern, Matcher matcher, boolean caseSensitive) {
        this.name = name;
        this.pattern = pattern;
        this.matcher = matcher;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Parse ordinal, return given default value if no value found.<br/>
     * <li>2nd → 2
     * <li>2 → 2
     *
     * @param defaultValue Default value if ordinal did not have any value
     * @param value Ordinal value such as "4th", "fourth" etc.
     * @return Integer ordinal value
     */
    public static int parseOrdinal(int defaultValue, String value) {
        if (value == null) return defaultValue;

        // Strip 'th', 'nd' etc. from ordinal number such as 2nd
        if (value.matches("[0-9]+(st|nd|rd|th)")) {
            // Drops the two-letter suffix, so "21st" becomes "21" before parsing.
            value = value.substring(0, value.length() - 2);
        }
        try {
            // Word ordinals fail parseInt and are looked up instead. Unknown words give
            // defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Ordinal is a word (e.g., 'fifth')?
            Integer n = (Integer) RecurrenceParser.ORDINAL_WORDS.get(value);
            if (n != null) {
                return n.intValue();
            }
        }
        return defaultValue;
    }

    /**
     * Returns the first non-null group in argument order. The matcher must already have matched,
     * or group() throws.
     */
    public final String groupValue(int... group) {
        if (matcher == null) return null;
        for (int idx : group) {
            String result = matcher.group(idx);
            if (result != null) return result;
        }
        return null;
    }

    public final boolean hasGroup(int... group) {
        if (matcher == null) return false;
        for (int idx : group) {
            if (matcher.group(idx) != null) return true;
        }
        return false;
    }
}
