/*
 * Chooses one of four recurrence regexes and a name from a group id, and pairs them with a
 * caller-supplied matcher so RecurrencePattern's group lookups can read its capture groups.
 */
package app.datetime;

import java.util.regex.Matcher;

public final class RecurrenceTypePattern extends RecurrencePattern {

    public RecurrenceTypePattern(Matcher matcher, int groupId) {
        // Ids map 1→"spec", 2→"weekly", 3→"yearly", and any other value→"monthly". The pattern
        // string is only stored, so the matcher's group numbers must follow the selected pattern.
        // For "every 2 weeks" the spec pattern gives group 1 "every", 2 "2 ", 3 "2" and 4 "weeks".
        // The last argument is false only for id 1.
        super(
                (groupId == 1)
                        ? "spec"
                        : (groupId == 2)
                                ? "weekly"
                                : (groupId == 3) ? "yearly" : "monthly",
                (groupId == 1)
                        ? "(each|every|after)?\\s*((one|two|three|four|five|six|seven|eight|nine|ten|other|[0-9]+)\\s*)?(years|year|yrs|yr|months|month|mons|mon|weeks|week|wks|wk|days|day)"
                        : (groupId == 2)
                                ? "(each|every|after)?\\s*(first|second|third|fourth|fifth|other|[0-9]+(?:th|st|nd|rd)?)?(?:\\s+weeks?(?:\\s+on)?\\s+)?\\s*(?:(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun)|(week\\s*day)|(week\\s*end))"
                                : (groupId == 3)
                                        ? "(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*(years?))?\\s*(\\bonly\\b)?(?:\\s*on)?(?:\\s*the)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?\\s*(last)?\\s*(?:.*(january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sep|october|oct|november|nov|december|dec))?\\s*(\\bonly\\b)?(?:\\s*on)?(?:\\s*the)?\\s*(?:days?)?(one|two|three|four|five|six|seven|eight|nine|ten|first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?\\s*(last)?(?:.*?(\\bonly\\b))?(?:.*?\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\byear\\b)?(?:.*?(\\bonly\\b))?"
                                        : "(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*\\bmonths?\\b\\s*(\\bonly\\b)?.*?)?(?:.*?(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd))\\s*(last)?)(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\bmonth\\b\\s*)?(?:.*(\\bonly\\b))?",
                matcher,
                groupId != 0x01);
    }

    /**
     * Whether the matcher has a value in group 2.
     */
    public boolean hasDayGroup() {
        // The matcher must already hold a successful match, or Matcher.group throws
        // IllegalStateException. For the weekly pattern, group 2 is the ordinal or count, e.g.
        // "other" in "every other monday".
        return (matcher != null) && hasGroup(2);
    }
}
