/*
 * Builds one of two day-selection regexes and records which capture groups a caller should pass to
 * groupValue to read the weekday and the count or ordinal.
 */
package app.datetime;

import java.util.regex.Matcher;

public final class YearlyRecurrencePattern extends RecurrencePattern {

    public YearlyRecurrencePattern(Matcher matcher, int groupNum) {
        // Id 1 selects "yearly_week" and any other id selects "day_of_month"; both are flagged
        // case sensitive. In yearly_week, "first monday of january" sets group 4 "first", 8
        // "monday" and 9 "january".
        super(
                (groupNum == 0x01) ? "yearly_week" : "day_of_month",
                // Numbers: 1 to 10, ordinals: first to fifth, or greater such as 15th
                (groupNum == 0x01)
                        ? "(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*(years?))?\\s*(?:\\s*on)?(?:\\s*the)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?(\\s*last)?\\s*(?:(week\\s*days?)|(week\\s*ends?(?:\\s*days?)?)|\\bday\\b|(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun)?(?:(?:\\s*,\\s*|\\s*\\band\\b\\s*|\\s*\\bor\\b\\s*)?(?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))*)\\s*(?:in|on|of)?\\s*(january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sep|october|oct|november|nov|december|dec)?(?:.*(\\bfalls?\\b)(?:\\s*on\\s*)?(?:\\s*a\\s*)?(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))?(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\byear\\b)?"
                        : "(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)\\s+\\bmonths?\\b.*?)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?(\\s*last)?\\s*\\b(?:(week\\s*day)|(week\\s*end)|\\bday\\b|(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))\\b(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\bmonth\\b\\s*)?(?:.*(\\bfalls?\\b)(?:\\s*on\\s*)?(?:\\s*a\\s*)?(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))?",
                matcher,
                true);

        if (groupNum == 0x01) {
            // Groups 8 and 11 are the two weekday captures, the second coming after "falls on".
            // groupValue returns the first one that matched, so "monday" in the example above.
            this.monthGroupIndexes = new int[] {8, 11};
            // Group 2 is the count before "years", and 12 is the ordinal before a trailing "year";
            // both are null in the example.
            this.dayGroupIndexes = new int[] {2, 12};
        } else {
            // In day_of_month, 7 is the weekday and 10 the weekday after "falls". Group 2 is the
            // count before "months", and 8 is the ordinal before a trailing "month".
            this.monthGroupIndexes = new int[] {7, 10};
            this.dayGroupIndexes = new int[] {2, 8};
        }
    }

    public final int[] dayGroupIndexes;
    public final int[] monthGroupIndexes;
}
