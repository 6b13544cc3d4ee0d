/*
 * Turns one line of task text into a task name plus structured attributes such as priority, list,
 * tags, location, estimate, due and start values, repeat rule, assignee, URL and note. tokenize
 * splits the raw text into word entries, a URL and a note. parseTaskText resolves prefixed words
 * against the application's cached lists, places, contacts and tags, then walks the remaining
 * words from last to first and tags each with regex matches for weekdays, months, units, numbers,
 * dates and times. resolveTokens decides which tagged words form the date and time phrase and
 * which go back to the title. buildParseResult joins them and passes the phrase to
 * app.findDueTasks. All matching on a thread shares one matcher, so each helper copies out its
 * groups before the next match.
 */
package app.qualedex;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import app.datetime.OrdinalHolder;
import app.datetime.RecurrenceParser;
import app.filter.SearchQuery;
import app.model.Contact;
import app.model.Place;
import app.model.TaskList;
import app.net.MatchState;
import app.recurrence.SortComparator;
import regex.RegexCompiler;
import regex.RegexMatcher;
import regex.RegexPattern;
import regex.RegexSyntaxException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public abstract class TaskTextParser {

    /**
     * Holds one RegexMatcher per thread, created lazily by currentMatcher; the compiled patterns
     * are shared, while each thread keeps its own match positions in its own matcher.
     */
    public static final ThreadLocal parserPool = new ThreadLocal<>();

    /**
     * Compiles every static pattern below; compilePattern turns a syntax error into null, so a
     * pattern field can end up null.
     */
    public static final RegexCompiler patternCompiler = new RegexCompiler();

    /**
     * Matches a whole token naming a weekday, full or abbreviated; parseTaskText strips trailing
     * ':', ';' and '!' before testing, so "fri:" still counts.
     */
    public static final RegexPattern weekdayPattern = compilePattern("^(monday|mon|tuesday|tues|tue|wednesday|wed|thursday|thurs|thur|thu|friday|fri|saturday|sat|sunday|sun)$");

    /**
     * Full month names carry no anchors while each abbreviation must be the entire token, so "jan"
     * matches on its own but not as part of a longer word.
     */
    public static final RegexPattern monthPattern = compilePattern("(january|^jan$|february|^feb$|march|^mar$|april|^apr$|may|june|^jun$|july|^jul$|august|^aug$|september|^sept$|^sep$|october|^oct$|november|^nov$|december|^dec$)");

    /**
     * Time units from years down to minutes; the ambiguous short forms such as "mon", "day", "hr"
     * and "min" must be the whole token, while the longer spellings are unanchored.
     */
    public static final RegexPattern unitPattern = compilePattern("(years|year|yrs|yr|months|month|^mons$|^mon$|weeks|week|wks|wk|^days$|^day$|hours|hour|^hrs$|^hr$|minutes|minute|^mins$|^min$)");

    /**
     * Relative day words, with several variant spellings of tomorrow and the short forms "tod" and
     * "tom"; parseTaskText discards a "tom" match when the typed word starts with a capital 'T'.
     */
    public static final RegexPattern relativeDayPattern = compilePattern("^(today$|yesterday$|tomorrow$|tomrrow$|tomm?or[^s]+$|tod$|tom$|now$)");

    /**
     * A run of digits, optionally followed by one character that is not a digit, 'a' or 'p'. Group
     * 1 holds only the digits, so "15;" yields "15", while "5pm" is not a number here and is left
     * to the day-period pattern.
     */
    public static final RegexPattern numberPattern = compilePattern("^([0-9]+)(?:[^0-9ap])?$");

    /**
     * Number words from one to twenty; parseTaskText only tries this on a word directly before a
     * unit word, as in "two weeks".
     */
    public static final RegexPattern numberWordPattern = compilePattern("^(one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen|twenty)$");

    /**
     * Digits followed by an English ordinal suffix; parseTaskText also requires the token to be
     * exactly digits plus suffix and the value to lie between 1 and 31.
     */
    public static final RegexPattern ordinalPattern = compilePattern("([0-9]+)(st|nd|rd|th)");

    /**
     * Day-period times: an optional one- or two-digit hour with an optional '.' or ':' minutes
     * part, then am/pm with optional dots, "o'clock", or a lone 'a' or 'p' at the end. Group 1 is
     * the time text, group 2 the minutes part with its separator, group 3 the suffix: "5:30pm"
     * yields "5:30", ":30" and "pm", and a bare "pm" yields only the suffix.
     */
    public static final RegexPattern timePattern = compilePattern("([0-9]{1,2}([\\.\\:]?[0-9]{1,2})?)?((?:[ap]\\.?m\\.?)|(?:o'clock)|(?:[ap]$))");

    /**
     * Clock times with '.', ':' or 'h' between hours and minutes, an optional leading '@' and at
     * most one trailing non-digit, plus the words noon, midday, midnight and fortnight. After
     * matchGroups, index 0 is the whole text and indexes 1 and 2 the hours and minutes, the layout
     * isValidDate expects for times.
     */
    public static final RegexPattern timeOfDayPattern = compilePattern("(^(?:(?:\\@)?([0-9]{1,2})(?:[\\.\\:h])([0-9]{1,2})(?:[^0-9])?)$|^noon$|^midday$|^midnight$|^fortnight$)");

    /**
     * The same clock-time form without the English words; parseTaskText uses it when
     * RTMApplication.englishRepeatText is false.
     */
    public static final RegexPattern clockTimePattern = compilePattern("(^(?:(?:\\@)?([0-9]{1,2})(?:[\\.\\:h])([0-9]{1,2})(?:[^0-9])?)$)");

    /**
     * The words next, this and last; a match is stored under the key "next", and resolveTokens
     * rejects such a word unless another accepted token directly follows it.
     */
    public static final RegexPattern relativeWordPattern = compilePattern("^(next|this|last)$");

    /**
     * Dates of two or three numbers joined by '-', '/', '.' or three non-ASCII characters. After
     * matchGroups, index 0 is the date text, 1 the first number, 2 the second number when only two
     * numbers appear, 3 the second number when more follows, 4 the trailing separators with any
     * third part, and 5 the third number.
     */
    public static final RegexPattern datePattern = compilePattern("^(([0-9]{1,4})(?:[-/\\.\u5e74\u6708\u65e5])(?:([0-9]{1,2})$|([0-9]{1,2})((?:\\-|\\/|\\.|\u5e74|\u6708|\u65e5)+([0-9]{1,4})?)))");

    public static final RegexPattern urlPattern = compilePattern("^([\\w\\.+-]+://([^\\s<>\"]+))$");

    /**
     * Assigned in the static block: an optional "mailto:" prefix, a local part, '@', dotted host
     * labels and a final alphanumeric label of at least two characters. Used to accept a '+'
     * assignee who is not a known contact.
     */
    public static final RegexPattern emailPattern;

    /**
     * Lowercase words such as "at", "on", "due" and "for" that resolveTokens leaves out of the
     * title while no other title word has been copied yet in its walk over the skipped tokens.
     */
    public static final HashMap joinWords;

    /**
     * Application instance read in the static block; supplies preferences, the list, place,
     * contact and tag caches, localized strings and the due, estimate and repeat parsers used
     * here.
     */
    public static final RTMApplication app;

    /**
     * Sorts the skipped tokens before resolveTokens rebuilds the title from them.
     */
    public static final SortComparator tokenComparator;

    /**
     * Compiles with the shared RegexCompiler and returns null on a RegexSyntaxException instead of
     * letting class initialization fail.
     */
    public static RegexPattern compilePattern(String str) {
        try {
            return patternCompiler.compile(str);
        } catch (RegexSyntaxException unused) {
            return null;
        }
    }

    /**
     * Returns this thread's matcher, creating and storing it on first use. Every matching helper
     * reuses it, so the next match on the same thread overwrites the previous state; results must
     * be copied out first, as matchGroups does with its group list.
     */
    public static RegexMatcher currentMatcher() {
        ThreadLocal threadLocal = parserPool;
        RegexMatcher regexMatcher = (RegexMatcher) threadLocal.get();
        if (regexMatcher == null) {
            regexMatcher = new RegexMatcher();
            threadLocal.set(regexMatcher);
        }
        return regexMatcher;
    }

    /**
     * True when every character is an ASCII digit; an empty string also gives true because the
     * loop never runs. parseTaskText uses it to keep a word like "#5" as plain text unless it
     * names an existing tag.
     */
    public static boolean isDigits(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if (charAt < '0' || charAt > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a group list from a clock-time pattern (isTime true) or from datePattern (isTime
     * false); null or fewer than three groups gives false. A time needs an hour of one digit, or
     * two digits starting 0 to 2, and two minute digits starting 0 to 5, so "9:30" passes and
     * "9:5" fails; a named time such as "noon", with no hour or minute groups, passes at once.
     */
    public static boolean isValidDate(ArrayList groups, boolean isTime) {
        if (groups != null && groups.size() >= 3) {
            String text = (String) groups.get(0);
            int length = text.length();
            if (isTime) {
                String hours = (String) groups.get(1);
                String minutes = (String) groups.get(2);
                int hoursLength = hours != null ? hours.length() : 0;
                int minutesLength = minutes != null ? minutes.length() : 0;
                if (length > 0 && hoursLength == 0 && minutesLength == 0) {
                    return true;
                }
                if (hoursLength != 1) {
                    if (hoursLength != 2) {
                        return false;
                    }
                    char charAt = hours.charAt(0);
                    if (charAt < '0' || charAt > '2') {
                        return false;
                    }
                }
                if (minutesLength == 2) {
                    char charAt = minutes.charAt(0);
                    if (charAt >= '0' && charAt <= '5') {
                        return true;
                    }
                }
                return false;
            }
            // Date branch: every character that is not a digit or one of the three non-ASCII
            // separators must be the same one, so "5/6/24" passes this step and "5/6-24" returns
            // false.
            char[] chars = text.toCharArray();
            char separator = '\0';
            for (char c : chars) {
                if ((c < '0' || c > '9') && c != '\u5e74' && c != '\u6708' && c != '\u65e5') {
                    if (separator == '\0') {
                        separator = c;
                    } else if (c != separator) {
                        return false;
                    }
                }
            }
            String first = (String) groups.get(1);
            String second = (String) groups.get(2);
            int firstLength = first != null ? first.length() : 0;
            int secondLength = second != null ? second.length() : 0;
            // With only two numbers the second sits at index 2; with more it sits at index 3, so
            // the other slot is read when the first is empty.
            if (secondLength == 0) {
                second = (String) groups.get(3);
                secondLength = second != null ? second.length() : 0;
            }
            // An empty third part counts as absent, leaving thirdLength at 0 and third null.
            String third = (String) groups.get(5);
            int thirdLength;
            if (third != null && third.length() > 0) {
                thirdLength = third.length();
            } else {
                third = null;
                thirdLength = 0;
            }
            // Two equal-length numbers joined by a hyphen with no third part, such as "12-15", are
            // not accepted as a date.
            if (separator == '-' && firstLength > 0 && secondLength > 0 && thirdLength == 0 && firstLength == secondLength) {
                return false;
            }
            int thirdValue = -1;
            int year;
            // A four-digit first or third number is taken as the year; when it is the third, the
            // first number moves into the third slot so the checks below see the two remaining
            // numbers. For "5/6/2024" the year is 2024 and the values checked are 6 and 5.
            if (firstLength == 4) {
                year = parseDigits(first);
            } else if (thirdLength == 4) {
                year = parseDigits(third);
                third = first;
            } else {
                year = -1;
            }
            if (year > -1) {
                // The year must be 10 to 99 or at least 2000 and each other number 1 to 31:
                // "2024-05-17" passes, while "1999-05-17" and "2024/5/32" fail.
                if (year >= 10 && (year <= 99 || year >= 2000)) {
                    int secondValue = parseDigits(second);
                    if (secondValue > 0 && secondValue < 32) {
                        if (thirdLength <= 0) {
                            return true;
                        }
                        int otherValue = parseDigits(third);
                        if (otherValue > 0 && otherValue < 32) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // Without a four-digit year, the first number must be 1 to 31 when there is no third
            // part, and the second number must always be 1 to 31.
            int firstValue = parseDigits(first);
            int secondValue = parseDigits(second);
            if (thirdLength > 0) {
                thirdValue = parseDigits(third);
            }
            if (thirdLength == 0 && (firstValue <= 0 || firstValue >= 32)) {
                return false;
            }
            if (secondValue <= 0 || secondValue >= 32) {
                return false;
            }
            // Three numbers where the first two have one digit and the third also one digit, such
            // as "1.2.3", are rejected.
            if (firstLength < 2 && secondLength < 2 && thirdLength == 1) {
                return false;
            }
            // thirdValue stays -1 when there is no third part, so only a literal zero in a present
            // part fails here, as in "0/5/12".
            return firstValue != 0 && secondValue != 0 && thirdValue != 0;
        }
        return false;
    }

    /**
     * Accepts any string of up to three characters and rejects five or more. A four-character
     * string must parse to 0..2400 and either start with "20" or have a third character no greater
     * than '5': "2024" and "1950" pass, "1999" fails. With digitsOnly set, any non-digit character
     * fails before these checks.
     */
    public static boolean isValidYear(String str, boolean digitsOnly) {
        int length = str.length();
        if (digitsOnly) {
            for (char c : str.toCharArray()) {
                if (c < '0' || c > '9') {
                    return false;
                }
            }
        }
        if (length > 4) {
            return false;
        }
        if (length == 4) {
            int value = parseDigits(str);
            if (value >= 0 && value <= 2400) {
                char charAt = str.charAt(0);
                char charAt1 = str.charAt(1);
                char charAt2 = str.charAt(2);
                if (charAt == '2' && charAt1 == '0' || charAt2 <= '5') {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps only the ASCII digits and parses them, so "5th" gives 5 and "12:30" gives 1230. A
     * string without digits gives 1, and a digit run too large for an int gives -1 through the
     * NumberFormatException.
     */
    public static int parseDigits(String str) {
        StringBuffer stringBuffer = new StringBuffer(str.length());
        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') {
                stringBuffer.append(c);
            }
        }
        if (stringBuffer.length() == 0) {
            return 1;
        }
        try {
            return Integer.parseInt(stringBuffer.toString());
        } catch (NumberFormatException unused) {
            return -1;
        }
    }

    /**
     * Inserts a colon into an hour or hour-and-minute number: one or two characters get ":00" ("9"
     * becomes "9:00"), three split after the first ("930" becomes "9:30"), four or more after the
     * second ("1430" becomes "14:30"). An empty string yields an empty result.
     */
    public static String formatTime(String str) {
        StringBuffer stringBuffer = new StringBuffer(3);
        int length = str.length();
        if (length != 1 && length != 2) {
            if (length == 3) {
                stringBuffer.append(str.charAt(0));
                stringBuffer.append(':');
                stringBuffer.append(str.substring(1));
            } else if (length > 3) {
                stringBuffer.append(str.substring(0, 2));
                stringBuffer.append(':');
                stringBuffer.append(str.substring(2));
            }
        } else {
            stringBuffer.append(str);
            stringBuffer.append(":00");
        }
        return stringBuffer.toString();
    }

    /**
     * Concatenates the strings with the separator only between neighbours; an empty list yields an
     * empty string.
     */
    public static String joinTokens(ArrayList parts, String separator) {
        int size = parts.size();
        StringBuffer stringBuffer = new StringBuffer(size);
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                stringBuffer.append(separator);
            }
            stringBuffer.append((String) parts.get(i));
        }
        return stringBuffer.toString();
    }

    /**
     * Searches from offset 0 with this thread's matcher and reports a match only when group 0
     * exists and ends at the last character. matcher.input keeps the original characters even when
     * a case-folding pattern makes the normalized copy the one searched; matched records the
     * outcome and lastResult is reset to null.
     */
    public static boolean matches(RegexPattern regexPattern, String str) {
        RegexMatcher matcher = currentMatcher();
        char[] charArray = str.toCharArray();
        matcher.input = charArray;
        if (regexPattern.foldCase) {
            charArray = RegexMatcher.normalize(charArray);
        }
        matcher.search(regexPattern, charArray, charArray.length, 0);
        boolean matched = matcher.hasGroup(0) && matcher.ends[0] == charArray.length;
        matcher.matched = matched;
        matcher.lastResult = null;
        return matched;
    }

    /**
     * Runs matcher.match from offset 0 and copies capture groups 1 upward into a new list, so list
     * index 0 is regex group 1 and the whole match is not included. Returns null on no match,
     * which callers turn into a size of 0; groups that did not take part are checked by callers
     * for null or zero length.
     */
    public static ArrayList matchGroups(RegexPattern regexPattern, String str) {
        RegexMatcher matcher = currentMatcher();
        char[] charArray = str.toCharArray();
        matcher.input = charArray;
        if (regexPattern.foldCase) {
            charArray = RegexMatcher.normalize(charArray);
        }
        if (matcher.match(regexPattern, charArray, charArray.length, 0)) {
            ArrayList groups = new ArrayList(5);
            MatchState matchState = matcher.toResult();
            int length = matchState.offsets.length;
            for (int i = 1; i < length; i++) {
                groups.add(matchState.group(i));
            }
            return groups;
        }
        return null;
    }

    /**
     * Builds the per-word entry read by parseTaskText: index 0 the trimmed text, 1 whether the
     * word may be date-parsed (parseTaskText may set it again), 2 whether its first character is
     * read as an attribute prefix, and 3 a quoted flag that starts as FALSE.
     */
    public static ArrayList newTokenEntry(String str, boolean mustParse, boolean flagged) {
        ArrayList entry = new ArrayList(3);
        entry.add(str.trim());
        entry.add(Boolean.valueOf(mustParse));
        entry.add(Boolean.valueOf(flagged));
        entry.add(Boolean.FALSE);
        return entry;
    }

    /**
     * Returns [Boolean quoted, text]. Only a string longer than two characters that starts and
     * ends with a character SearchQuery.isQuote accepts is unwrapped, so a quoted ab gives TRUE
     * and ab; a bare pair of quotes is returned unchanged with FALSE.
     */
    public static ArrayList splitQuoted(String str) {
        ArrayList result = new ArrayList(2);
        int length = str.length();
        if (length > 2 && SearchQuery.isQuote(str.charAt(0))) {
            int last = length - 1;
            if (SearchQuery.isQuote(str.charAt(last))) {
                result.add(Boolean.TRUE);
                result.add(str.substring(1, last));
                return result;
            }
        }
        result.add(Boolean.FALSE);
        result.add(str);
        return result;
    }

    public static String stripLeadingAt(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        int i = 0;
        while (i < length && "@".indexOf(charArray[i]) >= 0) {
            i++;
        }
        return i > 0 ? str.substring(i, length) : str;
    }

    /**
     * Removes any run of trailing characters that appear in chars, so "fri.," with ".," gives
     * "fri"; an empty string, or one with nothing to remove, is returned unchanged.
     */
    public static String trimTrailingChars(String str, String chars) {
        char[] charArray = str.toCharArray();
        int length = charArray.length - 1;
        int i = length;
        while (i >= 0 && chars.indexOf(charArray[i]) >= 0) {
            i--;
        }
        return i < length ? str.substring(0, i + 1) : str;
    }

    /**
     * Builds the final [name, dueText, dueDate, startText, startDate] list from resolveTokens'
     * output. Date words and time words are each joined with spaces and the two groups joined with
     * " @ ", so ["tomorrow"] and ["5"] give "tomorrow @ 5", which goes to app.findDueTasks;
     * explicit '^' or '~' attributes override that phrase further down.
     */
    public static ArrayList buildParseResult(String str, ArrayList resolved, ArrayList attributes) {
        String title = (String) resolved.get(0);
        ArrayList parts = (ArrayList) resolved.get(1);
        ArrayList dateParts = (ArrayList) parts.get(0);
        ArrayList timeParts = (ArrayList) parts.get(1);
        ArrayList dueParts = new ArrayList();
        if (dateParts.size() > 0) {
            dueParts.add(joinTokens(dateParts, " "));
        }
        if (timeParts.size() > 0) {
            dueParts.add(joinTokens(timeParts, " "));
        }
        String startText = null;
        String dueText;
        ArrayList dueDate;
        if (dueParts.size() > 0) {
            dueText = joinTokens(dueParts, " @ ");
            // Only the first two elements of a non-null findDueTasks result are kept, copied into
            // a new two-element list.
            dueDate = app.findDueTasks(dueText);
            if (dueDate != null) {
                ArrayList copy = new ArrayList(2);
                copy.add(dueDate.get(0));
                copy.add(dueDate.get(1));
                dueDate = copy;
            }
        } else {
            dueText = null;
            dueDate = null;
        }
        String name;
        // With no title words, the first url attribute's text becomes the name, or else the whole
        // input; the input is also used when a title exists but neither a date phrase nor any
        // attribute was found.
        if (title == null || (dueParts.size() == 0 && attributes != null && attributes.size() == 0)) {
            String url = null;
            if (attributes != null) {
                Iterator it = attributes.iterator();
                while (it.hasNext()) {
                    ArrayList attribute = (ArrayList) it.next();
                    if (((String) attribute.get(0)).equals("url")) {
                        url = (String) attribute.get(1);
                        break;
                    }
                }
            }
            name = (url != null ? url : str).trim();
        } else {
            name = title.trim();
        }
        ArrayList startDate = null;
        if (attributes != null) {
            // Attributes are applied in order and later ones win: each "due" or "start_due"
            // attribute replaces the text and date taken so far, so an explicit '^' word overrides
            // a phrase found in the title. A url attribute replaces the word as typed with the
            // bare URL text in the name, which strips the quotes from a quoted URL.
            for (ArrayList attribute : (ArrayList<ArrayList>) attributes) {
                String type = (String) attribute.get(0);
                if (type.equals("url") && attribute.size() > 3 && attribute.get(3) != null) {
                    name = name.replace((String) attribute.get(2), (String) attribute.get(1));
                    continue;
                }
                if (type.equals("due")) {
                    dueText = (String) attribute.get(1);
                    dueDate = (ArrayList) attribute.get(2);
                    continue;
                }
                if (type.equals("start_due")) {
                    startText = (String) attribute.get(1);
                    startDate = (ArrayList) attribute.get(2);
                }
            }
        }
        ArrayList result = new ArrayList(5);
        result.add(name);
        result.add(dueText);
        result.add(dueDate);
        result.add(startText);
        result.add(startDate);
        return result;
    }

    /**
     * Takes the token maps built by parseTaskText, which arrive last word first, and splits them
     * into date words, time words and title words. A first pass sorts tokens into plain ones and
     * candidates and counts kinds; a second pass over candidates in text order rejects tokens by
     * neighbour and count rules; a third pass over the survivors rejects more and places each into
     * the date or time list. Rejected and plain tokens collect in skipped and form the title.
     * Returns [title or null, [dateParts, timeParts]].
     */
    public static ArrayList resolveTokens(ArrayList tokens) {
        ArrayList skipped = new ArrayList();
        ArrayList candidates = new ArrayList();
        // parseTaskText adds tokens while walking the words backwards, so reversing the list in
        // place restores text order; position below is the index in that order.
        Collections.reverse(tokens);
        // With date detection switched off, or for a token that may not be date-parsed, the token
        // is plain and goes straight to the title list.
        Boolean dateDetection = (Boolean) app.getPreference(Boolean.TRUE, "set.tasks.date_detection");
        int size = tokens.size();
        int dayPeriodCount = 0;
        int dateCount = 0;
        int timeCount = 0;
        int dayCount = 0;
        int ordinalCount = 0;
        for (int index = 0; index < size; index++) {
            HashMap token = (HashMap) tokens.get(index);
            boolean plain;
            if (dateDetection && (Boolean) token.get("must_parse")) {
                // Outside English mode a token is a candidate only through a date, number,
                // day-period or clock-time match; in English mode any other match list, such as a
                // weekday, month or unit, or any true flag_ entry, such as "at", also makes it
                // one.
                if (!RTMApplication.englishRepeatText) {
                    plain = token.get("date") == null && token.get("numeric") == null && token.get("day_period") == null
                            && token.get("time") == null;
                } else {
                    // the token stays plain unless one of its matches or flags is set
                    plain = true;
                    Iterator iterator = token.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (key.equals("clean_token") || key.equals("token") || key.equals("must_parse")) {
                            continue;
                        }
                        if (key.startsWith("flag_") ? ((Boolean) token.get(key)).booleanValue() : token.get(key) != null) {
                            plain = false;
                            break;
                        }
                    }
                }
            } else {
                plain = true;
            }
            // These keys are set on every token here because the later passes read them through
            // unboxing casts, which would throw on a missing key.
            token.put("has_month", Boolean.FALSE);
            token.put("skipped", Boolean.FALSE);
            token.put("position", index);
            token.put("next_is_join", Boolean.FALSE);
            token.put("join_is_of", Boolean.FALSE);
            token.put("flag_was_at", Boolean.FALSE);
            if (plain) {
                skipped.add(token);
            } else if (dateCount > 0 && token.get("day") != null) {
                skipped.add(token);
            } else {
                ArrayList dayPeriod = (ArrayList) token.get("day_period");
                int dayPeriodSize = dayPeriod != null ? dayPeriod.size() : 0;
                if (dayPeriodSize > 0) {
                    dayPeriodCount++;
                }
                // The counts feed the duplicate rules of the next pass: a clock time without a
                // date, a number before a bare day-period word, or a day period with digits each
                // count as one time, and weekdays, ordinals and date-only tokens have their own
                // counts.
                boolean hasTime = token.get("time") != null;
                boolean hasDate = token.get("date") != null;
                boolean hasNumeric = token.get("numeric") != null;
                boolean hasDay = token.get("day") != null;
                boolean hasOrdinal = token.get("numeric_ord") != null;
                if (!hasTime || hasDate) {
                    String period = dayPeriod != null ? (String) dayPeriod.get(0) : null;
                    if (hasNumeric && (Boolean) token.get("flag_was_day_period")
                            || dayPeriodSize > 0 && period != null && period.length() > 0) {
                        timeCount++;
                    }
                } else {
                    timeCount++;
                }
                if (hasDay) {
                    dayCount++;
                }
                if (hasOrdinal) {
                    ordinalCount++;
                }
                if (hasDate && !hasTime) {
                    dateCount++;
                }
                candidates.add(token);
            }
        }
        int candidateCount = candidates.size();
        boolean hasCandidates = candidateCount > 0;
        ArrayList dateParts = new ArrayList();
        ArrayList timeParts = new ArrayList();
        if (hasCandidates) {
            int tokenCount = tokens.size();
            ArrayList accepted = new ArrayList(tokenCount);
            // Text position of the last candidate, used by the "at" rule below.
            int lastPosition = (Integer) ((HashMap) candidates.get(candidateCount - 1)).get("position");
            HashMap previous = null;
            // When set, the next candidate is rejected without any checks, as with the bare "pm"
            // after a rejected number.
            boolean skipNext = false;
            // Counts candidates not rejected so far, including those not yet reached; a value of 1
            // means the current token is the only survivor left.
            int remaining = candidateCount;
            for (int i = 0; i < candidateCount; i++) {
                HashMap current = (HashMap) candidates.get(i);
                if (skipNext) {
                    current.put("skipped", Boolean.TRUE);
                    skipped.add(current);
                    remaining--;
                    skipNext = false;
                } else {
                    int position = (Integer) current.get("position");
                    int nextIndex = i + 1;
                    HashMap next;
                    int nextPosition;
                    if (nextIndex < candidateCount) {
                        next = (HashMap) candidates.get(nextIndex);
                        nextPosition = (Integer) next.get("position");
                    } else {
                        nextPosition = -1;
                        next = null;
                    }
                    boolean nextIsNumeric = next != null && next.get("numeric") != null;
                    // An "at" or "@" word never becomes a date word itself and is always marked
                    // skipped. It is kept as title text when the next candidate is not its direct
                    // neighbour or not a number; when it is, conditions on that number, its
                    // position and the remaining count decide, and otherwise the word leaves both
                    // title and date, as in "meet at 5", where "5" is the last word.
                    if ((Boolean) current.get("flag_is_at")) {
                        current.put("skipped", Boolean.TRUE);
                        if (nextPosition > -1 && position + 1 == nextPosition && nextIsNumeric) {
                            if (nextIsNumeric && !(Boolean) next.get("flag_was_day_period") && nextPosition + 1 != tokenCount
                                    && (previous == null && nextPosition == lastPosition || remaining == 0)) {
                                skipped.add(current);
                                next.put("flag_was_at", Boolean.TRUE);
                            }
                        } else {
                            skipped.add(current);
                        }
                        remaining--;
                    } else if ((Boolean) current.get("flag_is_of")) {
                        current.put("skipped", Boolean.TRUE);
                        boolean previousIsNumber = previous != null && (previous.get("numeric") != null
                                || previous.get("numeric_text") != null || previous.get("numeric_ord") != null);
                        if (previous == null || !previousIsNumber || position + 1 != nextPosition || next == null
                                || next.get("month") == null) {
                            skipped.add(current);
                            current.put("flag_is_of", Boolean.FALSE);
                        }
                        remaining--;
                    } else {
                        // Only a directly adjacent previous candidate passes on its "at" or "of"
                        // flag to the current token.
                        int previousPosition;
                        boolean previousIsOf;
                        boolean previousIsAt;
                        if (previous != null) {
                            previousPosition = (Integer) previous.get("position");
                            if (position - 1 == previousPosition) {
                                previousIsAt = (Boolean) previous.get("flag_is_at");
                                previousIsOf = (Boolean) previous.get("flag_is_of");
                            } else {
                                previousIsAt = false;
                                previousIsOf = false;
                            }
                        } else {
                            previousPosition = -1;
                            previousIsAt = false;
                            previousIsOf = false;
                        }
                        boolean hasMonth = (ArrayList) current.get("month") != null;
                        ArrayList numeric = (ArrayList) current.get("numeric");
                        boolean isNumeric = numeric != null;
                        boolean hasNext = (ArrayList) current.get("next") != null;
                        boolean hasTime = (ArrayList) current.get("time") != null;
                        ArrayList dayPeriod = (ArrayList) current.get("day_period");
                        boolean hasDayPeriod = dayPeriod != null;
                        boolean wasDayPeriod = (Boolean) current.get("flag_was_day_period");
                        ArrayList reasons = new ArrayList();
                        boolean rejected;
                        // With two or more day-period tokens, each of them is rejected, and the
                        // same holds for two or more time-like tokens. A rejected number before a
                        // bare day-period word takes that word with it through skipNext, so in
                        // "5pm or 6 pm" all three time words go to the title.
                        if (hasDayPeriod && dayPeriodCount > 1) {
                            skipped.add(current);
                            reasons.add("2 * day_period");
                            rejected = true;
                        } else {
                            String period = dayPeriod != null ? (String) dayPeriod.get(0) : null;
                            boolean timeLike = isNumeric && wasDayPeriod || hasDayPeriod && period != null && period.length() > 0;
                            if ((hasTime || timeLike) && timeCount > 1) {
                                skipped.add(current);
                                reasons.add("2 * time");
                                rejected = true;
                                if (timeLike && wasDayPeriod) {
                                    skipNext = true;
                                }
                            } else {
                                rejected = false;
                            }
                        }
                        // With two or more weekdays, every weekday is rejected.
                        if ((ArrayList) current.get("day") != null && dayCount > 1) {
                            skipped.add(current);
                            reasons.add("2 * day");
                            rejected = true;
                        }
                        boolean nextIsAt = next != null ? (Boolean) next.get("flag_is_at") : false;
                        boolean nextIsOf = next != null ? (Boolean) next.get("flag_is_of") : false;
                        // next_is_join records that the next candidate directly follows and is
                        // "at" or "of"; join_is_of says which, and the third pass reads both.
                        if (next != null && (position + 1 == nextPosition && (nextIsAt || nextIsOf))) {
                            current.put("next_is_join", Boolean.TRUE);
                            current.put("join_is_of", next.get("flag_is_of"));
                        }
                        // With two or more ordinals, an ordinal with no adjacent candidate on
                        // either side, and no "at" or "of" next, is rejected.
                        boolean isOrdinal = (ArrayList) current.get("numeric_ord") != null;
                        if (isOrdinal && ordinalCount > 1 && (previousPosition <= -1 || position - 1 != previousPosition)
                                && (nextPosition <= -1 || position + 1 != nextPosition)
                                && (nextPosition <= -1 || !nextIsAt && !nextIsOf)) {
                            skipped.add(current);
                            reasons.add("2 * numeric_ord");
                            rejected = true;
                        }
                        // has_month marks a token whose previous candidate, adjacent or not, is a
                        // month; the third pass reads it to keep such numbers out of the time
                        // list.
                        boolean previousHasMonth = previous != null && previous.get("month") != null;
                        if (previousPosition > -1 && previousHasMonth) {
                            current.put("has_month", Boolean.TRUE);
                        }
                        // A number not preceded by "at" is rejected unless it directly follows a
                        // non-numeric candidate (or a number that itself follows a month) or
                        // directly precedes a non-numeric candidate. In "buy 2 apples" neither
                        // neighbour is a candidate, so "2" stays in the title; in "june 5" it
                        // follows the month and survives.
                        if (isNumeric && !previousIsAt && (previousPosition == -1 || position - 1 != previousPosition
                                || previous.get("numeric") != null && !(Boolean) previous.get("has_month"))
                                && (nextPosition == -1 || position + 1 != nextPosition || nextIsNumeric)) {
                            skipped.add(current);
                            reasons.add("numeric-all");
                            rejected = true;
                        } else if (isNumeric && !previousIsAt || hasNext) {
                            if (remaining == 1) {
                                skipped.add(current);
                                reasons.add("numeric-next = 1");
                                rejected = true;
                            } else if (isNumeric && !previousIsAt && !wasDayPeriod && ((String) numeric.get(0)).length() == 3) {
                                skipped.add(current);
                                reasons.add("numeric-length = 3 && !prev_was_at");
                                rejected = true;
                            } else if (nextPosition > -1) {
                                boolean nextIsDay = next.get("day") != null;
                                if (position + 1 != nextPosition) {
                                    if (previousPosition <= -1 || !previousHasMonth) {
                                        skipped.add(current);
                                        reasons.add("numeric-next, next_pos > i + 1");
                                        rejected = true;
                                    }
                                } else if (isNumeric && nextIsDay) {
                                    skipped.add(current);
                                    reasons.add("numeric -> day");
                                    rejected = true;
                                } else if (isNumeric && next.get("relative") != null) {
                                    skipped.add(current);
                                    reasons.add("numeric -> relative");
                                    rejected = true;
                                } else if (isNumeric && next.get("next") != null) {
                                    skipped.add(current);
                                    reasons.add("numeric -> next");
                                    rejected = true;
                                } else if (hasNext && next.get("unit") != null) {
                                    skipped.add(current);
                                    reasons.add("next unit");
                                    skipNext = true;
                                    rejected = true;
                                } else if (hasNext && !nextIsDay) {
                                    skipped.add(current);
                                    reasons.add("next = no day");
                                    skipNext = true;
                                    rejected = true;
                                }
                            } else if (previousPosition > -1 && position - 1 != previousPosition) {
                                skipped.add(current);
                                reasons.add("numeric-next, prev_pos < i - 1");
                                rejected = true;
                            }
                        }
                        // A token before a bare day-period word must be a clock time or a number
                        // that passes isValidYear; otherwise it is rejected together with that
                        // word and the day-period count drops by one, so "friday pm" goes entirely
                        // to the title.
                        if (wasDayPeriod && !hasTime && (!isNumeric || !isValidYear((String) numeric.get(0), true))) {
                            skipped.add(current);
                            reasons.add("was_day_period, but not numeric or time");
                            dayPeriodCount--;
                            skipNext = true;
                            rejected = true;
                        }
                        // A month is rejected when it is the only candidate left, or when it does
                        // not follow "of", the next candidate is not a number, and it does not
                        // directly follow a kept candidate; "june 5" keeps the month because a
                        // number comes next.
                        if (hasMonth) {
                            if (remaining == 1) {
                                skipped.add(current);
                                reasons.add("month = 1");
                                rejected = true;
                            } else {
                                boolean nextIsNumber = nextPosition > -1 && (nextIsNumeric || next.get("numeric_text") != null
                                        || next.get("numeric_ord") != null);
                                boolean previousSkipped = previous != null ? ((Boolean) previous.get("skipped")).booleanValue() : false;
                                if (!previousIsOf && (nextPosition == -1 || !nextIsNumber)
                                        && (previousPosition == -1 || previousPosition > -1 && (position - 1 != previousPosition || previousSkipped))) {
                                    skipped.add(current);
                                    reasons.add("month, prev_pos < i - 1");
                                    rejected = true;
                                }
                            }
                        }
                        // A unit needs another candidate left and a number or number word as its
                        // previous candidate, as in "2 weeks"; otherwise it is rejected.
                        if ((ArrayList) current.get("unit") != null) {
                            if (remaining == 1) {
                                skipped.add(current);
                                reasons.add("unit = 1");
                                rejected = true;
                            } else if (previousPosition == -1
                                    || previousPosition > -1 && previous.get("numeric") == null && previous.get("numeric_text") == null) {
                                skipped.add(current);
                                reasons.add("unit prev = non-numeric");
                                rejected = true;
                            }
                        }
                        // An ordinal is rejected when it is the only candidate left but not the
                        // last word, or when the next candidate is a weekday; in the second case
                        // the rejected check keeps it from being added to skipped again.
                        if (isOrdinal && remaining == 1 && position + 1 != tokenCount) {
                            skipped.add(current);
                            reasons.add("numeric_ord = 1");
                            rejected = true;
                        } else if (isOrdinal && nextPosition > -1 && next.get("day") != null) {
                            if (!rejected) {
                                skipped.add(current);
                            }
                            reasons.add("numeric_ord -> day");
                            rejected = true;
                        }
                        if (rejected) {
                            current.put("skipped", Boolean.TRUE);
                            remaining--;
                        } else {
                            // An accepted token carries its numeric flag, the next candidate's
                            // position or -1, whether an adjacent "at" preceded it, and its
                            // previous candidate, all read again in the third pass.
                            ArrayList entry = new ArrayList(5);
                            entry.add(current);
                            entry.add(Boolean.valueOf(isNumeric));
                            entry.add(Integer.valueOf(nextPosition));
                            entry.add(Boolean.valueOf(previousIsAt));
                            entry.add(previous);
                            accepted.add(entry);
                        }
                    }
                }
                // previous moves to every candidate, rejected or not, so the rules above compare
                // against the prior candidate whatever its fate.
                previous = current;
            }
            // Third pass over the accepted tokens in text order: next is the following accepted
            // token, prev the preceding one whether or not this pass rejected it, and
            // remainingAccepted counts those not yet rejected here.
            int acceptedCount = accepted.size();
            int remainingAccepted = acceptedCount;
            int k = 0;
            HashMap prev = null;
            int lastDayPosition = -1;
            int unitPosition = -1;
            while (k < acceptedCount) {
                ArrayList entry = (ArrayList) accepted.get(k);
                HashMap current = (HashMap) entry.get(0);
                boolean isNumeric = (Boolean) entry.get(1);
                int followingPosition = (Integer) entry.get(2);
                boolean previousWasAt = (Boolean) entry.get(3);
                HashMap originalPrevious = (HashMap) entry.get(4);
                HashMap next;
                int nextPosition;
                if (++k < acceptedCount) {
                    next = (HashMap) ((ArrayList) accepted.get(k)).get(0);
                    nextPosition = (Integer) next.get("position");
                } else {
                    next = null;
                    nextPosition = -1;
                }
                int position = (Integer) current.get("position");
                ArrayList relative = (ArrayList) current.get("relative");
                boolean isRelative = relative != null;
                // A "now" that is neither the first nor the last word is rejected.
                if (isRelative && ((String) relative.get(0)).equals("now") && position > 0 && position + 1 < tokenCount) {
                    current.put("skipped", Boolean.TRUE);
                    skipped.add(current);
                    remainingAccepted--;
                } else if ((ArrayList) current.get("next") == null || next != null && position + 1 == nextPosition) {
                    boolean hasMonth = (ArrayList) current.get("month") != null;
                    boolean hasDay = (ArrayList) current.get("day") != null;
                    ArrayList date = (ArrayList) current.get("date");
                    boolean hasDate = date != null;
                    boolean hasTime = (ArrayList) current.get("time") != null;
                    boolean prevSkipped = prev != null ? (Boolean) prev.get("skipped") : false;
                    // After a kept relative word, a token with a month, a weekday or a date
                    // without a time is rejected: in "tomorrow friday" the weekday goes to the
                    // title.
                    if (prev == null || prev.get("relative") == null || prevSkipped
                            || !hasMonth && !hasDay && (!hasDate || hasTime)) {
                        boolean isUnit = (ArrayList) current.get("unit") != null;
                        // unitPosition remembers the last unit met, which lets a later number word
                        // stay.
                        if (isUnit) {
                            unitPosition = (Integer) current.get("position");
                        }
                        boolean prevWasUnit = prev != null ? ((Boolean) prev.get("flag_was_unit")).booleanValue() : false;
                        // A unit that is not the first accepted token is kept only when the
                        // previous accepted token was a number placed directly before a unit and
                        // not rejected; in "in 2 weeks" the "2" carries flag_was_unit.
                        if (prev != null && (!prevWasUnit || prevSkipped) && isUnit) {
                            current.put("skipped", Boolean.TRUE);
                            skipped.add(current);
                            remainingAccepted--;
                        } else {
                            ArrayList nextDayPeriod = (ArrayList) (next != null ? next.get("day_period") : null);
                            boolean nextHasDayPeriod = nextDayPeriod != null;
                            boolean nextWasDayPeriod = next != null ? ((Boolean) next.get("flag_was_day_period")).booleanValue() : false;
                            String nextPeriod = nextDayPeriod != null ? (String) nextDayPeriod.get(0) : null;
                            // True when the next accepted token is a clock time, a day period with
                            // digits, or a number before a bare day-period word.
                            boolean nextIsTime = next != null && (next.get("time") != null
                                    || nextHasDayPeriod && nextPeriod != null && nextPeriod.length() > 0
                                    || next.get("numeric") != null && nextWasDayPeriod);
                            boolean joinIsOf = (Boolean) current.get("join_is_of");
                            boolean wasDayPeriod = (Boolean) current.get("flag_was_day_period");
                            decide: {
                                // Each rejection leaves the decide block through break decide
                                // after marking the token skipped and adding it to the title.
                                // First rule: a leading number with more tokens after it, not
                                // before "of" or a day-period word, is rejected when the next
                                // token is not its direct neighbour or is a time, as the "3" in "3
                                // 5pm".
                                if (prev == null && isNumeric && remainingAccepted > 1 && !joinIsOf && !wasDayPeriod && next != null) {
                                    if (position + 1 != nextPosition) {
                                        current.put("skipped", Boolean.TRUE);
                                        skipped.add(current);
                                        remainingAccepted--;
                                        break decide;
                                    }
                                    if (nextIsTime) {
                                        current.put("skipped", Boolean.TRUE);
                                        skipped.add(current);
                                        remainingAccepted--;
                                        break decide;
                                    }
                                }
                                // Second rule: a leading token that reads both as a date and as a
                                // clock time, with two numbers the second of which has two digits
                                // starting with 0, such as "9.05", is rejected when another token
                                // follows, or when it stands alone and its first number has one
                                // digit.
                                if (hasDate && hasTime && !wasDayPeriod && prev == null && (remainingAccepted == 1
                                        || remainingAccepted > 1 && next != null && next.get("time") == null && !nextHasDayPeriod)) {
                                    String first = date != null ? (String) date.get(1) : null;
                                    String second = date != null ? (String) date.get(2) : null;
                                    String third = date != null ? (String) date.get(5) : null;
                                    if ((third == null || third.length() == 0) && second != null && second.length() == 2
                                            && second.charAt(0) == '0') {
                                        if (remainingAccepted > 1) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                        if (first != null && first.length() == 1) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                    }
                                }
                                // Third rule: a sole remaining date made of two one-digit numbers
                                // joined by '.', such as "5.6", goes to the title through the
                                // final else.
                                String dateText = date != null ? (String) date.get(0) : null;
                                String first = date != null ? (String) date.get(1) : null;
                                String second = date != null ? (String) date.get(2) : null;
                                String third = date != null ? (String) date.get(5) : null;
                                if (!hasDate || remainingAccepted != 1 || third != null && third.length() != 0 || first == null
                                        || first.length() != 1 || second == null || second.length() != 1 || dateText == null
                                        || dateText.charAt(1) != '.') {
                                    ArrayList numeric = (ArrayList) current.get("numeric");
                                    // A number right after "at" that is the only accepted token is
                                    // rejected when it is not the last word and no date word has
                                    // been placed yet, when a time word already exists, or when it
                                    // has two digits above 24, as in "call at 30".
                                    if (isNumeric && previousWasAt && !wasDayPeriod && (acceptedCount == 1 || remainingAccepted == 0)) {
                                        if (position + 1 != tokenCount && dateParts.size() == 0 || timeParts.size() > 0) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                        if (((String) numeric.get(0)).length() == 2 && parseDigits((String) numeric.get(0)) > 24) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                    }
                                    // A number not after "at", not before a day-period word, with
                                    // a previous accepted token and no month next, is rejected
                                    // when it does not directly follow that token, or when it is
                                    // last and follows a time or day period, as the "6" in "5pm
                                    // 6".
                                    int prevPosition = prev != null ? (Integer) prev.get("position") : -1;
                                    if (isNumeric && !previousWasAt && !wasDayPeriod && prev != null
                                            && (next == null || next.get("month") == null)) {
                                        if (position - 1 != prevPosition) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                        if (next == null && (prev.get("time") != null || prev.get("day_period") != null)) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                            break decide;
                                        }
                                    }
                                    // An ordinal outside a join is kept only when it stands alone
                                    // or touches the previous or next accepted token; otherwise it
                                    // goes to the title through the matching else.
                                    boolean nextIsJoin = (Boolean) current.get("next_is_join");
                                    boolean isOrdinal = (ArrayList) current.get("numeric_ord") != null;
                                    if (nextIsJoin || !isOrdinal || prev == null && next == null
                                            || prev != null && position - 1 == prevPosition
                                            || next != null && position + 1 == nextPosition) {
                                        // lastDayPosition holds the most recent weekday; a later
                                        // date whose first non-digit is '.', or any later date
                                        // when that weekday was the first word, is rejected.
                                        if (hasDay) {
                                            lastDayPosition = position;
                                        }
                                        if (hasDate && lastDayPosition > -1) {
                                            char separator = '\0';
                                            for (char c : ((String) date.get(0)).toCharArray()) {
                                                if (c < '0' || c > '9') {
                                                    separator = c;
                                                    break;
                                                }
                                            }
                                            if (separator == '.' || lastDayPosition == 0) {
                                                skipped.add(current);
                                                remainingAccepted--;
                                                current.put("skipped", Boolean.TRUE);
                                                break decide;
                                            }
                                        }
                                        // A number word is rejected unless a unit was met before
                                        // it or the next accepted token is a unit, so "two weeks"
                                        // keeps "two".
                                        if ((ArrayList) current.get("numeric_text") != null
                                                && (unitPosition == -1 && (next == null || next.get("unit") == null))) {
                                            skipped.add(current);
                                            remainingAccepted--;
                                            current.put("skipped", Boolean.TRUE);
                                        } else {
                                            // Placement: relative day words go to the date list. A
                                            // token that reads as both date and time goes to the
                                            // date list when no date word is there yet and it is
                                            // not before a day-period word, and otherwise to the
                                            // time list without its leading '@'.
                                            String cleanToken = (String) current.get("clean_token");
                                            String token = (String) current.get("token");
                                            if (isRelative) {
                                                dateParts.add(cleanToken);
                                            } else {
                                                boolean hasDayPeriod = (ArrayList) current.get("day_period") != null;
                                                boolean hasMonthBefore = (Boolean) current.get("has_month");
                                                if (hasTime && hasDate) {
                                                    if (dateParts.size() <= 0 && !wasDayPeriod) {
                                                        dateParts.add(cleanToken);
                                                    } else {
                                                        timeParts.add(stripLeadingAt(cleanToken));
                                                    }
                                                } else if ((isNumeric && wasDayPeriod || hasTime) && followingPosition > -1) {
                                                    timeParts.add(cleanToken);
                                                } else if (hasTime) {
                                                    timeParts.add(stripLeadingAt(cleanToken));
                                                } else if (hasDayPeriod) {
                                                    timeParts.add(cleanToken);
                                                } else if (isNumeric && previousWasAt) {
                                                    int value = parseDigits((String) numeric.get(0));
                                                    if (((String) numeric.get(0)).length() == 2 && value > 24) {
                                                        dateParts.add(token);
                                                    } else if (next != null && next.get("month") != null
                                                            && position + 1 == nextPosition) {
                                                        dateParts.add(token);
                                                    } else {
                                                        timeParts.add(formatTime(token));
                                                    }
                                                } else if (isNumeric && token.length() == 4 && dateParts.size() > 0
                                                        && timeParts.size() == 0 && !hasMonthBefore
                                                        && (originalPrevious == null || !(Boolean) originalPrevious.get("has_month"))) {
                                                    timeParts.add(formatTime(token));
                                                } else {
                                                    if (!isNumeric && !isOrdinal) {
                                                        current.get("numeric_text");
                                                    }
                                                    // Any other number after a weekday or relative word,
                                                    // unless it directly precedes a month, is a time
                                                    // word, so "tomorrow 5" becomes "tomorrow @ 5";
                                                    // everything else reaching this point, such as
                                                    // months, weekdays and dates, goes to the date list.
                                                    if (isNumeric && prev != null && (prev.get("relative") != null
                                                            || prev.get("day") != null) && (next == null
                                                            || next.get("month") == null
                                                            || position + 1 != nextPosition)) {
                                                        timeParts.add(cleanToken);
                                                    } else {
                                                        dateParts.add(cleanToken);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        skipped.add(current);
                                        remainingAccepted--;
                                        current.put("skipped", Boolean.TRUE);
                                    }
                                } else {
                                    skipped.add(current);
                                    remainingAccepted--;
                                    current.put("skipped", Boolean.TRUE);
                                }
                            }
                        }
                    } else {
                        current.put("skipped", Boolean.TRUE);
                        skipped.add(current);
                        remainingAccepted--;
                    }
                } else {
                    current.put("skipped", Boolean.TRUE);
                    skipped.add(current);
                    remainingAccepted--;
                }
                prev = current;
            }
        }
        // Title: skipped tokens are sorted by tokenComparator and reversed. When there were
        // candidates, join words are left out until the first non-join word has been copied;
        // without candidates every word is copied. The copied words are reversed again before
        // being joined with spaces.
        int tokenCount = tokens.size();
        Collections.sort(skipped, tokenComparator);
        ArrayList titleWords = new ArrayList(tokenCount);
        Collections.reverse(skipped);
        if (hasCandidates) {
            boolean leading = true;
            for (HashMap token : (ArrayList<HashMap>) skipped) {
                String lowerCase = ((String) token.get("token")).toLowerCase();
                if (leading && joinWords.containsKey(lowerCase)) {
                    continue;
                }
                titleWords.add((String) token.get("clean_token"));
                leading = false;
            }
        } else {
            for (HashMap token : (ArrayList<HashMap>) skipped) {
                titleWords.add((String) token.get("clean_token"));
            }
        }
        Collections.reverse(titleWords);
        ArrayList result = new ArrayList(2);
        // An empty title is returned as null, which buildParseResult replaces with the raw input
        // or a URL.
        if (titleWords.size() > 0) {
            result.add(joinTokens(titleWords, " "));
        } else {
            result.add(null);
        }
        ArrayList parts = new ArrayList(2);
        parts.add(dateParts);
        parts.add(timeParts);
        result.add(parts);
        return result;
    }

    /**
     * Parses one line of task input and returns [text, buildParseResult output, attribute list],
     * or null for null input. Prefixed words are matched against cached lists, places, contacts
     * and tags first; the rest are tagged with date and time matches while walking backwards, and
     * resolveTokens and buildParseResult finish. text is the input cut before a note when tokenize
     * found one.
     */
    public static ArrayList parseTaskText(String str) {
        RTMApplication application = app;
        if (str == null) {
            return null;
        }
        ArrayList result = new ArrayList(3);
        String trimmed = str.trim();
        // A leading '~' turns parsing off: the rest of the text becomes the name with no
        // attributes and no date, while the first element keeps the input with its '~'. A lone "~"
        // keeps itself as the name.
        if (trimmed.length() > 0 && trimmed.charAt(0) == '~') {
            String text = trimmed.length() > 1 ? trimmed.substring(1) : trimmed;
            ArrayList resolved = new ArrayList(3);
            resolved.add(null);
            ArrayList parts = new ArrayList(2);
            parts.add(new ArrayList());
            parts.add(new ArrayList());
            resolved.add(parts);
            resolved.add(new ArrayList());
            ArrayList attributes = new ArrayList();
            result.add(str);
            result.add(buildParseResult(text, resolved, attributes));
            result.add(attributes);
            return result;
        }
        // tokenize returns [entries, extras, note]. A URL found there is appended as a word that
        // is neither date-parsed nor prefix-checked, so the unconsumed-word step below turns it
        // into a url attribute.
        ArrayList tokenized = tokenize(str, true);
        ArrayList entries = (ArrayList) tokenized.get(0);
        HashMap extras = (HashMap) tokenized.get(1);
        String url = (String) (extras != null ? extras.get("url") : null);
        if (url != null) {
            entries.add(newTokenEntry(url, false, false));
        }
        int size = entries.size();
        ArrayList words = new ArrayList(size);
        ArrayList attributes = new ArrayList(6);
        RegexPattern timeOfDay;
        // The English clock pattern also accepts noon, midday, midnight and fortnight.
        if (RTMApplication.englishRepeatText) {
            timeOfDay = timeOfDayPattern;
        } else {
            timeOfDay = clockTimePattern;
        }
        // Lookup tables keyed by lowercased name: lists that are not deleted, archived or
        // filtered, with sortOrder below 1 and for which hasMatchingItemOfType(0, list) is false,
        // then places and contacts that are not deleted. When two share a name, the id put last
        // wins.
        ItemMap lists = application.listCacheA;
        HashMap listIds = new HashMap(lists.size());
        for (Object key : ((AbstractMap) lists).keySet()) {
            String listId = (String) key;
            TaskList taskList = (TaskList) lists.get(listId);
            if (taskList != null && taskList.dateDeleted == null && taskList.dateArchived == null && taskList.filter == null
                    && (taskList.sortOrder < 1 && !application.hasMatchingItemOfType(0, taskList))) {
                listIds.put(taskList.getName().toLowerCase(), listId);
            }
        }
        ArrayList places = application.getLists(false, false);
        HashMap placeIds = new HashMap(places.size());
        for (Place place : (ArrayList<Place>) places) {
            if (place != null && place.dateDeleted == null) {
                placeIds.put(place.name.toLowerCase(), place.id);
            }
        }
        ItemMap contacts = application.contactsById;
        HashMap contactIds = new HashMap(contacts.size());
        for (Object key : ((AbstractMap) contacts).keySet()) {
            String contactId = (String) key;
            Contact contact = (Contact) contacts.get(contactId);
            if (contact != null && contact.dateDeleted == null) {
                contactIds.put(contact.getDisplayName().toLowerCase(), contactId);
            }
        }
        // Tags are looked up as keys of application.filterCache using the lowercased word.
        ConcurrentHashMap tags = application.filterCache;
        // Set once a '^' or '~' word yields a due or start value; it later stops date parsing of
        // all remaining words.
        boolean hasDue = false;
        for (int i = 0; i < size; i++) {
            ArrayList entry = (ArrayList) entries.get(i);
            String word = (String) entry.get(0);
            int length = word.length();
            if (length == 0) {
                continue;
            }
            // A one-character word is never read as a prefixed attribute, so a lone "!" or "#"
            // stays as text.
            boolean flagged = (Boolean) entry.get(2);
            if (length == 1) {
                flagged = false;
            }
            boolean quotedFlag = (Boolean) entry.get(3);
            boolean handled;
            // The first character selects the attribute kind and the rest, unwrapped from quotes
            // by splitQuoted, is its value. handled false sends the word on to URL and date
            // processing; setting index 1 to TRUE makes it date-parseable there.
            if (flagged) {
                char prefix = word.charAt(0);
                ArrayList value = splitQuoted(word.substring(1));
                // A '!' word is always consumed; only the single digits 1 to 4 add a priority, so
                // "!9" disappears without effect.
                if (prefix == '!') {
                    String priority = (String) value.get(1);
                    char first = priority.charAt(0);
                    if (priority.length() == 1 && first >= '1' && first <= '4') {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("priority");
                        attribute.add(Integer.valueOf(parseDigits(priority)));
                        attributes.add(attribute);
                    }
                    handled = true;
                } else if (prefix == '#') {
                    handled = true;
                    String name = ((String) value.get(1)).toLowerCase();
                    String listId = (String) listIds.get(name);
                    if (listId != null) {
                        ArrayList attribute = new ArrayList(3);
                        attribute.add("list");
                        attribute.add(value.get(1));
                        attribute.add(listId);
                        attributes.add(attribute);
                    } else if (!isDigits(name) || tags.containsKey(name)) {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("tag");
                        attribute.add(value.get(1));
                        attributes.add(attribute);
                    } else {
                        entry.set(1, Boolean.TRUE);
                        handled = false;
                    }
                } else if (prefix == '=') {
                    String estimate = (String) value.get(1);
                    if (estimate != null && (estimate.toLowerCase().equals("none")
                            || estimate.toLowerCase().equals(application.getString(R.string.TASKS_NONE).toLowerCase()))) {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("estimate");
                        attribute.add(value.get(1));
                        attribute.add(null);
                        attributes.add(attribute);
                        handled = true;
                    } else {
                        int minutes = application.getPosition((String) value.get(1));
                        if (minutes <= 0) {
                            handled = false;
                        } else {
                            ArrayList attribute = new ArrayList(2);
                            attribute.add("estimate");
                            attribute.add(value.get(1));
                            attribute.add(Integer.valueOf(minutes));
                            attributes.add(attribute);
                            handled = true;
                        }
                    }
                } else if (prefix == '@') {
                    boolean quoted = (Boolean) value.get(0);
                    String place = (String) value.get(1);
                    String lowerCase = place.toLowerCase();
                    String placeId = (String) placeIds.get(lowerCase);
                    if (placeId == null) {
                        placeId = (String) placeIds.get("@" + lowerCase);
                        if (placeId != null) {
                            place = "@".concat(place);
                        }
                    }
                    if (placeId == null || !quoted && (matches(numberPattern, place) || matches(timeOfDay, place)
                            || matches(timePattern, place))) {
                        entry.set(1, Boolean.TRUE);
                        handled = false;
                    } else {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("location");
                        attribute.add(place);
                        attribute.add(placeId);
                        attributes.add(attribute);
                        handled = true;
                    }
                } else if (prefix == '^' || prefix == '~') {
                    String type;
                    if (prefix == '~') {
                        type = "start_due";
                    } else {
                        type = "due";
                    }
                    String due = (String) value.get(1);
                    if (due != null && (due.toLowerCase().equals("never")
                            || due.toLowerCase().equals(application.getString(R.string.TASKS_NEVER).toLowerCase()))) {
                        ArrayList attribute = new ArrayList(3);
                        attribute.add(type);
                        attribute.add(value.get(1));
                        attribute.add(null);
                        attributes.add(attribute);
                        handled = true;
                        hasDue = true;
                    } else {
                        ArrayList dueDate = application.findDueTasks((String) value.get(1));
                        if (dueDate == null) {
                            handled = false;
                        } else {
                            ArrayList attribute = new ArrayList(3);
                            attribute.add(type);
                            attribute.add(value.get(1));
                            attribute.add(dueDate);
                            attributes.add(attribute);
                            handled = true;
                            hasDue = true;
                        }
                    }
                } else if (prefix == '*') {
                    String repeat = (String) value.get(1);
                    if (repeat != null && (repeat.toLowerCase().equals("never")
                            || repeat.toLowerCase().equals(application.getString(R.string.TASKS_NEVER).toLowerCase()))) {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("repeat");
                        handled = true;
                        attribute.add(value.get(1));
                        attribute.add(null);
                        attributes.add(attribute);
                    } else {
                        ArrayList rule = application.parseLocalizedInput((String) value.get(1));
                        if (rule != null) {
                            ArrayList attribute = new ArrayList(2);
                            attribute.add("repeat");
                            attribute.add(value.get(1));
                            attribute.add(rule);
                            attributes.add(attribute);
                            handled = true;
                        } else {
                            handled = false;
                        }
                    }
                } else if (prefix == '+') {
                    String assignee = (String) value.get(1);
                    String contactId = (String) contactIds.get(assignee.toLowerCase());
                    if (contactId != null) {
                        ArrayList attribute = new ArrayList(3);
                        attribute.add("assignee");
                        attribute.add(assignee);
                        attribute.add(contactId);
                        attributes.add(attribute);
                        handled = true;
                    } else if (matchGroups(emailPattern, assignee) == null) {
                        handled = false;
                    } else {
                        ArrayList attribute = new ArrayList(3);
                        attribute.add("assignee");
                        attribute.add(assignee);
                        attribute.add(assignee);
                        attributes.add(attribute);
                        handled = true;
                    }
                } else {
                    handled = false;
                }
                // Two further prefix characters are handled after the chain above left handled
                // false: the first only looks up a list, and the second gives a tag unless the
                // value is all digits, or quotedFlag is set, and no such tag exists, in which case
                // the word becomes date-parseable.
                if (prefix == '\u2600') {
                    String listId = (String) listIds.get(((String) value.get(1)).toLowerCase());
                    if (listId != null) {
                        ArrayList attribute = new ArrayList(3);
                        attribute.add("list");
                        attribute.add(value.get(1));
                        attribute.add(listId);
                        attributes.add(attribute);
                        handled = true;
                    }
                } else if (prefix == '\u2601') {
                    String tag = ((String) value.get(1)).toLowerCase();
                    if ((isDigits(tag) ? true : quotedFlag) && !tags.containsKey(tag)) {
                        entry.set(1, Boolean.TRUE);
                    } else {
                        ArrayList attribute = new ArrayList(2);
                        attribute.add("tag");
                        attribute.add(value.get(1));
                        attributes.add(attribute);
                        handled = true;
                    }
                }
            } else {
                handled = false;
            }
            // Unconsumed words: a URL, quoted or not, becomes a url attribute holding the URL
            // text, the word as typed and the quoted flag. An unquoted URL leaves the word list,
            // while a quoted one also stays as a word.
            if (!handled) {
                ArrayList unquoted = splitQuoted(word);
                Boolean quoted = (Boolean) unquoted.get(0);
                boolean isQuoted = quoted;
                String text = (String) unquoted.get(1);
                if (matches(urlPattern, text)) {
                    ArrayList attribute = new ArrayList(4);
                    attribute.add("url");
                    attribute.add(text);
                    attribute.add(word);
                    attribute.add(quoted);
                    attributes.add(attribute);
                    if (isQuoted) {
                        words.add(entry);
                    }
                } else {
                    words.add(entry);
                }
            }
        }
        // With date detection off, or an explicit due or start word present, no word is
        // date-parsed, so resolveTokens finds no candidates and every remaining word becomes title
        // text.
        if (!(Boolean) application.getPreference(Boolean.TRUE, "set.tasks.date_detection") || hasDue) {
            int wordCount = words.size();
            for (int i = 0; i < wordCount; i++) {
                ((ArrayList) words.get(i)).set(1, Boolean.FALSE);
            }
        }
        int wordCount = words.size();
        ArrayList parsedTokens = new ArrayList(wordCount);
        HashMap seen = new HashMap(5);
        HashMap following = null;
        boolean followedByDayPeriod = false;
        boolean followedByUnit = false;
        // Walks the words from last to first, so seen, following, followedByDayPeriod and
        // followedByUnit describe words after the current one: seen records which kinds of match
        // later words kept, and following is the map built for the next word in text order.
        for (int index = wordCount - 1; index > -1; index--) {
            ArrayList entry = (ArrayList) words.get(index);
            String cleanToken = (String) entry.get(0);
            // The comparison form is lowercased with trailing '.' and ',' removed, while
            // clean_token keeps the word as typed.
            String token = trimTrailingChars(cleanToken.toLowerCase(), ".,");
            int[] table = RecurrenceParser.DAYS_IN_MONTH;
            String locale = OrdinalHolder.INSTANCE.app.locale2.toString();
            // When OrdinalHolder.INSTANCE.app.locale2 starts with ja, ko, zh_CN or zh_TW, the
            // token passes through RecurrenceParser.normalizeDigits before matching.
            if (locale.startsWith("ja") || locale.startsWith("ko") || locale.startsWith("zh_CN") || locale.startsWith("zh_TW")) {
                token = RecurrenceParser.normalizeDigits(token);
            }
            int length = token.length();
            Boolean mustParse = (Boolean) entry.get(1);
            if (mustParse) {
                // A weekday is tried first, a relative day only when there is no weekday, and a
                // unit only when there is neither.
                String weekdayText = trimTrailingChars(token, ":;!");
                ArrayList day = matchGroups(weekdayPattern, weekdayText);
                int daySize = day != null ? day.size() : 0;
                ArrayList relative;
                int relativeSize;
                if (daySize == 0) {
                    relative = matchGroups(relativeDayPattern, token);
                    relativeSize = relative != null ? relative.size() : 0;
                    if (cleanToken.charAt(0) == 'T' && relativeSize > 0 && ((String) relative.get(0)).equals("tom")) {
                        relative = null;
                        relativeSize = 0;
                    }
                } else {
                    relative = null;
                    relativeSize = 0;
                }
                ArrayList unit;
                int unitSize;
                if (daySize == 0 && relativeSize == 0) {
                    unit = matchGroups(unitPattern, token);
                    unitSize = unit != null ? unit.size() : 0;
                } else {
                    unit = null;
                    unitSize = 0;
                }
                // bare loses leading '@' and trailing '.' or ',' and is used for the day-period
                // and date patterns.
                String bare = trimTrailingChars(stripLeadingAt(token), ".,");
                RegexMatcher matcher = currentMatcher();
                ArrayList periodMatches = new ArrayList();
                int bareLength = bare.length();
                char[] chars = bare.toCharArray();
                int searchFrom = -1;
                int start = 0;
                char[] folded = null;
                // collect every day period match within the token
                while (true) {
                    boolean found;
                    if (start > bareLength) {
                        found = false;
                    } else {
                        matcher.input = chars;
                        char[] target;
                        if (timePattern.foldCase) {
                            if (folded == null) {
                                folded = RegexMatcher.normalize(chars);
                            }
                            target = folded;
                        } else {
                            target = chars;
                        }
                        matcher.searchFrom = searchFrom;
                        found = matcher.match(timePattern, target, bareLength, start);
                        if (found) {
                            searchFrom = matcher.ends[0];
                            int matchEnd = matcher.ends[0];
                            start = searchFrom;
                        } else {
                            start = bareLength + 1;
                            searchFrom = -1;
                        }
                        matcher.searchFrom = -100;
                    }
                    if (!found) {
                        break;
                    }
                    ArrayList groups = new ArrayList(5);
                    MatchState matchState = matcher.toResult();
                    int groupCount = matchState.offsets.length;
                    for (int g = 1; g < groupCount; g++) {
                        groups.add(matchState.group(g));
                    }
                    periodMatches.add(groups);
                }
                if (periodMatches.size() <= 0) {
                    periodMatches = null;
                }
                ArrayList dayPeriod = periodMatches != null ? (ArrayList) periodMatches.get(0) : null;
                int dayPeriodSize = dayPeriod != null ? dayPeriod.size() : 0;
                boolean bareDayPeriod;
                // Decides bareDayPeriod, which tells the word before this one that a bare
                // day-period word follows it, and whether dayPeriod survives; leaving the reject
                // block at its end clears dayPeriod.
                check: {
                    if (dayPeriodSize > 0) {
                        String periodTime = (String) dayPeriod.get(0);
                        int periodTimeLength = periodTime != null ? periodTime.length() : 0;
                        String periodMinutes = (String) dayPeriod.get(1);
                        int periodMinutesLength = periodMinutes != null ? periodMinutes.length() : 0;
                        String periodSuffix = (String) dayPeriod.get(2);
                        int periodSuffixLength = periodSuffix != null ? periodSuffix.length() : 0;
                        reject: {
                            // A suffix without digits counts as a bare day period when it is at
                            // least two characters long, is the whole word and is not the first
                            // word, so in "5 pm" the "5" gets marked; a single-letter suffix or a
                            // first-word "pm" is cleared.
                            if (periodTimeLength == 0 && periodMinutesLength == 0) {
                                if (periodSuffixLength != 1 && (periodSuffixLength <= 0 || bare.equals(periodSuffix)) && index != 0) {
                                    bareDayPeriod = true;
                                    break check;
                                }
                            } else {
                                if (periodTimeLength <= 0) {
                                    bareDayPeriod = false;
                                    break check;
                                }
                                // With digits and a single match, the time must start the word or
                                // follow an '@', otherwise dayPeriod is cleared. A time with a
                                // separator is split into hours and minutes and checked with
                                // isValidDate, so "5:30pm" stays and "5:75pm" is cleared.
                                if (periodMatches.size() <= 1) {
                                    int indexOf = bare.indexOf(periodTime);
                                    if (indexOf > -1 && indexOf > 0 && bare.charAt(indexOf - 1) != '@') {
                                        dayPeriod = null;
                                        dayPeriodSize = 0;
                                    }
                                    if (dayPeriodSize > 0) {
                                        char separator = '\0';
                                        for (char c : periodTime.toCharArray()) {
                                            if (c < '0' || c > '9') {
                                                separator = c;
                                                break;
                                            }
                                        }
                                        if (separator > '\0') {
                                            int separatorIndex = periodTime.indexOf(separator);
                                            String hours = periodTime.substring(0, separatorIndex);
                                            String minutes = periodTime.substring(separatorIndex + 1, periodTimeLength);
                                            ArrayList timeGroups = new ArrayList(3);
                                            timeGroups.add(periodTime);
                                            timeGroups.add(hours);
                                            timeGroups.add(minutes);
                                            if (!isValidDate(timeGroups, true)) {
                                                break reject;
                                            }
                                        }
                                    }
                                    bareDayPeriod = false;
                                    break check;
                                }
                            }
                        }
                        bareDayPeriod = false;
                        dayPeriod = null;
                        dayPeriodSize = 0;
                    } else {
                        bareDayPeriod = false;
                    }
                }
                ArrayList numberWords;
                int numberWordSize;
                boolean wasUnit;
                // Number words are only tried when the word after this one was a unit;
                // flag_was_unit records that and is cleared below when neither a number nor a
                // number word matched.
                if (followedByUnit) {
                    numberWords = matchGroups(numberWordPattern, token);
                    numberWordSize = numberWords != null ? numberWords.size() : 0;
                    wasUnit = true;
                    followedByUnit = false;
                } else {
                    numberWords = null;
                    wasUnit = false;
                    numberWordSize = 0;
                }
                // A unit here makes the word before it in the text try the number-word pattern.
                if (unitSize > 0) {
                    followedByUnit = true;
                }
                // Dates are matched on bare, so a leading '@' or trailing punctuation does not
                // block them.
                ArrayList date = matchGroups(datePattern, bare);
                int dateSize = date != null ? date.size() : 0;
                ArrayList next = matchGroups(relativeWordPattern, token);
                int nextSize = next != null ? next.size() : 0;
                ArrayList month = matchGroups(monthPattern, token);
                int monthSize = month != null ? month.size() : 0;
                ArrayList numeric = matchGroups(numberPattern, token);
                int numericSize = numeric != null ? numeric.size() : 0;
                // A number is discarded when isValidYear rejects its digits (five or more of them,
                // or a four-digit value failing its rule) or the token ends with ')'.
                if (numericSize > 0 && (!isValidYear((String) numeric.get(0), false) || token.charAt(length - 1) == ')')) {
                    numericSize = 0;
                    numeric = null;
                }
                // A date is discarded when the token ends with ')' or the matched date text is
                // more than one character shorter than bare, as in "5/6/2024abc".
                if (dateSize > 0
                        && (token.charAt(length - 1) == ')' || ((String) date.get(0)).length() + 1 < bare.length())) {
                    date = null;
                    dateSize = 0;
                }
                ArrayList ordinal = matchGroups(ordinalPattern, token);
                int ordinalSize = ordinal != null ? ordinal.size() : 0;
                // An ordinal must be the whole token and between 1 and 31, so "21st" stays while
                // "32nd" does not.
                if (ordinalSize > 0) {
                    int dayOfMonth = parseDigits((String) ordinal.get(0));
                    if (dayOfMonth < 1 || dayOfMonth > 31 || !token.equals(new StringBuffer(2).append((String) ordinal.get(0))
                            .append((String) ordinal.get(1)).toString())) {
                        ordinal = null;
                        ordinalSize = 0;
                    }
                }
                ArrayList time = matchGroups(timeOfDay, token);
                int timeSize = time != null ? time.size() : 0;
                // Both date and clock-time matches are checked with isValidDate before the
                // cross-word rules below.
                if (dateSize > 0 && !isValidDate(date, false)) {
                    date = null;
                    dateSize = 0;
                }
                if (timeSize > 0 && !isValidDate(time, true)) {
                    time = null;
                    timeSize = 0;
                }
                // Each rule below clears a match of this word because of what later words kept, as
                // recorded in seen. A later relative day removes this word's date, relative,
                // month, weekday and unit matches, as for "5/6" in "5/6 tomorrow".
                ArrayList reasons = new ArrayList(3);
                boolean afterRelative = seen.containsKey("relative");
                if (afterRelative && dateSize > 0) {
                    reasons.add("relative -> date");
                    dateSize = 0;
                    date = null;
                }
                if (afterRelative && relativeSize > 0) {
                    reasons.add("relative -> relative");
                    relativeSize = 0;
                    relative = null;
                }
                if (afterRelative && monthSize > 0) {
                    reasons.add("relative -> month");
                    monthSize = 0;
                    month = null;
                }
                if (afterRelative && daySize > 0) {
                    reasons.add("relative -> day");
                    day = null;
                    daySize = 0;
                }
                if (afterRelative && unitSize > 0) {
                    reasons.add("relative -> unit");
                    unitSize = 0;
                    unit = null;
                }
                // A later weekday removes a weekday, month or unit match here, and a date without
                // a time reading unless this is the first word.
                boolean afterDay = seen.containsKey("day");
                if (afterDay && daySize > 0) {
                    reasons.add("day -> day");
                    day = null;
                    daySize = 0;
                }
                if (afterDay && monthSize > 0) {
                    reasons.add("day -> month");
                    monthSize = 0;
                    month = null;
                }
                if (afterDay && unitSize > 0) {
                    reasons.add("day -> unit");
                    unit = null;
                    unitSize = 0;
                }
                if (afterDay && index > 0 && dateSize > 0 && timeSize == 0) {
                    reasons.add("day -> confirmed date at pos = " + index);
                    dateSize = 0;
                    date = null;
                }
                // A later date or month removes next/this/last and month matches here, and a later
                // month also removes a date.
                boolean afterDate = seen.containsKey("date");
                boolean afterMonth = seen.containsKey("month");
                if ((afterDate || afterMonth) && nextSize > 0) {
                    reasons.add("date-month -> next");
                    next = null;
                }
                if ((afterDate || afterMonth) && monthSize > 0) {
                    reasons.add("date-month -> month");
                    month = null;
                    monthSize = 0;
                }
                if (afterMonth && dateSize > 0) {
                    reasons.add("month -> date");
                    dateSize = 0;
                    date = null;
                }
                // A later confirmed date removes a weekday match except on the first word.
                boolean afterConfirmedDate = seen.containsKey("confirmed_date");
                if (afterConfirmedDate && index > 0 && daySize > 0) {
                    reasons.add("date -> day");
                    day = null;
                    daySize = 0;
                }
                boolean afterNumeric = seen.containsKey("numeric");
                ArrayList laterNumeric;
                if (afterNumeric) {
                    laterNumeric = (ArrayList) seen.get("numeric");
                } else {
                    laterNumeric = null;
                }
                // A number is dropped when a month and a number of other than four digits come
                // later and the next word is date-parseable but has no month.
                if (afterMonth && afterNumeric && numericSize > 0 && laterNumeric != null
                        && (((String) laterNumeric.get(0)).length() != 4 && following != null)) {
                    boolean followingMustParse = (Boolean) following.get("must_parse");
                    boolean followingHasMonth = following.get("month") != null;
                    if (followingMustParse && !followingHasMonth) {
                        reasons.add("month-numeric -> numeric");
                        numericSize = 0;
                        numeric = null;
                    }
                }
                // A later date removes this word's number unless a bare day-period word follows
                // it.
                if (afterDate && numericSize > 0 && !followedByDayPeriod) {
                    reasons.add("date-numeric-day-period -> numeric");
                    numericSize = 0;
                    numeric = null;
                }
                boolean afterTime = seen.containsKey("time");
                // A date-only match is dropped when a date comes later and the next word is
                // date-parseable, not "at", has no clock time, and no clock time was seen later.
                if (afterDate && dateSize > 0 && timeSize == 0 && (following == null || (Boolean) following.get("must_parse")
                        && !(Boolean) following.get("flag_is_at") && following.get("time") == null && !afterTime)) {
                    reasons.add("date -> numeric");
                    dateSize = 0;
                    date = null;
                }
                // month_day, set when a month is followed by a short number or ordinal, removes
                // the number or relative day of the next earlier word that has one and is then
                // cleared: in "3 june 5" the "3" loses its number.
                boolean afterMonthDay = seen.containsKey("month_day");
                if (afterMonthDay && numericSize > 0 && !followedByDayPeriod) {
                    reasons.add("month-day-numeric-day-period -> numeric");
                    seen.remove("month_day");
                    numeric = null;
                    numericSize = 0;
                }
                if (afterMonthDay && relativeSize > 0) {
                    reasons.add("month-day -> relative");
                    seen.remove("month_day");
                    relative = null;
                    relativeSize = 0;
                }
                // A four-digit number before a later clock time loses its number unless a bare day
                // period follows it.
                if (afterTime && numericSize > 0 && (((String) numeric.get(0)).length() == 4 && !followedByDayPeriod)) {
                    reasons.add("time -> numeric.length = 4 and not day period");
                    numeric = null;
                    numericSize = 0;
                }
                boolean afterUnit = seen.containsKey("unit");
                // A date whose typed word does not end in a digit is dropped when a number comes
                // later, no unit comes later and no bare day period follows.
                if (laterNumeric != null && !followedByDayPeriod && !afterUnit && dateSize > 0) {
                    char last = cleanToken.charAt(cleanToken.length() - 1);
                    if (last < '0' || last > '9') {
                        reasons.add("numeric -> crappy date");
                        dateSize = 0;
                        date = null;
                    }
                }
                // month_day is set when the next word is date-parseable and holds a number of one
                // or two digits not starting with 0, or an ordinal: "june 5" and "june 5th" set
                // it, "june 05" does not.
                if (monthSize > 0 && following != null && (Boolean) following.get("must_parse")) {
                    ArrayList followingNumeric = (ArrayList) following.get("numeric");
                    if ((followingNumeric != null ? followingNumeric.size() : 0) > 0
                            && ((String) followingNumeric.get(0)).length() < 3) {
                        String digits = (String) followingNumeric.get(0);
                        if (digits.length() != 2 || digits.charAt(0) != '0') {
                            seen.put("month_day", Boolean.TRUE);
                        }
                    } else {
                        ArrayList followingOrdinal = (ArrayList) following.get("numeric_ord");
                        if ((followingOrdinal != null ? followingOrdinal.size() : 0) > 0) {
                            seen.put("month_day", Boolean.TRUE);
                        }
                    }
                }
                // After a later confirmed date, a word that reads as both date and time keeps only
                // the time.
                if (dateSize > 0 && timeSize > 0 && afterConfirmedDate) {
                    reasons.add("potential date or time after confirmed date");
                    date = null;
                    dateSize = 0;
                }
                boolean afterDayPeriod = seen.containsKey("day_period");
                // A number is dropped when a time or day period and also a weekday or date come
                // later, unless a bare day period follows it.
                if (numericSize > 0 && !followedByDayPeriod && (afterTime || afterDayPeriod)
                        && (afterDay || afterConfirmedDate || afterDate)) {
                    reasons.add("numeric after time/day_period and day/date");
                    numeric = null;
                    numericSize = 0;
                }
                // seen is updated only with matches that survived, so earlier words are judged
                // against kept matches. A date counts as confirmed when something follows a second
                // separator or it has no time reading.
                if (daySize > 0) {
                    seen.put("day", Boolean.TRUE);
                }
                if (numericSize > 0) {
                    seen.put("numeric", numeric);
                }
                if (unitSize > 0) {
                    seen.put("unit", Boolean.TRUE);
                }
                if (dateSize == 0 && timeSize > 0) {
                    seen.put("time", Boolean.TRUE);
                }
                if (monthSize > 0) {
                    seen.put("month", Boolean.TRUE);
                }
                if (dateSize > 0) {
                    Boolean yes = Boolean.TRUE;
                    seen.put("date", yes);
                    String rest = (String) date.get(4);
                    if (rest != null && rest.length() > 0 || timeSize == 0) {
                        seen.put("confirmed_date", yes);
                    }
                }
                if (relativeSize > 0) {
                    seen.put("relative", Boolean.TRUE);
                }
                if (dayPeriodSize > 0) {
                    seen.put("day_period", Boolean.TRUE);
                }
                if (wasUnit && numericSize == 0 && numberWordSize == 0) {
                    wasUnit = false;
                }
                boolean isAt;
                // Only the exact words "@" and "at" set flag_is_at; "of" sets flag_is_of only
                // before a date-parseable word with a month.
                if (!token.equals("@") && !token.equals("at")) {
                    isAt = false;
                } else {
                    seen.put("at", Boolean.TRUE);
                    isAt = true;
                }
                int followingMonthSize;
                if (following != null && (Boolean) following.get("must_parse")) {
                    ArrayList followingMonth = (ArrayList) following.get("month");
                    followingMonthSize = followingMonth != null ? followingMonth.size() : 0;
                } else {
                    followingMonthSize = 0;
                }
                boolean isOf = token.equals("of") && following != null && (Boolean) following.get("must_parse")
                        && followingMonthSize > 0;
                // When the next word has a month and this word is not a number, ordinal or "of",
                // the month mark is cleared so words further back are not judged against it.
                if (!afterMonthDay && !isOf && numericSize <= 0 && ordinalSize <= 0 && followingMonthSize > 0) {
                    seen.remove("month");
                }
                // This word's map becomes following and is added to parsedTokens, which therefore
                // lists words last first; followedByDayPeriod then describes this word for the
                // word before it.
                following = new HashMap(20);
                following.put("clean_token", cleanToken);
                following.put("token", token);
                following.put("must_parse", mustParse);
                following.put("flag_is_at", isAt);
                following.put("flag_is_of", isOf);
                following.put("day", day);
                following.put("month", month);
                following.put("unit", unit);
                following.put("relative", relative);
                following.put("numeric", numeric);
                following.put("numeric_text", numberWords);
                following.put("numeric_ord", ordinal);
                following.put("day_period", dayPeriod);
                following.put("date", date);
                following.put("time", time);
                following.put("next", next);
                following.put("flag_was_unit", wasUnit);
                following.put("flag_was_day_period", followedByDayPeriod);
                parsedTokens.add(following);
                followedByDayPeriod = bareDayPeriod;
            } else {
                // Words that are not date-parsed get only their text and must_parse, which
                // resolveTokens treats as plain title text; each rule reading following checks
                // must_parse before any match key.
                following = new HashMap(3);
                following.put("clean_token", cleanToken);
                following.put("token", token);
                following.put("must_parse", mustParse);
                parsedTokens.add(following);
            }
        }
        ArrayList pair = new ArrayList(2);
        pair.add(parsedTokens);
        pair.add(attributes);
        // resolveTokens reverses parsedTokens in place while working on it.
        ArrayList resolved = resolveTokens((ArrayList) pair.get(0));
        ArrayList finalAttributes = (ArrayList) pair.get(1);
        ArrayList note;
        String text;
        // A note from tokenize cuts the returned text at its recorded offset and is added as a
        // note attribute.
        if (tokenized.size() > 2 && (note = (ArrayList) tokenized.get(2)) != null) {
            text = str.substring(0, ((Integer) note.get(1)).intValue());
            ArrayList noteAttribute = new ArrayList(2);
            noteAttribute.add("note");
            noteAttribute.add(note.get(0));
            finalAttributes.add(noteAttribute);
        } else {
            text = str;
        }
        result.add(text);
        result.add(buildParseResult(text, resolved, finalAttributes));
        result.add(finalAttributes);
        return result;
    }

    static {
        compilePattern("\\s+([\\w\\.+-]+://([^\\s<>\"]+))");
        emailPattern = compilePattern("(mailto:)?((?:[a-zA-Z0-9_\\.\\-\\+])+\\@(?:(?:[a-zA-Z0-9\\-])+\\.)+(?:[a-zA-Z0-9]{2,4})+)");
        joinWords = new HashMap(10);
        Boolean yes = Boolean.TRUE;
        joinWords.put("in", yes);
        joinWords.put("on", yes);
        joinWords.put("on the", yes);
        joinWords.put("at", yes);
        joinWords.put("@", yes);
        joinWords.put("by", yes);
        joinWords.put("\u00e0", yes);
        joinWords.put("a las", yes);
        joinWords.put("the", yes);
        joinWords.put("the at", yes);
        joinWords.put(".", yes);
        joinWords.put("due", yes);
        joinWords.put("for", yes);
        joinWords.put("-", yes);
        joinWords.put("\u00e0s", yes);
        // app takes whatever RTMApplication.instance holds when this class is initialized.
        app = RTMApplication.instance;
        tokenComparator = new SortComparator(3);
    }

    /**
     * Splits raw input into word entries for parseTaskText. The string is consumed from the front:
     * QualeDexParser.matchUrl, parseComment, parseToken and matchSpace are tried in that order,
     * and if none applies one character moves into the pending text. With withExtras it returns
     * [entries, extras with the first URL under "url", note as [text, offset] or null]; otherwise
     * only the entries.
     */
    public static ArrayList tokenize(String str, boolean withExtras) {
        ArrayList entries = new ArrayList(10);
        HashMap extras = new HashMap();
        Pattern pattern = QualeDexParser.whitespace;
        ArrayList parts = new ArrayList();
        StringBuilder sb = new StringBuilder();
        int textStart = 0;
        int offset = 0;
        while (str.length() > 0) {
            TokenSpec tokenSpec = QualeDexParser.matchUrl(str);
            if (tokenSpec == null) {
                tokenSpec = QualeDexParser.parseComment(offset, str);
            }
            if (tokenSpec == null) {
                tokenSpec = QualeDexParser.parseToken(offset, str);
            }
            if (tokenSpec == null) {
                tokenSpec = QualeDexParser.matchSpace(str);
            }
            // A matched spec's payload joins the pending text, which is then emitted as a TagKey
            // at the offset where it began, ahead of the spec's own token; tokenSpec.start is the
            // number of characters consumed.
            if (tokenSpec != null) {
                String payload = (String) tokenSpec.payload;
                if (payload.length() > 0) {
                    if (sb.length() == 0) {
                        textStart = offset;
                    }
                    sb.append(payload);
                }
                if (sb.length() > 0) {
                    parts.add(new TagKey(textStart, sb.toString()));
                    sb.setLength(0);
                }
                Token token = tokenSpec.createToken(offset);
                if (token != null) {
                    parts.add(token);
                }
                int consumed = tokenSpec.start;
                offset += consumed;
                str = str.substring(consumed);
                continue;
            }
            // Unmatched characters build up the pending text, with textStart set at its first
            // character.
            String first = str.substring(0, 1);
            if (sb.length() == 0) {
                textStart = offset;
            }
            sb.append(first);
            offset++;
            str = str.substring(1);
        }
        // Text still pending at the end becomes a final TagKey.
        if (sb.length() > 0) {
            parts.add(new TagKey(textStart, sb.toString()));
            sb.setLength(0);
        }
        ArrayList note = null;
        for (Token token : (ArrayList<Token>) parts) {
            // Flagged keys become prefixed words: with bold set the text is wrapped in double
            // quotes and not date-parsed; an empty text leaves just the prefix as a
            // date-parseable, unflagged word; with italic set a '!' or '*' word is flagged and an
            // '@' word is not; any other case is flagged and date-parseable.
            if (token.getClass() == FlaggedKey.class) {
                FlaggedKey flaggedKey = (FlaggedKey) token;
                boolean quoted = flaggedKey.bold;
                String text = flaggedKey.text;
                char prefix = flaggedKey.symbol;
                if (quoted) {
                    entries.add(newTokenEntry(prefix + "\"" + text + "\"", false, true));
                    continue;
                }
                if (text.length() == 0) {
                    entries.add(newTokenEntry(prefix + text, true, false));
                    continue;
                }
                boolean explicit = flaggedKey.italic;
                if (explicit && (prefix == '!' || prefix == '*')) {
                    entries.add(newTokenEntry(prefix + text.trim(), true, true));
                    continue;
                }
                if (explicit && prefix == '@') {
                    entries.add(newTokenEntry(prefix + text.trim(), true, false));
                    continue;
                }
                entries.add(newTokenEntry(prefix + text.trim(), true, true));
                continue;
            }
            // Only the first URL token is kept, wrapped in double quotes when it was quoted.
            if (token.getClass() == UrlToken.class) {
                if (!extras.containsKey("url")) {
                    UrlToken urlToken = (UrlToken) token;
                    boolean quoted = urlToken.quoted;
                    String url = urlToken.url;
                    if (quoted) {
                        url = "\"" + url + "\"";
                    }
                    extras.put("url", url);
                }
                continue;
            }
            // Plain text becomes a date-parseable entry whose first character parseTaskText also
            // checks as a prefix.
            if (token.getClass() == TagKey.class) {
                entries.add(newTokenEntry(((TagKey) token).label, true, true));
                continue;
            }
            // Any token type other than those handled here fails with an AssertionError; a
            // StringTaggedKey supplies the note, and a later one replaces an earlier one.
            if (token.getClass() != StringTaggedKey.class) {
                throw new AssertionError("Unexpected Token type.");
            }
            StringTaggedKey stringTaggedKey = (StringTaggedKey) token;
            note = new ArrayList(2);
            note.add(stringTaggedKey.label);
            note.add(Integer.valueOf(stringTaggedKey.position));
        }
        if (withExtras) {
            ArrayList result = new ArrayList(3);
            result.add(entries);
            result.add(extras);
            result.add(note);
            return result;
        }
        return entries;
    }
}
