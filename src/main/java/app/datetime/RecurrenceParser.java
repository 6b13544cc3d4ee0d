/*
 * Turns free text into dates, durations and iCalendar repeat rules, and formats rule parts back
 * into localized words. parseEnglish resolves one date form from findPatterns, then a time from a
 * second, time-only findPatterns pass, rolls past dates forward and returns a six-element list.
 * parseRecurrence runs six regexes over the text, discards conflicting readings in a fixed order,
 * and builds a "KEY=VALUE;..." rule from the first surviving one. Duration text goes through
 * parseByLanguage, parseDurationMinutes and durationToIcal, and back through parseDurationMinutes.
 * Instance caches are plain HashMaps shared by all calls on one object, with no locking.
 */
package app.datetime;

import android.text.format.DateUtils;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.rtm.TextLocation;
import app.qualedex.AppUtils;

import settings.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.StringUtils;

import dates.DateSettings;
import time.Duration;
import time.Timestamp;


import numbers.NumberParser;

// Parses natural-language dates, durations and repeat rules.
public final class RecurrenceParser {
    /**
     * Days per month indexed by month number 1 to 12, so index 0 is padding. February is 28 here;
     * daysInMonth adds the leap day.
     */
    public static final int[] DAYS_IN_MONTH = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Three-letter lowercase month prefixes to month numbers stored as strings, so callers parse
     * the value. monthNumber and the yearly rule branches look up the first three letters of a
     * month word.
     */
    public static final HashMap MONTH_NUMBERS = new HashMap(12);
    static {
        MONTH_NUMBERS.put("jan", "1");
        MONTH_NUMBERS.put("feb", "2");
        MONTH_NUMBERS.put("mar", "3");
        MONTH_NUMBERS.put("apr", "4");
        MONTH_NUMBERS.put("may", "5");
        MONTH_NUMBERS.put("jun", "6");
        MONTH_NUMBERS.put("jul", "7");
        MONTH_NUMBERS.put("aug", "8");
        MONTH_NUMBERS.put("sep", "9");
        MONTH_NUMBERS.put("oct", "10");
        MONTH_NUMBERS.put("nov", "11");
        MONTH_NUMBERS.put("dec", "12");
    }

    /**
     * Three-letter weekday prefixes to Sunday-first numbers 1 to 7, stored as strings.
     * parseEnglish converts the base timestamp's day of week to this numbering before comparing.
     */
    public static final HashMap WEEKDAY_NUMBERS = new HashMap(7);
    static {
        WEEKDAY_NUMBERS.put("sun", "1");
        WEEKDAY_NUMBERS.put("mon", "2");
        WEEKDAY_NUMBERS.put("tue", "3");
        WEEKDAY_NUMBERS.put("wed", "4");
        WEEKDAY_NUMBERS.put("thu", "5");
        WEEKDAY_NUMBERS.put("fri", "6");
        WEEKDAY_NUMBERS.put("sat", "7");
    }

    /**
     * Three-letter weekday prefixes to the two-letter day codes used in the BYDAY part of an
     * iCalendar rule; dayCodeOf reads it.
     */
    public static final HashMap BYDAY_CODES = new HashMap(7);
    static {
        BYDAY_CODES.put("mon", "MO");
        BYDAY_CODES.put("tue", "TU");
        BYDAY_CODES.put("wed", "WE");
        BYDAY_CODES.put("thu", "TH");
        BYDAY_CODES.put("fri", "FR");
        BYDAY_CODES.put("sat", "SA");
        BYDAY_CODES.put("sun", "SU");
    }

    static {
        // Built but not kept anywhere.
        HashMap upperMonthNumbers = new HashMap(12);
        upperMonthNumbers.put("JAN", 1);
        upperMonthNumbers.put("FEB", 2);
        upperMonthNumbers.put("MAR", 3);
        upperMonthNumbers.put("APR", 4);
        upperMonthNumbers.put("MAY", 5);
        upperMonthNumbers.put("JUN", 6);
        upperMonthNumbers.put("JUL", 7);
        upperMonthNumbers.put("AUG", 8);
        upperMonthNumbers.put("SEP", 9);
        upperMonthNumbers.put("OCT", 10);
        upperMonthNumbers.put("NOV", 11);
        upperMonthNumbers.put("DEC", 12);
    }

    /**
     * Covers zero to ten only; shiftDate treats any other word as 0.
     */
    public static final HashMap NUMBER_WORDS = new HashMap(9);
    static {
        NUMBER_WORDS.put("zero", 0);
        NUMBER_WORDS.put("one", 1);
        NUMBER_WORDS.put("two", 2);
        NUMBER_WORDS.put("three", 3);
        NUMBER_WORDS.put("four", 4);
        NUMBER_WORDS.put("five", 5);
        NUMBER_WORDS.put("six", 6);
        NUMBER_WORDS.put("seven", 7);
        NUMBER_WORDS.put("eight", 8);
        NUMBER_WORDS.put("nine", 9);
        NUMBER_WORDS.put("ten", 10);
    }

    /**
     * Ordinal and count words to numbers. "other" counts as 2 and "last" as -1, so a negative
     * value marks counting from the end.
     */
    public static final HashMap ORDINAL_WORDS = new HashMap();
    static {
        ORDINAL_WORDS.put("first", 1);
        ORDINAL_WORDS.put("second", 2);
        ORDINAL_WORDS.put("third", 3);
        ORDINAL_WORDS.put("fourth", 4);
        ORDINAL_WORDS.put("fifth", 5);
        ORDINAL_WORDS.put("one", 1);
        ORDINAL_WORDS.put("two", 2);
        ORDINAL_WORDS.put("three", 3);
        ORDINAL_WORDS.put("four", 4);
        ORDINAL_WORDS.put("five", 5);
        ORDINAL_WORDS.put("six", 6);
        ORDINAL_WORDS.put("seven", 7);
        ORDINAL_WORDS.put("eight", 8);
        ORDINAL_WORDS.put("nine", 9);
        ORDINAL_WORDS.put("ten", 10);
        ORDINAL_WORDS.put("other", 2);
        ORDINAL_WORDS.put("last", -1);
    }

    /**
     * parseEnglish results keyed by the raw input string. It is read and written only while
     * cacheEnabled is true, and a stored null records an input that failed.
     */
    public final HashMap cache = new HashMap();
    public final HashMap flagCache = new HashMap();
    /**
     * parseTimeSpec results keyed by the input text plus "true". Only successful results are
     * stored, so text that yields null is parsed again on every call.
     */
    public final HashMap timeSpecCache = new HashMap();
    /**
     * Shared by three key forms: "IC_" plus minutes holds iCal strings, "WORDBASED_" plus
     * lowercase text holds word-duration minutes, and "false" plus upper-case text holds
     * parseDuration minutes. The prefixes keep the entries apart.
     */
    public final HashMap durationCache = new HashMap();
    public final HashMap unusedCache = new HashMap();
    public final RTMApplication app = RTMApplication.instance;

    /**
     * Off by default, so parseEnglish recomputes each call unless a caller turns this on.
     */
    public boolean cacheEnabled = false;

    /**
     * Adds the first day, hour and minute amounts found anywhere in the text into total minutes,
     * or returns -1 when none of the three is present. For "2h 30m", the hour regex finds "2h" and
     * the minute regex finds "30m", which gives 2 * 60 + 30 = 150. parseDuration depends on this
     * reading its own "PT...H...M" output, because the regexes match case-insensitively.
     */
    public static int parseDurationMinutes(String text) {
        boolean found = false;
        int days = 0;
        int hours = 0;
        float minutes = 0.0f;

        Matcher dayMatcher = findMatcher("([0-9.]+)\\s*(days|day|d)", text);
        if (dayMatcher != null && dayMatcher.group(0) != null && !dayMatcher.group(0).equals("")) {
            found = true;
            days = NumberParser.parseInt(dayMatcher.group(1));
        }

        // A fractional hour is split at the dot. The whole part becomes hours and the fraction
        // times 60 becomes minutes, so "1.5 hours" gives 1 hour plus 0.5 * 60 = 30 minutes.
        Matcher hourMatcher = findMatcher("([0-9.]+)\\s*(hours|hour|hrs|hr|h)", text);
        if (hourMatcher != null && hourMatcher.group(0) != null && !hourMatcher.group(0).equals("")) {
            found = true;
            String hourValue = hourMatcher.group(1);
            int dotIndex = hourValue.indexOf(".");
            if (dotIndex != -1) {
                hours = NumberParser.parseInt(hourValue.substring(0, dotIndex));
                minutes = Float.parseFloat("0" + hourValue.substring(dotIndex, hourValue.length())) * 60.0f;
            } else {
                hours = NumberParser.parseInt(hourValue);
                minutes = 0.0f;
            }
        }

        Matcher minuteMatcher = findMatcher("([0-9.]+)\\s*(minutes|minute|mins|min|m)", text);
        if (minuteMatcher != null && minuteMatcher.group(0) != null && !minuteMatcher.group(0).equals("")) {
            found = true;
            // Minutes found separately are added on top of any fraction left from the hour value,
            // so "1.5h 10m" gives 30 + 10 minutes besides the hour.
            minutes += (float) NumberParser.parseInt(minuteMatcher.group(1));
        }

        // Days weigh 1440 minutes. The float minutes are cut to a whole number only here, at the
        // end.
        if (found) {
            return hours * 60 + days * 1440 + (int) minutes;
        }
        return -1;
    }

    /**
     * Converts a 12-hour value and its am/pm marker to 24-hour form, accepting Latin, Chinese,
     * Japanese and Korean markers. Examples: 7 with "pm" gives 19, 12 with "am" gives 0, and 12
     * with "pm" gives 12. The period must be non-empty because its first character is read; every
     * caller in this class checks that first.
     */
    public static int toHour24(int hour, String period) {
        String lower = period.toLowerCase();
        boolean pm = lower.substring(0, 1).equals("p")
                || lower.substring(0, 1).equals("下")
                || period.equals("午後")
                || period.equals("오후");

        // Only hours other than 12 move by 12 for pm. 12 is settled by the am test below instead.
        if (hour != 12) {
            if (pm) {
                hour += 12;
            }
        }

        boolean am = lower.substring(0, 1).equals("a")
                || lower.substring(0, 1).equals("上")
                || period.equals("午前")
                || period.equals("오전");

        // At 12, an am marker gives 0; any other marker leaves 12. Hours other than 12 pass
        // through with the pm shift already applied.
        return hour == 12 ? (am ? 0 : 12) : hour;
    }

    /**
     * Reads the first year, month and day amounts and an optional "h:m:s" clock into a Duration,
     * or returns null when none is present. Here a bare "m" means months, unlike
     * parseDurationMinutes where it means minutes, so "5m" gives a five-month period.
     */
    public static Duration parsePeriod(String text) {
        if (text == null) {
            return null;
        }

        boolean found = false;
        int months = 0;
        int years = 0;
        int days = 0;

        Matcher yearMatcher = findMatcher("([0-9.]+)\\s*(years|year|yrs|yr|y)", text);
        if (yearMatcher != null && yearMatcher.group(0) != null && !yearMatcher.group(0).equals("")) {
            found = true;
            years = NumberParser.parseInt(yearMatcher.group(1));
        }

        Matcher monthMatcher = findMatcher("([0-9.]+)\\s*(months|month|mons|mon|m)", text);
        if (monthMatcher != null && monthMatcher.group(0) != null && !monthMatcher.group(0).equals("")) {
            found = true;
            months = NumberParser.parseInt(monthMatcher.group(1));
        }

        Matcher dayMatcher = findMatcher("([0-9.]+)\\s*(days|day|d)", text);
        if (dayMatcher != null && dayMatcher.group(0) != null && !dayMatcher.group(0).equals("")) {
            found = true;
            days = NumberParser.parseInt(dayMatcher.group(1));
        }

        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        // The clock form needs all three colon-separated parts. "1:30" alone adds no time here.
        Matcher clockMatcher = findMatcher("([0-9]+)\\:([0-9]+)\\:([0-9]+)", text);
        if (clockMatcher != null && clockMatcher.groupCount() >= 3) {
            found = true;
            hours = NumberParser.parseInt(clockMatcher.group(1));
            minutes = NumberParser.parseInt(clockMatcher.group(2));
            seconds = NumberParser.parseInt(clockMatcher.group(3));
        }

        return found ? new Duration(years, months, days, hours, minutes, seconds) : null;
    }

    /**
     * Settles a clash between a date match and a time match that cover the same characters, so
     * "jan 10" is not also read as the hour 10. Each time regex is re-run over the same text; with
     * identical text it finds the same first match as the one stored under its key, which gives
     * access to the marker groups. A clashing time with neither "@"/"at" nor an am/pm marker is
     * dropped. A marked time stays, and the date key is dropped instead.
     */
    public static void removeOverlappingKeys(Matcher matcher, String text, HashMap matches, String key) {
        Matcher timeMatcher = findMatcher("(@|at|,)?\\s*([0-9]+)(?::|\\.|\\u0020\\u0068\\u0020|\\u6642|h)([0-9]+)(?:\\u5206)?\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text);
        Matcher joinedTimeMatcher = findMatcher("(@|at)?\\s*([0-9]{3,4})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text);
        Matcher hoursMatcher = findMatcher("(@|at)?\\s*([0-9]{1,2})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text);

        // Positions come from each match's group 0 text. A missing key gives null, and overlaps
        // treats null as no clash.
        TextLocation location = toMatchResult(matcher, text);
        TextLocation timeLocation = toMatchResult((Matcher) matches.get("time"), text);
        TextLocation joinedTimeLocation = toMatchResult((Matcher) matches.get("joinedTime"), text);
        TextLocation hoursLocation = toMatchResult((Matcher) matches.get("hours"), text);

        // An overlapping time without a marker (@, at, am/pm) is treated as part of the date.
        if (overlaps(location, timeLocation)) {
            if (timeMatcher.group(1) == null && timeMatcher.group(4) == null) {
                matches.remove("time");
            } else {
                matches.remove(key);
            }
        }

        if (overlaps(location, joinedTimeLocation)) {
            if (joinedTimeMatcher.group(1) == null && joinedTimeMatcher.group(3) == null) {
                matches.remove("joinedTime");
            } else {
                matches.remove(key);
            }
        }

        if (overlaps(location, hoursLocation)) {
            if (hoursMatcher.group(1) == null && hoursMatcher.group(3) == null) {
                matches.remove("hours");
            } else {
                matches.remove(key);
            }
        }
    }

    /**
     * Formats whole minutes as an ISO 8601 duration such as "PT1H30M" for 90 or "PT2H" for 120,
     * and caches the string by minute count. Zero or negative input has neither part above zero
     * and gives "PT0M", so the result is always a valid duration string.
     */
    public final String durationToIcal(int minutes) {
        String key = "IC_" + minutes;
        HashMap cache = this.durationCache;
        String cached = (String) cache.get(key);
        if (cached != null) {
            return cached;
        }

        // Both parts are floored from double division, so 90 splits into 1 hour and 30 minutes.
        int hours = (int) Math.floor(minutes / 60.0);
        int minutesOnly = (int) Math.floor(minutes % 60.0);

        ArrayList parts = new ArrayList();
        boolean hasHours = hours > 0;
        if (hasHours) {
            parts.add(hours + "H");
        }

        boolean hasMinutes = minutesOnly > 0;
        if (hasMinutes) {
            parts.add(minutesOnly + "M");
        }

        String result = "PT0M";
        if (parts.size() != 0) {
            result = "PT" + AppUtils.joinCollection(parts, "");
        }

        cache.put(key, result);
        return result;
    }

    /**
     * Chooses a language parser from the app locale's string form by prefix, such as "ja" or
     * "zh_CN". Input is lowercased first. A locale with no listed prefix falls through to
     * parseEnglish. The englishRepeatText flag forces English before the locale is read.
     */
    public final ArrayList parseByLanguage(String input) {
        String lower;
        if (input == null) {
            return null;
        }

        // Checked before the try block, so English parsing on this path is not covered by the
        // catch below.
        if (RTMApplication.englishRepeatText) {
            return parseEnglish(input);
        }

        try {
            String language = app.locale2.toString();
            lower = input.toLowerCase();
            DateTimeTokens tokens = MonthHolder.INSTANCE;

            if (language.startsWith("ja")) {
                return tokens.parseJapanese(lower);
            }
            if (language.startsWith("ko")) {
                return tokens.parseKorean(lower);
            }
            if (language.startsWith("ru")) {
                return tokens.parseRussian(lower);
            }
            if (language.startsWith("fr")) {
                return tokens.parseFrench(lower);
            }
            if (language.startsWith("nl")) {
                return tokens.parseDutch(lower);
            }
            if (language.startsWith("it")) {
                return tokens.parseItalian(lower);
            }
            if (language.startsWith("el")) {
                return tokens.parseGreek(lower);
            }
            if (language.startsWith("nn")) {
                return tokens.parseNynorsk(lower);
            }
            if (language.startsWith("nb")) {
                return tokens.parseBokmal(lower);
            }
            if (language.startsWith("sr")) {
                return tokens.parseSerbian(lower);
            }
            if (language.startsWith("de")) {
                return tokens.parseGerman(lower);
            }
            if (language.startsWith("da")) {
                return tokens.parseDanish(lower);
            }
            if (language.startsWith("zh_CN")) {
                return tokens.parseSimplifiedChinese(lower);
            }
            if (language.startsWith("zh_TW")) {
                return tokens.parseTraditionalChinese(lower);
            }
            if (language.startsWith("pt_BR")) {
                return tokens.parseBrazilianPortuguese(lower);
            }
            if (language.startsWith("pt_PT")) {
                return tokens.parseEuropeanPortuguese(lower);
            }
            if (language.startsWith("pl")) {
                return tokens.parsePolish(lower);
            }
            if (language.startsWith("sl")) {
                return tokens.parseSlovenian(lower);
            }
            if (language.startsWith("sv")) {
                return tokens.parseSwedish(lower);
            }
            if (language.startsWith("cs")) {
                return tokens.parseCzech(lower);
            }
            if (language.startsWith("fi")) {
                return tokens.parseFinnish(lower);
            }
            if (language.startsWith("es")) {
                return tokens.parseSpanish(lower);
            }
            if (language.startsWith("uk")) {
                return tokens.parseUkrainian(lower);
            }
        } catch (Exception ignored) {
            return null;
        }

        // Reached only when no prefix matched. By then lower has been set inside the try block.
        return parseEnglish(lower);
    }

    /**
     * Returns whole minutes for a free-text duration, or 0 for null, blank or unreadable text. The
     * text is first turned into an iCal duration by normalizeWordDuration, then read back by
     * parseDurationMinutes. A failed parse is cached as 0, so it is not retried.
     */
    public final int parseDuration(String text) {
        if (text == null) {
            return 0;
        }

        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return 0;
        }

        // After this step the text is either an iCal string built here or caller text that already
        // began with "P". Either way it is in the form parseDurationMinutes reads by its H and M
        // suffixes.
        String normalized = normalizeWordDuration(trimmed);
        Boolean includeWords = Boolean.FALSE;
        String upper = normalized.toUpperCase();
        // The key is the literal "false" plus the upper-cased text. This separates it from the
        // "IC_" and "WORDBASED_" entries in the same cache.
        String key = includeWords + upper;

        HashMap cache = this.durationCache;
        Integer cached = (Integer) cache.get(key);
        if (cached != null) {
            return cached;
        }

        int minutes = parseDurationMinutes(normalized);
        if (minutes < 0) {
            cache.put(key, 0);
            return 0;
        }

        cache.put(key, minutes);
        return minutes;
    }

    /**
     * Finds a length of time in text and returns a two-element list: the total seconds as a Long,
     * and the index where the first matched part starts in the text, or -1. It returns null when
     * nothing nonzero is found. A full "h:m:s" clock takes priority; otherwise hour, minute and
     * second amounts are added, so "2 hours 15 minutes" gives 2 * 3600 + 15 * 60 = 8100 seconds.
     */
    public final ArrayList parseTimeSpec(String text) {
        String key = text + "true";
        HashMap cache = this.timeSpecCache;
        Object cached = cache.get(key);
        if (cached != null) {
            return (ArrayList) cached;
        }

        int hours = 0;
        int minutes = 0;
        long seconds = 0L;
        int matchIndex = -1;
        boolean found = true;

        // With a clock match, found keeps its initial true, even for "0:00:00".
        Matcher clockMatcher = findMatcher("([0-9]+)\\:([0-9]+)\\:([0-9]+)", text);
        if (clockMatcher != null && clockMatcher.groupCount() >= 3) {
            hours = NumberParser.parseInt(clockMatcher.group(1));
            minutes = NumberParser.parseInt(clockMatcher.group(2));
            seconds = NumberParser.parseLong(clockMatcher.group(3)).longValue();
            matchIndex = text.indexOf(clockMatcher.group(0));
        } else {
            boolean hasHoursOrMinutes = false;

            // Amounts may be digits with decimals or words up to "twenty". Only the first match of
            // each unit is read.
            Matcher hourMatcher = findMatcher("(\\.?[0-9]+[0-9.]*|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen|twenty)\\s*(hours|hour|hrs|hr|h)", text);
            if (hourMatcher != null && hourMatcher.groupCount() >= 1) {
                String hourValue = hourMatcher.group(1);
                int dotIndex = hourValue.indexOf(".");

                if (dotIndex != -1) {
                    String wholePart = hourValue.substring(0, dotIndex);
                    int wholeHours = NumberParser.parseInt(wholePart);
                    // The end index equals the string length, since dotIndex equals the whole
                    // part's length. The slice is the dot plus everything after it, and "0" is put
                    // in front of it to parse the fraction.
                    String decimalPart = hourValue.substring(dotIndex, dotIndex + (hourValue.length() - wholePart.length()));
                    int decimalMinutes = (int) Math.round(NumberParser.parseDouble("0" + decimalPart) * 60);
                    hours = wholeHours;
                    minutes = decimalMinutes;
                } else {
                    int wholeHours = NumberParser.parseInt(hourValue);
                    // A zero from the digit parser is taken to mean a word amount and retried
                    // through parseWordNumber. A literal "0 hours" goes the same way.
                    if (wholeHours == 0) {
                        wholeHours = NumberParser.parseWordNumber(hourValue).intValue();
                    }
                    hours = wholeHours;
                    minutes = 0;
                }

                // Only a nonzero amount counts toward success, so "0 hours" alone is not a time
                // length.
                if (hours != 0) {
                    hasHoursOrMinutes = true;
                }

                matchIndex = text.indexOf(hourMatcher.group(0));
            }

            Matcher minuteMatcher = findMatcher("(\\.?[0-9]+[0-9.]*|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen|twenty)\\s*(minutes|minute|mins|min|m)", text);
            if (minuteMatcher != null && minuteMatcher.groupCount() >= 1) {
                int parsedMinutes = NumberParser.parseInt(minuteMatcher.group(1));
                minutes += parsedMinutes == 0 ? NumberParser.parseWordNumber(minuteMatcher.group(1)).intValue() : parsedMinutes;
                if (minutes != 0) {
                    hasHoursOrMinutes = true;
                }

                // The index of the hour match wins when present; later units record their position
                // only if no earlier unit did.
                if (matchIndex == -1) {
                    matchIndex = text.indexOf(minuteMatcher.group(0));
                }
            }

            Matcher secondMatcher = findMatcher("(\\.?[0-9]+[0-9.]*|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen|twenty)\\s*(seconds|second|secs|sec|s)", text);
            if (secondMatcher != null && secondMatcher.groupCount() >= 1) {
                seconds = NumberParser.parseLong(secondMatcher.group(1)).longValue();
                // A zero seconds count does not make the result valid by itself. Validity then
                // rests on a nonzero hour or minute amount.
                if (seconds == 0L) {
                    found = hasHoursOrMinutes;
                }

                if (matchIndex == -1) {
                    matchIndex = text.indexOf(secondMatcher.group(0));
                }
            } else {
                // With no seconds part, the result is valid only when an hour or minute amount was
                // nonzero.
                found = hasHoursOrMinutes;
                seconds = 0L;
            }
        }

        // The total is kept as a long. The int products are computed first, which is fine for the
        // small amounts the regexes accept.
        long total = minutes * 60 + hours * 3600 + seconds;
        if (found) {
            ArrayList result = new ArrayList(2);
            result.add(Long.valueOf(total));
            result.add(Integer.valueOf(matchIndex));
            cache.put(key, result);
            return result;
        }

        return null;
    }

    /**
     * Turns a word-based duration into an iCal duration string. Text starting with an upper-case
     * "P" is taken as already being iCal and returned as is. Other text must first be accepted by
     * parseByLanguage; its minutes then come from parseDurationMinutes. Anything unreadable
     * becomes 0 minutes and therefore "PT0M". The minute count is cached under "WORDBASED_" plus
     * the lowercase text.
     */
    public final String normalizeWordDuration(String text) {
        if (text == null) {
            return text;
        }
        if (text.length() == 0) {
            return text;
        }
        if (text.charAt(0) == 'P') {
            return text;
        }

        String lowered = text.toLowerCase();
        String cacheKey = "WORDBASED_" + lowered;
        HashMap cache = this.durationCache;
        Integer cached = (Integer) cache.get(cacheKey);

        int minutes = 0;
        if (cached != null) {
            minutes = cached;
        } else {
            ArrayList parsed = parseByLanguage(lowered);
            if (parsed != null) {
                // For the English parser, element 2 of the result is the text it was given, so the
                // minutes are read from the input itself once a date parse accepted it.
                String normalized = (String) parsed.get(2);
                if (normalized != null) {
                    int parsedMinutes = parseDurationMinutes(normalized);
                    if (parsedMinutes >= 0) {
                        cache.put(cacheKey, parsedMinutes);
                        minutes = parsedMinutes;
                    } else {
                        cache.put(cacheKey, 0);
                    }
                } else {
                    cache.put(cacheKey, 0);
                }
            } else {
                cache.put(cacheKey, 0);
            }
        }

        return durationToIcal(minutes);
    }

    /**
     * Parses an English date and time phrase against the current moment. It returns null, or a
     * list of: the resulting timestamp; whether both hour and minute were set; the input; whether
     * a date form was found; and the length and start index of the date or time phrase in the
     * input. One date form is chosen in a fixed order. Its matched text is usually cut from the
     * front of the working string, and the time is then looked for in what remains.
     */
    public final ArrayList parseEnglish(String input) {
        HashMap cache = this.cache;
        String text = new String(input);

        // containsKey is used rather than a null check, because a cached null records a failure
        // and must also be returned.
        if (cacheEnabled && cache.containsKey(text)) {
            return (ArrayList) cache.get(text);
        }

        String normalized = input.trim().toLowerCase();
        // Any occurrence of "never", even inside a longer phrase, rejects the whole input.
        if (normalized.length() == 0 || normalized.indexOf("never") >= 0) {
            if (cacheEnabled) {
                cache.put(text, null);
            }
            return null;
        }

        // Rewrites words into forms the regexes know. " a " becomes " one ", so "in a week" reads
        // as "in one week"; "midnight" becomes 12am on the next day, and "noon" and "midday"
        // become 12pm.
        normalized = normalized.replaceAll(" a ", " one ").replaceAll("midnight", "tomorrow 12am").replaceAll("midday", "12pm").replaceAll("noon", "12pm");

        // An empty map means no date and no time anywhere. When only a time or time length is
        // present, the map is not empty, and the final no-date branch below uses today.
        HashMap primaryPatterns = findPatterns(normalized, false);
        if (primaryPatterns.size() == 0) {
            if (cacheEnabled) {
                cache.remove(text);
            }
            return null;
        }

        Timestamp base = new Timestamp();
        // The builder records the chosen form's label and the positions of the date and time
        // phrases within the input text.
        RecurrenceBuilder recurrence = new RecurrenceBuilder(text);

        int year;
        int month;
        int day;
        // Values kept by every date form that doesn't set them itself.
        boolean explicitYear = false;
        int hour24 = 0;
        int minute = -1;
        Integer hourValue = null;
        Integer minuteValue = null;
        Timestamp explicitDateTime = null;
        boolean invalid = false;
        boolean yesterday = false;
        boolean movedForward = false;
        boolean hasDate = true;

        // Machine form "_RTM_:year=..,month=..,date=..". A missing year takes the current year, a
        // missing month the current month, and a missing date the 1st.
        Matcher internalMatcher = (Matcher) primaryPatterns.get("internal");
        if (internalMatcher != null) {
            // consumeMatch leaves only the text after the match, so a time written before the date
            // is not seen by the time pass.
            normalized = consumeMatch(recurrence, normalized, internalMatcher, "r");
            if (internalMatcher.groupCount() > 0) {
                String yearText = internalMatcher.group(2);
                if (yearText == null || yearText.equals("")) {
                    year = base.getYear();
                } else {
                    year = expandYear(yearText);
                    explicitYear = true;
                }

                String monthText = internalMatcher.group(4);
                if (monthText == null || monthText.equals("")) {
                    month = base.getMonthOfYear();
                } else {
                    month = NumberParser.parseInt(monthText);
                }

                String dayText = internalMatcher.group(6);
                if (dayText == null || dayText.equals("")) {
                    day = 1;
                } else {
                    day = NumberParser.parseInt(dayText);
                }
            } else {
                year = 0;
                month = 0;
                day = 0;
            }
        } else {
            HashMap patterns = primaryPatterns;
            // Two or three numbers joined by "-", "/", "." or CJK date marks. A four-digit first
            // number is a year; otherwise the user's date-order setting decides which of the first
            // two numbers is the day.
            Matcher threeNumberMatcher = (Matcher) patterns.get("threeNumbers");
            if (threeNumberMatcher != null) {
                normalized = consumeMatch(recurrence, normalized, threeNumberMatcher, "v");

                boolean hasThirdNumber = groupMatched(threeNumberMatcher, 3);
                boolean firstGroupIsYear = false;
                if (threeNumberMatcher.group(1) != null) {
                    if (threeNumberMatcher.group(1).length() == 4) {
                        firstGroupIsYear = true;
                    }
                }

                int monthGroup;
                int dayGroup;

                // Order of day and month follows the user's date format setting.
                int dateOrder = app.appState;
                // With setting 0 the first number is the day, as in "13/05"; with setting 1 the
                // first number is the month.
                if (dateOrder == 0) {
                    monthGroup = 2;
                    dayGroup = 1;
                } else if (dateOrder == 1) {
                    monthGroup = 1;
                    dayGroup = 2;
                } else {
                    monthGroup = 0;
                    dayGroup = 0;
                }

                // With a third number and no leading four-digit year, the third number is the year
                // and is widened by expandYear.
                if (hasThirdNumber) {
                    int yearGroup;
                    if (firstGroupIsYear) {
                        yearGroup = 1;
                        monthGroup = 2;
                        dayGroup = 3;
                    } else {
                        yearGroup = 3;
                    }

                    // A month above 12 cannot be right, so the two groups swap. With setting 1,
                    // "13/05" gives month 5 and day 13.
                    if (NumberParser.parseInt(threeNumberMatcher.group(monthGroup)) > 12) {
                        int temp = monthGroup;
                        monthGroup = dayGroup;
                        dayGroup = temp;
                    }

                    year = expandYear(threeNumberMatcher.group(yearGroup));
                    month = NumberParser.parseInt(threeNumberMatcher.group(monthGroup));
                    day = NumberParser.parseInt(threeNumberMatcher.group(dayGroup));
                    explicitYear = true;
                } else if (firstGroupIsYear) {
                    year = NumberParser.parseInt(threeNumberMatcher.group(1));
                    month = NumberParser.parseInt(threeNumberMatcher.group(2));
                    explicitYear = true;
                    day = 1;
                } else {
                    year = base.getYear();
                    if (NumberParser.parseInt(threeNumberMatcher.group(monthGroup)) > 12) {
                        int temp = monthGroup;
                        monthGroup = dayGroup;
                        dayGroup = temp;
                    }

                    month = NumberParser.parseInt(threeNumberMatcher.group(monthGroup));
                    day = NumberParser.parseInt(threeNumberMatcher.group(dayGroup));
                    explicitYear = false;
                }
            } else {
                // A month name with an optional number before and after it. With a leading number,
                // as in "5 june", that number is the day and a trailing number is a year. Without
                // one, as in "june 5", the trailing number is the day and the year is the current
                // one.
                Matcher monthMatcher = (Matcher) patterns.get("month");
                if (monthMatcher != null) {
                    normalized = consumeMatch(recurrence, normalized, monthMatcher, "x");
                    month = monthNumber(monthMatcher.group(4));

                    String dayText = monthMatcher.group(5);
                    if (groupMatched(monthMatcher, 3)) {
                        day = NumberParser.parseInt(monthMatcher.group(3));
                    } else {
                        if (dayText == null || dayText.equals("")) {
                            day = 1;
                        } else {
                            day = NumberParser.parseInt(monthMatcher.group(5));
                            // Clearing dayText stops the year step below from reading the day a
                            // second time as a year.
                            dayText = null;
                        }
                    }

                    if (dayText != null && !dayText.equals("")) {
                        year = expandYear(dayText);
                        explicitYear = true;
                    } else {
                        year = base.getYear();
                    }
                } else {
                    // A weekday name, optionally after "next". The date is the next occurrence
                    // strictly after today, a week further with "next". No text is cut here, so
                    // the time pass searches the whole input.
                    Matcher relativeDayMatcher = (Matcher) patterns.get("weekday");
                    if (relativeDayMatcher != null) {
                        recurrence.interval = normalized.indexOf(relativeDayMatcher.group(0));
                        recurrence.count = relativeDayMatcher.group(0).length();

                        if (groupMatched(relativeDayMatcher, 4)) {
                            year = base.getYear();
                            month = base.getMonthOfYear();

                            boolean nextWeek = groupMatched(relativeDayMatcher, 3);
                            int targetDow = weekdayNumber(relativeDayMatcher.group(4));
                            int currentDow = base.getDayOfWeek();
                            // Convert Monday-first numbering to Sunday-first.
                            if (currentDow == 7) {
                                currentDow = 1;
                            } else {
                                currentDow = currentDow + 1;
                            }

                            // A target on or before today's weekday moves into next week. On a
                            // Wednesday (4), "wed" (4) gives 11 - 4 = 7 days ahead and "fri" (6)
                            // gives 2.
                            if (currentDow >= targetDow) {
                                targetDow += 7;
                            }

                            int delta = targetDow - currentDow;
                            if (nextWeek) {
                                delta += 7;
                            }

                            // The day may pass the month's length. It is later added as an offset
                            // from the start of the month, so the overflow carries into the next
                            // month.
                            day = base.getDayOfMonth() + delta;
                        } else {
                            day = 0;
                            year = 0;
                            month = 0;
                        }
                    } else {
                        // A relative period such as "in 2 weeks". The full text is split on "and"
                        // and commas, and each clause shifts the date in turn from the previous
                        // result. "in 2 weeks and 3 days" gives the base plus 14 days, then plus
                        // 3.
                        Matcher afterPeriodMatcher = (Matcher) patterns.get("afterPeriod");
                        if (afterPeriodMatcher != null) {
                            // The match is cut here, but normalized still holds the full text
                            // until the clauses are split; remaining replaces it afterwards.
                            String remaining = consumeMatch(recurrence, normalized, afterPeriodMatcher, "z");

                            ArrayList candidates = new ArrayList();
                            String[] periodClauses = normalized.split("\\s*(?:and|\\,)\\s*");

                            if (periodClauses.length > 1) {
                                // Each clause adds its own period once, so the shifts add up.
                                for (int i = 0; i < periodClauses.length; i++) {
                                    Matcher periodMatcher = findMatcher("(in)?\\s*(one|two|three|four|five|six|seven|eight|nine|ten|[0-9]+)\\s*(years|year|yrs|yr|months|month|mons|mon|weeks|week|wks|wk|days|day)", periodClauses[i]);
                                    candidates.add(periodMatcher);
                                }
                            } else {
                                candidates.add(afterPeriodMatcher);
                            }

                            Timestamp shifted = null;
                            for (int i = 0; i < candidates.size(); i++) {
                                Matcher periodMatcher = (Matcher) candidates.get(i);
                                if (periodMatcher != null && groupMatched(periodMatcher, 2)) {
                                    shifted = shiftDate(shifted != null ? shifted : base, periodMatcher.group(2), periodMatcher.group(3), false);
                                }
                            }

                            if (shifted != null) {
                                year = shifted.getYear();
                                month = shifted.getMonthOfYear();
                                day = shifted.getDayOfMonth();
                                // A date reached by moving forward is not rolled into next year
                                // later.
                                movedForward = true;
                            } else {
                                // No clause had a usable amount, so the whole parse fails.
                                invalid = true;
                                month = 0;
                                year = 0;
                                day = 0;
                            }

                            explicitDateTime = shifted;
                            normalized = remaining;
                        } else {
                            Matcher tomorrowMatcher = (Matcher) patterns.get("tomorrow");
                            if (tomorrowMatcher != null) {
                                recurrence.interval = normalized.indexOf(tomorrowMatcher.group(0));
                                recurrence.count = tomorrowMatcher.group(0).length();

                                // The first three letters pick the word: "tom" and "tmr" mean the
                                // next day, "tod" and "ton" mean today, and "yes" means the day
                                // before. The yesterday flag keeps that past date from being
                                // rolled forward.
                                String dayWord = tomorrowMatcher.group(1).toLowerCase().substring(0, 3);
                                if (dayWord.equals("tom") || dayWord.equals("tmr")) {
                                    explicitDateTime = shiftDate(base, "1", "day", false);
                                    movedForward = true;
                                } else if (dayWord.equals("tod") || dayWord.equals("ton")) {
                                    explicitDateTime = base;
                                } else if (dayWord.equals("yes")) {
                                    explicitDateTime = shiftDate(base, "1", "day", true);
                                    yesterday = true;
                                }

                                if (explicitDateTime != null) {
                                    year = explicitDateTime.getYear();
                                    month = explicitDateTime.getMonthOfYear();
                                    day = explicitDateTime.getDayOfMonth();
                                } else {
                                    invalid = true;
                                    month = 0;
                                    year = 0;
                                    day = 0;
                                }
                            } else {
                                // An ordinal day alone, such as "the 5th", taken in the current
                                // month. Label "o" lets the roll-forward step below move a passed
                                // day to next month rather than to next year.
                                Matcher dayMatcher = (Matcher) patterns.get("dateBased");
                                if (dayMatcher != null) {
                                    normalized = consumeMatch(recurrence, normalized, dayMatcher, "o");
                                    day = NumberParser.parseInt(dayMatcher.group(2));
                                    month = base.getMonthOfYear();

                                    // A day outside the current month's length, such as 31 in a
                                    // 30-day month, makes the whole parse fail.
                                    if (day > 0 && day <= daysInMonth(month, base.getYear())) {
                                        year = base.getYear();
                                        explicitDateTime = base.withMillis(base.chronology.dayOfMonth().set(base.millis, day));
                                    } else {
                                        explicitDateTime = base;
                                        invalid = true;
                                        year = 0;
                                    }
                                } else {
                                    // A month name followed by a number. A four-digit number is a
                                    // year and gives day 1, as in "march" plus a year; otherwise
                                    // the number is the day and a second number, when present, is
                                    // the year.
                                    Matcher upcomingMatcher = (Matcher) patterns.get("upcoming");
                                    if (upcomingMatcher != null) {
                                        normalized = consumeMatch(recurrence, normalized, upcomingMatcher, "p");
                                        month = monthNumber(upcomingMatcher.group(3));

                                        String dayText = upcomingMatcher.group(4);
                                        if (groupMatched(upcomingMatcher, 4) && dayText.length() == 4) {
                                            year = expandYear(dayText);
                                            day = 1;
                                            explicitYear = true;
                                        } else {
                                            day = NumberParser.parseInt(dayText);
                                            if (groupMatched(upcomingMatcher, 5)) {
                                                year = expandYear(upcomingMatcher.group(5));
                                                explicitYear = true;
                                            } else {
                                                year = base.getYear();
                                            }
                                        }
                                    } else {
                                        // "end of the week" is the next Sunday after today, or a
                                        // week later on a Sunday; "end of the month" is the last
                                        // day of the current month.
                                        Matcher endOfMatcher = (Matcher) patterns.get("endOf");
                                        if (endOfMatcher != null) {
                                            normalized = consumeMatch(recurrence, normalized, endOfMatcher, "q");
                                            year = base.getYear();
                                            month = base.getMonthOfYear();

                                            if (groupMatched(endOfMatcher, 1) && endOfMatcher.group(1).startsWith("w")) {
                                                int targetDow = weekdayNumber("sun");
                                                int currentDow = base.getDayOfWeek();
                                                if (currentDow == 7) {
                                                    currentDow = 1;
                                                } else {
                                                    currentDow = currentDow + 1;
                                                }

                                                // Uses the same Sunday-first comparison as the
                                                // weekday form. On a Sunday both numbers are 1, so
                                                // the delta is 8 - 1 = 7.
                                                int delta = (currentDow >= targetDow ? targetDow + 7 : targetDow) - currentDow;
                                                day = base.getDayOfMonth() + delta;
                                            } else {
                                                day = daysInMonth(month, year);
                                            }
                                        } else {
                                            // "now" also fixes the hour and minute, so
                                            // hasTimeValue comes out true even when the input
                                            // holds no time.
                                            Matcher nowMatcher = (Matcher) patterns.get("now");
                                            if (nowMatcher != null) {
                                                year = base.getYear();
                                                month = base.getMonthOfYear();
                                                day = base.getDayOfMonth();
                                                hour24 = base.getHourOfDay();
                                                hourValue = hour24;
                                                minute = base.getMinuteOfHour();
                                                minuteValue = minute;
                                                explicitDateTime = base;
                                            } else {
                                                // No date form matched, so the date is today and
                                                // hasDate false. The check further below can move a
                                                // time that has already passed to tomorrow.
                                                year = base.getYear();
                                                month = base.getMonthOfYear();
                                                day = base.getDayOfMonth();
                                                explicitDateTime = base;
                                                hasDate = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (invalid) {
            if (cacheEnabled) {
                cache.put(text, null);
            }
            return null;
        }

        // The time pass runs on what is left after the date match. Keys are tried in priority
        // order: "time", then "joinedTime", then the time-length "timespec", then bare "hours".
        HashMap timePatterns = findPatterns(normalized, true);
        boolean hasTime;
        if (timePatterns.containsKey("time")) {
            Matcher timeMatcher = (Matcher) timePatterns.get("time");
            int parsedHour = NumberParser.parseInt(timeMatcher.group(2));
            int parsedMinute = NumberParser.parseInt(timeMatcher.group(3));
            // An hour above 24 or a minute above 60 rejects the input. 24 and 60 themselves pass,
            // and the overflow steps at the end carry them into the next day or hour.
            if (parsedHour > 24 || parsedMinute > 60) {
                if (cacheEnabled) {
                    cache.put(text, null);
                }
                return null;
            }

            if (!groupMatched(timeMatcher, 2)) {
                hasTime = false;
            } else {
                hour24 = NumberParser.parseInt(timeMatcher.group(2));
                hourValue = hour24;
                if (groupMatched(timeMatcher, 3)) {
                    minute = NumberParser.parseInt(timeMatcher.group(3));
                    minuteValue = minute;
                } else {
                    minuteValue = 0;
                    minute = 0;
                }
                String period = timeMatcher.group(4);
                if (period != null && !period.equals("")) {
                    hour24 = toHour24(hour24, period);
                    hourValue = hour24;
                }

                // A label ending in ",a", ",b", ",c" or ",timespec" records which time form
                // applied. None of these contain "o", so the day-number check below still works.
                recurrence.label = recurrence.label != null ? StringUtils.appendAll(new StringBuilder(), recurrence.label, ",a") : ",a";
                // Records where the time phrase starts in the original input; the position merge
                // below can make it the reported phrase position.
                recurrence.weekOfMonth = recurrence.text.indexOf(timeMatcher.group(0));
                hasTime = true;
            }
        } else if (timePatterns.containsKey("joinedTime")) {
            Matcher joinedTimeMatcher = (Matcher) timePatterns.get("joinedTime");
            if (groupMatched(joinedTimeMatcher, 2)) {
                String digits = joinedTimeMatcher.group(2);
                // Three digits split as 1+2 and four as 2+2, so "930" is 9:30 and "1745" is 17:45.
                if (digits.length() == 3) {
                    hour24 = NumberParser.parseInt(digits.substring(0, 1));
                    hourValue = hour24;
                    minute = NumberParser.parseInt(digits.substring(1, 3));
                    minuteValue = minute;
                } else {
                    hour24 = NumberParser.parseInt(digits.substring(0, 2));
                    hourValue = hour24;
                    minute = NumberParser.parseInt(digits.substring(2, 4));
                    minuteValue = minute;
                }

                String period = joinedTimeMatcher.group(3);
                if (period != null && !period.equals("")) {
                    hour24 = toHour24(hour24, period);
                    hourValue = hour24;
                }

                recurrence.label = recurrence.label != null ? StringUtils.appendAll(new StringBuilder(), recurrence.label, ",b") : ",b";
                recurrence.weekOfMonth = recurrence.text.indexOf(joinedTimeMatcher.group(0));
                hasTime = true;
            } else {
                hasTime = false;
            }
        } else if (timePatterns.containsKey("timespec")) {
            // A time length such as "2 hours" is split into hours, minutes and seconds; seconds
            // are dropped. 5400 seconds gives 1 hour and 30 minutes.
            int[] parts = new int[3];
            ArrayList timeSpec = (ArrayList) timePatterns.get("timespec");
            Long totalSeconds = (Long) timeSpec.get(0);
            recurrence.timespecIndex = (Integer) timeSpec.get(1);

            long totalSecondsValue = totalSeconds;
            parts[0] = (int) Math.floor(totalSecondsValue / 3600L);
            int remainder = (int) Math.floor(totalSecondsValue % 3600L);
            int secondsPart = (int) Math.floor(remainder % 60);
            parts[1] = (int) Math.floor(remainder / 60);
            parts[2] = secondsPart;

            hour24 = parts[0];
            hourValue = hour24;
            minute = parts[1];
            minuteValue = minute;
            // With a known date and time, the length is added to that moment, so late in the
            // evening "3 hours" with no date moves into the next day. The date fields are then
            // taken from the shifted result.
            if (explicitDateTime != null) {
                DateSettings shifted = explicitDateTime.toDateSettings();
                if (hour24 != 0) {
                    shifted.millis = shifted.chronology.hours().add(shifted.millis, hour24);
                }
                if (minute != 0) {
                    shifted.millis = shifted.chronology.minutes().add(shifted.millis, minute);
                }

                Timestamp dt = shifted.toDateTime();
                hour24 = dt.getHourOfDay();
                hourValue = hour24;
                minute = dt.getMinuteOfHour();
                minuteValue = minute;
                day = dt.getDayOfMonth();
                month = dt.getMonthOfYear();
                year = dt.getYear();
            }

            // A time length counts as a time for the past-time check, but hasTime stays false.
            recurrence.hasEnd = true;
            recurrence.label = recurrence.label != null ? StringUtils.appendAll(new StringBuilder(), recurrence.label, ",timespec") : ",timespec";
            recurrence.weekOfMonth = recurrence.timespecIndex;
            hasTime = false;
        } else if (timePatterns.containsKey("hours")) {
            Matcher hourSpecMatcher = (Matcher) timePatterns.get("hours");
            if (NumberParser.parseInt(hourSpecMatcher.group(2)) > 24) {
                if (cacheEnabled) {
                    cache.put(text, null);
                }
                return null;
            }

            if (!groupMatched(hourSpecMatcher, 2)) {
                hasTime = false;
            } else {
                hour24 = NumberParser.parseInt(hourSpecMatcher.group(2));
                hourValue = hour24;
                minuteValue = 0;
                String period = hourSpecMatcher.group(3);
                if (period != null && !period.equals("")) {
                    hour24 = toHour24(hour24, period);
                    hourValue = hour24;
                }

                recurrence.label = recurrence.label != null ? StringUtils.appendAll(new StringBuilder(), recurrence.label, ",c") : ",c";
                recurrence.weekOfMonth = recurrence.text.indexOf(hourSpecMatcher.group(0));
                // Only this form stores the time phrase's length, which the merge below then
                // reports as the phrase length.
                recurrence.monthOfYear = hourSpecMatcher.group(0).length();
                minute = 0;
                hasTime = true;
            }
        } else {
            hasTime = false;
        }

        // When the time phrase starts before the date phrase, or no date phrase was recorded, the
        // reported position and length switch to the time phrase.
        if (recurrence.weekOfMonth != -1) {
            if (recurrence.interval == -1 || recurrence.weekOfMonth < recurrence.interval) {
                recurrence.interval = recurrence.weekOfMonth;
                recurrence.count = recurrence.monthOfYear;
            }
        }

        // hasTimeValue is true only when both hour and minute were set. A missing part is zeroed,
        // so the result falls at midnight.
        boolean hasTimeValue;
        if (hourValue == null) {
            hasTimeValue = false;
            hour24 = 0;
        } else {
            hasTimeValue = true;
        }

        if (minuteValue == null) {
            hasTimeValue = false;
            minute = 0;
        }

        // A month out of range, as from the zeroed failure paths, becomes December.
        if (month < 1 || month > 12) {
            month = 12;
        }

        // A date already past this year moves to next year (or next month for a bare day number).
        if (!yesterday && !movedForward && !explicitYear) {
            if (month == base.getMonthOfYear() && day < base.getDayOfMonth() || month < base.getMonthOfYear()) {
                String label = recurrence.label;
                // Only the ordinal-day form, whose label is "o", moves to next month, wrapping to
                // January of the next year. On the 20th, "the 5th" becomes the 5th of next month,
                // while "may 3" in June becomes May 3 of next year.
                if (label != null && label.contains("o") && month == base.getMonthOfYear()) {
                    month++;
                    if (month > 12) {
                        month = 1;
                        year++;
                    }
                } else {
                    year++;
                }
            }
        }

        // A time alone that is already past today means tomorrow.
        if (year == base.getYear() && month == base.getMonthOfYear() && day == base.getDayOfMonth() && !hasDate && (hasTime || recurrence.hasEnd)) {
            // Compares minutes since midnight, and an equal time is kept. At 15:40 (940), "9am"
            // (540) is earlier, so the day moves to tomorrow.
            int explicitTime = hour24 * 60 + minute;
            int currentHourMinutes = base.getHourOfDay() * 60;
            if (explicitTime < base.getMinuteOfHour() + currentHourMinutes) {
                day++;
            }
        }

        // Starts from the given year and month and adds day - 1 days, so a day beyond the month's
        // length rolls into the following month.
        DateSettings result = new DateSettings(year, month);
        if (day - 1 != 0) {
            result.millis = result.chronology.days().add(result.millis, day - 1);
        }

        // The hour field is set to at most 23, and any excess is added as hours. An hour of 24
        // lands on 00 of the next day.
        int extraHours = hour24 - 23;
        if (extraHours < 1) {
            result.millis = result.chronology.hourOfDay().set(result.millis, hour24);
        } else {
            result.millis = result.chronology.hourOfDay().set(result.millis, 23);
            if (extraHours != 0) {
                result.millis = result.chronology.hours().add(result.millis, extraHours);
            }
        }

        // Same treatment for minutes: 60 is set as 59 plus one minute, which lands on the next
        // hour.
        int extraMinutes = minute - 59;
        if (extraMinutes < 1) {
            result.millis = result.chronology.minuteOfHour().set(result.millis, minute);
        } else {
            result.millis = result.chronology.minuteOfHour().set(result.millis, 59);
            if (extraMinutes != 0) {
                result.millis = result.chronology.minutes().add(result.millis, extraMinutes);
            }
        }

        ArrayList finalResult = new ArrayList();
        finalResult.add(result.toDateTime());
        finalResult.add(Boolean.valueOf(hasTimeValue));
        finalResult.add(text);
        finalResult.add(Boolean.valueOf(hasDate));
        finalResult.add(Integer.valueOf(recurrence.count));
        finalResult.add(Integer.valueOf(recurrence.interval));

        if (cacheEnabled) {
            cache.put(text, finalResult);
        }
        return finalResult;
    }

    /**
     * Builds an iCalendar RRULE string from a repeat phrase and returns a two-element list: the
     * rule and whether "each" or "every" appeared. It returns null for "never" or when no reading
     * survives. Shorthand words are expanded, "until ..." or "for N" is split off, six readings
     * are matched and pruned against each other, and the first one left decides the rule type.
     */
    public final ArrayList parseRecurrence(String input) {
        if (input == null) {
            return null;
        }

        String text = input.trim();
        ArrayList parsed;

        if (!text.equals("never")) {
            // "daily" becomes "every day", "biweekly" and "fortnightly" become "every 2 weeks",
            // and a lone "fortnight" becomes "2 weeks". The later regexes then see one vocabulary.
            String normalized = text.toLowerCase()
                    .replaceAll("\\b(daily)\\b", "every day")
                    .replaceAll("\\b(biweekly|fortnightly)\\b", "every 2 weeks")
                    .replaceAll("\\b(weekly)\\b", "every week")
                    .replaceAll("\\b(monthly)\\b", "every month")
                    .replaceAll("\\b(yearly|annually)\\b", "every year")
                    .replaceAll("\\b(fortnight)\\b", "2 weeks");
            boolean hasFrequencyWord = normalized.indexOf("each") != -1 || normalized.indexOf("every") != -1;

            // Everything from "until" on is parsed as a date. The phrase passed on still starts
            // with "until", and the rule text is cut to what precedes it.
            Matcher endMatcher = findMatcher("until\\s*(.*)+\\s*", normalized);
            ArrayList untilResult;
            String countText;

            if (endMatcher != null) {
                String endText = endMatcher.group(0);
                int endMatchIndex = normalized.indexOf(endText);
                untilResult = parseByLanguage(normalized.substring(endMatchIndex, endText.length() + endMatchIndex));
                normalized = normalized.substring(0, endMatchIndex);
                countText = null;
            } else {
                // Without "until", "for N" gives a count and is cut off in the same way. Any text
                // after the number is discarded.
                Matcher countEndMatcher = findMatcher("for\\s*([0-9]+).*", normalized);
                if (countEndMatcher != null) {
                    int countIndex = normalized.indexOf(countEndMatcher.group(0));
                    countText = countEndMatcher.group(1);
                    normalized = normalized.substring(0, countIndex);
                } else {
                    countText = null;
                }
                untilResult = null;
            }

            // Yearly by day of a month, such as "every year on the 5th of june". Groups used
            // below: 2 and 12 interval, 4, 8 and 11 "only", 5 and 9 the day ordinal, 6 and 10
            // "last", and 7 the month name.
            Matcher yearlyMatcher = findMatcher("(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*(years?))?\\s*(\\bonly\\b)?(?:\\s*on)?(?:\\s*the)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?\\s*(last)?\\s*(?:.*(january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sep|october|oct|november|nov|december|dec))?\\s*(\\bonly\\b)?(?:\\s*on)?(?:\\s*the)?\\s*(?:days?)?(one|two|three|four|five|six|seven|eight|nine|ten|first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?\\s*(last)?(?:.*?(\\bonly\\b))?(?:.*?\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\byear\\b)?(?:.*?(\\bonly\\b))?", normalized);
            // Yearly by weekday, such as "every year the first monday of march". Groups: 4
            // ordinal, 5 "last", 6 weekdays, 7 weekends, 8 and 11 day names, 9 month, and 10
            // "falls on".
            Matcher yearlyWeekdayMatcher = findMatcher("(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*(years?))?\\s*(?:\\s*on)?(?:\\s*the)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?(\\s*last)?\\s*(?:(week\\s*days?)|(week\\s*ends?(?:\\s*days?)?)|\\bday\\b|(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun)?(?:(?:\\s*,\\s*|\\s*\\band\\b\\s*|\\s*\\bor\\b\\s*)?(?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))*)\\s*(?:in|on|of)?\\s*(january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sep|october|oct|november|nov|december|dec)?(?:.*(\\bfalls?\\b)(?:\\s*on\\s*)?(?:\\s*a\\s*)?(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))?(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\byear\\b)?", normalized);
            // Monthly by day number, such as "every month on the 15th". Groups: 2 and 6 interval,
            // 3 and 7 "only", 4 the day ordinal, and 5 "last".
            Matcher monthlyMatcher = findMatcher("(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)?\\s*\\bmonths?\\b\\s*(\\bonly\\b)?.*?)?(?:.*?(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd))\\s*(last)?)(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\bmonth\\b\\s*)?(?:.*(\\bonly\\b))?", normalized);
            // Weekly by day, such as "every other tue". Groups: 2 interval or ordinal, 3 day name,
            // 4 weekday, and 5 weekend.
            Matcher weeklyMatcher = findMatcher("(each|every|after)?\\s*(first|second|third|fourth|fifth|other|[0-9]+(?:th|st|nd|rd)?)?(?:\\s+weeks?(?:\\s+on)?\\s+)?\\s*(?:(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun)|(week\\s*day)|(week\\s*end))", normalized);
            // Plain interval, such as "every 3 weeks". Group 3 is the count word and group 4 the
            // unit.
            Matcher intervalMatcher = findMatcher("(each|every|after)?\\s*((one|two|three|four|five|six|seven|eight|nine|ten|other|[0-9]+)\\s*)?(years|year|yrs|yr|months|month|mons|mon|weeks|week|wks|wk|days|day)", normalized);
            // Monthly by weekday, such as "the 2nd tuesday of every month". Groups: 3 ordinal, 4
            // "last", 5 weekday, 6 weekend, 7 and 10 day names, and 9 "falls on".
            Matcher monthlyWeekdayMatcher = findMatcher("(each|every|after)?\\s*(?:(one|two|three|four|five|six|seven|eight|nine|ten|other|first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)?)\\s+\\bmonths?\\b.*?)?\\s*(first|second|third|fourth|fifth|last|[0-9]+(?:th|st|nd|rd)?)?(\\s*last)?\\s*\\b(?:(week\\s*day)|(week\\s*end)|\\bday\\b|(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))\\b(?:.*\\b(first|second|third|fourth|fifth|[0-9]+(?:th|st|nd|rd)\\b)\\s+\\bmonth\\b\\s*)?(?:.*(\\bfalls?\\b)(?:\\s*on\\s*)?(?:\\s*a\\s*)?(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))?", normalized);

            int[] yearlyDayGroups = {5, 9};
            YearlyRecurrencePattern yearlyWeekdayPattern = new YearlyRecurrencePattern(yearlyWeekdayMatcher, 1);
            int[] monthlyIntervalGroups = {2, 6};
            RecurrenceTypePattern weeklyPattern = new RecurrenceTypePattern(weeklyMatcher, 2);
            YearlyRecurrencePattern monthlyWeekdayPattern = new YearlyRecurrencePattern(monthlyWeekdayMatcher, 0);

            // Without "each" or "every", an end date or count is not kept, though the text was
            // still cut.
            if (!hasFrequencyWord) {
                countText = null;
                untilResult = null;
            }

            // A yearly day rule needs both a day and a month.
            boolean keepYearly = false;
            // The yearly day reading stays only when a day ordinal (group 5 or 9) and a month name
            // (group 7) both matched.
            if (yearlyMatcher != null) {
                for (int i = 0; i < 2; i++) {
                    if (yearlyMatcher.group(yearlyDayGroups[i]) != null) {
                        keepYearly = yearlyMatcher.group(7) != null;
                        break;
                    }
                }
            }
            if (!keepYearly) {
                yearlyMatcher = null;
            }

            // The yearly weekday reading needs an ordinal, some kind of day, and a month name.
            if (yearlyWeekdayMatcher == null || !yearlyWeekdayPattern.hasGroup(4)
                    || !yearlyWeekdayPattern.hasGroup(yearlyWeekdayPattern.monthGroupIndexes) && !yearlyWeekdayPattern.hasGroup(6) && !yearlyWeekdayPattern.hasGroup(7)
                    || !yearlyWeekdayPattern.hasGroup(9)) {
                yearlyWeekdayMatcher = null;
            }

            int[] monthGroupIndexes = monthlyWeekdayPattern.monthGroupIndexes;
            // The monthly weekday reading needs an ordinal plus a day name, or the weekday or
            // weekend word.
            if (monthlyWeekdayMatcher == null || !monthlyWeekdayPattern.hasGroup(3)
                    || !monthlyWeekdayPattern.hasGroup(monthGroupIndexes) && !monthlyWeekdayPattern.hasGroup(5) && !monthlyWeekdayPattern.hasGroup(6)) {
                monthlyWeekdayMatcher = null;
            }

            if (yearlyMatcher != null && yearlyWeekdayMatcher != null) {
                yearlyMatcher = null;
            }

            Matcher periodMatcher;
            // Any surviving yearly reading removes the plain interval reading.
            if (yearlyMatcher == null && yearlyWeekdayMatcher == null || intervalMatcher == null) {
                periodMatcher = intervalMatcher;
            } else {
                periodMatcher = null;
            }

            Matcher monthDayMatcher;
            // A monthly weekday reading beats a monthly day-number reading.
            if (monthlyMatcher != null && monthlyWeekdayMatcher != null) {
                monthDayMatcher = null;
            } else {
                monthDayMatcher = monthlyMatcher;
            }

            // Substring tests: "mont" covers month, months and monthly, and "of" also matches
            // inside other words.
            boolean monthInText = normalized.indexOf("mont") != -1;
            boolean ofInText = normalized.indexOf("of") != -1;

            // Monthly day and weekly both matched. Without a month word, an ordinal like "2nd"
            // that is not a plain integer lets a monthly weekday with an ordinal win, as in "every
            // 2nd tue"; otherwise weekly wins. With a month word, weekly is dropped, and a monthly
            // interval then removes the monthly weekday reading.
            if (monthDayMatcher != null && weeklyMatcher != null) {
                if (!monthInText) {
                    boolean numericWeekOrdinal = false;
                    if (weeklyPattern.hasDayGroup()) {
                        String ordinalText = weeklyMatcher.group(2);
                        try {
                            Integer.parseInt(ordinalText);
                            numericWeekOrdinal = true;
                        } catch (NumberFormatException ignored) {
                        }
                    }

                    if (!numericWeekOrdinal && monthlyWeekdayMatcher != null && monthlyWeekdayPattern.hasGroup(3)) {
                        monthDayMatcher = null;
                        weeklyMatcher = null;
                    } else {
                        monthDayMatcher = null;
                        monthlyWeekdayMatcher = null;
                    }
                } else {
                    boolean hasMonthInterval = false;
                    if (monthlyMatcher != null) {
                        for (int i = 0; i < 2; i++) {
                            if (monthlyMatcher.group(monthlyIntervalGroups[i]) != null) {
                                hasMonthInterval = true;
                                break;
                            }
                        }
                    }

                    if (hasMonthInterval) {
                        monthlyWeekdayMatcher = null;
                    } else if (monthlyWeekdayMatcher != null) {
                        monthDayMatcher = null;
                    }
                    weeklyMatcher = null;
                }
            }

            // Interval and weekly both matched: without a month word, weekly wins, so "every 2
            // weeks on mon" names its day; with one, the interval wins.
            if (periodMatcher != null && weeklyMatcher != null && !monthInText) {
                periodMatcher = null;
            } else if (periodMatcher != null && weeklyMatcher != null && monthInText) {
                weeklyMatcher = null;
            }

            // Interval and monthly weekday both matched. The interval is kept only when the
            // monthly weekday reading has no interval, the interval has a count or no ordinal
            // exists, the interval unit is at least as long as any day-name match, and "of" is
            // absent. Otherwise the monthly weekday reading wins.
            if (periodMatcher != null && monthlyWeekdayMatcher != null) {
                if (!monthlyWeekdayPattern.hasGroup(monthlyWeekdayPattern.dayGroupIndexes)
                        && (intervalMatcher != null && intervalMatcher.group(3) != null || !monthlyWeekdayPattern.hasGroup(3))
                        && (!monthlyWeekdayPattern.hasGroup(monthGroupIndexes) || intervalMatcher.group(4).length() >= monthlyWeekdayPattern.groupValue(monthGroupIndexes).length())
                        && !ofInText) {
                    monthlyWeekdayMatcher = null;
                } else {
                    periodMatcher = null;
                }
            }

            // A month word, or an ordinal with no weekly day group, drops weekly; no ordinal with
            // a weekly day group drops the monthly weekday reading.
            if (monthlyWeekdayMatcher != null && weeklyMatcher != null) {
                if (monthInText || monthlyWeekdayPattern.hasGroup(3) && !weeklyPattern.hasDayGroup()) {
                    weeklyMatcher = null;
                } else if (!monthlyWeekdayPattern.hasGroup(3) && weeklyPattern.hasDayGroup()) {
                    monthlyWeekdayMatcher = null;
                }
            }

            // Candidates in order of priority; the first with a match wins.
            RecurrencePattern[] candidates = {
                    new RecurrenceTypePattern(yearlyMatcher, 3),
                    new YearlyRecurrencePattern(yearlyWeekdayMatcher, 1),
                    new RecurrenceTypePattern(monthDayMatcher, 0),
                    new RecurrenceTypePattern(weeklyMatcher, 2),
                    new YearlyRecurrencePattern(monthlyWeekdayMatcher, 0),
                    new RecurrenceTypePattern(periodMatcher, 1)
            };

            parsed = null;
            int index = 0;
            while (index < 6) {
                RecurrencePattern pattern = candidates[index];

                if (pattern.matcher != null) {
                    ArrayList matches = new ArrayList();
                    // Readings flagged this way split the text on "and", "or" and commas and match
                    // each part again. The list holds the whole-text match first, then one matcher
                    // per part, and a part that does not match adds a null.
                    boolean splitParts = pattern.caseSensitive;
                    Matcher primary = pattern.matcher;
                    Boolean splitByOr;

                    if (splitParts) {
                        String[] parts = normalized.split("\\band\\b|\\bor\\b|\\,");
                        // valid in the ParseResult is null for a single part, true for parts
                        // joined by "and" or commas, and false when "or" appears.
                        splitByOr = parts.length > 1 ? Boolean.valueOf(!normalized.matches(".*\\bor\\b.*")) : null;
                        matches.add(primary);
                        if (parts.length > 1) {
                            for (String part : parts) {
                                matches.add(findMatcher(pattern.pattern, part));
                            }
                        }
                    } else {
                        matches.add(primary);
                        splitByOr = null;
                    }

                    ParseResult parseResult = new ParseResult(splitByOr, matches);
                    Boolean hadFrequencyWord = hasFrequencyWord;
                    // Elements: reading name, parts, until result, count text, frequency flag,
                    // original input, and the pattern. Only the first five are read below.
                    parsed = AppUtils.listOf(pattern.name, parseResult, untilResult, countText, hadFrequencyWord, input, pattern);
                    break;
                }

                index++;
            }
        } else {
            parsed = null;
        }

        if (parsed == null) {
            return null;
        }

        String type = (String) parsed.get(0);
        ParseResult parseResult = (ParseResult) parsed.get(1);
        Object untilValue = parsed.get(2);
        Timestamp endTime = untilValue == null ? null : (Timestamp) ((ArrayList) untilValue).get(0);
        Object countValue = parsed.get(3);
        String countText = countValue == null ? null : (String) countValue;
        Boolean hadFrequencyWord = (Boolean) parsed.get(4);
        hadFrequencyWord.getClass();

        LinkedHashMap rule = new LinkedHashMap();

        // Plain interval: the count comes from digits or the word, and the frequency from the
        // unit's first letter.
        if (type.equals("spec")) {
            Matcher specMatcher = (Matcher) parseResult.values.get(0);
            String intervalWord = specMatcher.group(3);

            int interval = 1;
            if (intervalWord != null) {
                Matcher numberMatcher = findMatcher("^[0-9]+", intervalWord);
                if (numberMatcher != null) {
                    interval = NumberParser.parseInt(numberMatcher.group(0));
                } else {
                    // Number words are told apart by their first letters.
                    String lower = intervalWord.trim().toLowerCase();
                    char c0 = lower.length() >= 1 ? lower.charAt(0) : 0;
                    char c1 = lower.length() >= 2 ? lower.charAt(1) : 0;
                    char c2 = lower.length() >= 3 ? lower.charAt(2) : 0;

                    // "fo" is four and "fiv" five; "th" three, "tw" two, "te" ten; "ot" other (2);
                    // "si" six, "sec" second (2), "sev" seven; "e" eight and "n" nine. Any other
                    // word, "one" included, gives 1.
                    if (c0 == 'f') {
                        if (c1 == 'o') {
                            interval = 4;
                        } else if (c1 == 'i' && c2 == 'v') {
                            interval = 5;
                        } else {
                            interval = 1;
                        }
                    } else if (c0 == 't') {
                        if (c1 == 'h') {
                            interval = 3;
                        } else if (c1 == 'w') {
                            interval = 2;
                        } else if (c1 == 'e') {
                            interval = 10;
                        } else {
                            interval = 1;
                        }
                    } else if (c0 == 'l') {
                        interval = 4;
                    } else if (c0 == 'o') {
                        if (c1 == 't') {
                            interval = 2;
                        } else {
                            interval = 1;
                        }
                    } else if (c0 == 's') {
                        if (c1 == 'i') {
                            interval = 6;
                        } else if (c1 == 'e') {
                            if (c2 == 'c') {
                                interval = 2;
                            } else if (c2 == 'v') {
                                interval = 7;
                            } else {
                                interval = 1;
                            }
                        } else {
                            interval = 1;
                        }
                    } else if (c0 == 'e') {
                        interval = 8;
                    } else if (c0 == 'n') {
                        interval = 9;
                    } else {
                        interval = 1;
                    }
                }
            }

            // The unit's first letter picks the frequency, so "mons" and "month" both give
            // MONTHLY. "every 3 weeks" gives FREQ=WEEKLY;INTERVAL=3.
            String frequencyWord = specMatcher.group(4).trim().toLowerCase();
            String freq = "WEEKLY";
            char f0 = frequencyWord.charAt(0);

            if (f0 == 'd') {
                freq = "DAILY";
            } else if (f0 == 'm') {
                freq = "MONTHLY";
            } else if (f0 == 'w') {
                freq = "WEEKLY";
            } else if (f0 == 'y') {
                freq = "YEARLY";
            } else {
                freq = frequencyWord;
            }

            rule.put("FREQ", freq);
            rule.put("INTERVAL", interval);
        } else if (type.equals("weekly")) {
            Boolean multipleValues = parseResult.valid;
            ArrayList values = parseResult.values;

            Matcher firstMatcher = (Matcher) values.get(0);
            RecurrencePattern weekdayPattern = new RecurrenceTypePattern(firstMatcher, 2);
            int interval = RecurrencePattern.parseOrdinal(1, weekdayPattern.groupValue(2));

            ArrayList dayCodes = new ArrayList();
            if (multipleValues == null) {
                String singleDay = weekdayPattern.groupValue(3);
                if (singleDay != null) {
                    dayCodes.add(dayCodeOf(singleDay));
                }
            } else {
                for (int i = 0; i < values.size(); i++) {
                    Matcher dayMatcher = (Matcher) values.get(i);
                    String dayValue = null;

                    int[] groupIndexes = new int[1];
                    groupIndexes[0] = 3;

                    if (dayMatcher != null) {
                        dayValue = dayMatcher.group(groupIndexes[0]);
                    }
                    if (dayValue != null) {
                        dayCodes.add(dayCodeOf(dayValue));
                    }
                }
            }

            // The weekday word adds Monday to Friday, and the weekend word Saturday and Sunday.
            if (weekdayPattern.hasGroup(4) || weekdayPattern.hasGroup(5)) {
                if (weekdayPattern.hasGroup(4)) {
                    app.getClass();
                    dayCodes.addAll(Arrays.asList(new String[]{"MO", "TU", "WE", "TH", "FR"}));
                } else {
                    app.getClass();
                    dayCodes.addAll(Arrays.asList(new String[]{"SA", "SU"}));
                }
            }

            // A LinkedHashSet removes repeats and keeps first-seen order, so the example above
            // gives BYDAY=MO,WE.
            ArrayList uniqueDayCodes = new ArrayList(new LinkedHashSet(dayCodes));
            rule.put("FREQ", "WEEKLY");
            rule.put("INTERVAL", interval);
            rule.put("BYDAY", AppUtils.joinCollection(uniqueDayCodes, ","));
        } else if (type.equals("monthly")) {
            rule.put("FREQ", "MONTHLY");

            ArrayList firstOnly = new ArrayList(7);
            List monthOrdinals = firstOnly;
            Boolean multipleValues = parseResult.valid;
            ArrayList values = parseResult.values;

            if (multipleValues != null) {
                if (!multipleValues.booleanValue()) {
                    Matcher firstMatcher = (Matcher) values.get(0);
                    String firstWord = null;

                    int[] groupIndexes = new int[1];
                    groupIndexes[0] = 1;

                    if (firstMatcher != null) {
                        firstWord = firstMatcher.group(groupIndexes[0]);
                    }

                    if (!"after".equals(firstWord)) {
                        firstOnly.add((Matcher) values.get(0));
                    } else {
                        monthOrdinals = values.subList(1, values.size());
                    }
                } else {
                    monthOrdinals = values.subList(1, values.size());
                }
            } else {
                firstOnly.add((Matcher) values.get(0));
            }

            ArrayList setPositions = new ArrayList(5);

            for (Object obj : monthOrdinals) {
                Matcher ordinalMatcher = (Matcher) obj;
                String ordinalWord = null;

                if (ordinalMatcher != null) {
                    int[] groupIndexes = new int[1];
                    groupIndexes[0] = 4;

                    for (int i = 0; i < groupIndexes.length; i++) {
                        ordinalWord = ordinalMatcher.group(groupIndexes[i]);
                        if (ordinalWord != null) {
                            break;
                        }
                    }
                }

                // A "last" in group 5 makes the position negative, counting from the end of the
                // month.
                int setPosition = RecurrencePattern.parseOrdinal(1, ordinalWord);
                if (setPosition > 0) {
                    boolean hasLastWord = false;
                    if (ordinalMatcher != null) {
                        int[] lastIndexes = new int[1];
                        lastIndexes[0] = 5;

                        for (int i = 0; i < lastIndexes.length; i++) {
                            if (ordinalMatcher.group(lastIndexes[i]) != null) {
                                hasLastWord = true;
                                break;
                            }
                        }
                    }

                    if (hasLastWord) {
                        setPosition = -setPosition;
                    }
                }

                setPositions.add(Integer.valueOf(setPosition));
            }

            Matcher firstValue = (Matcher) values.get(0);

            int[] intervalGroups = new int[2];
            intervalGroups[0] = 2;
            intervalGroups[1] = 6;

            int[] onlyGroups = new int[2];
            onlyGroups[0] = 3;
            onlyGroups[1] = 7;

            String intervalValue = null;
            for (int i = 0; i < intervalGroups.length; i++) {
                if (firstValue == null) {
                    break;
                }
                intervalValue = firstValue.group(intervalGroups[i]);
                if (intervalValue != null) {
                    break;
                }
            }

            // The interval comes from group 2 or 6 of the whole-text match.
            int interval = RecurrencePattern.parseOrdinal(1, intervalValue);
            rule.put("INTERVAL", interval);

            // Only the last day in the list decides this.
            boolean validLastSet = true;
            for (int i = 0; i < setPositions.size(); i++) {
                int value = ((Integer) setPositions.get(i)).intValue();
                if (i != 0 && (value > ((Integer) setPositions.get(i - 1)).intValue() || value < 28 && value != -1)) {
                    validLastSet = false;
                } else {
                    validLastSet = true;
                }
            }

            // A first day past the 28th without "only" becomes a set of days ending at that day,
            // with BYSETPOS=-1. "every 30th" gives BYMONTHDAY=28,29,30 and picks the last of them
            // that exists, which is the 28th or 29th in February.
            if (setPositions.size() > 0 && ((Integer) setPositions.get(0)).intValue() > 28 && validLastSet) {
                boolean hasOnlyWord = false;
                if (firstValue != null) {
                    for (int i = 0; i < onlyGroups.length; i++) {
                        if (firstValue.group(onlyGroups[i]) != null) {
                            hasOnlyWord = true;
                            break;
                        }
                    }
                }

                if (!hasOnlyWord) {
                    // Days past the 28th fall back to the month's last day in shorter months.
                    ArrayList monthDayCodes = new ArrayList();
                    // Counts down from the day, capped at 31, and inserts each at the front, so 30
                    // gives the list 29,30 in ascending order.
                    for (int monthDay = Math.min(31, ((Integer) setPositions.get(0)).intValue()); monthDay > 28; monthDay--) {
                        monthDayCodes.add(0, Integer.valueOf(monthDay));
                    }

                    rule.put("BYMONTHDAY", "28," + AppUtils.joinCollection(monthDayCodes, ","));
                    rule.put("BYSETPOS", "-1");
                } else {
                    rule.put("BYMONTHDAY", AppUtils.joinCollection(setPositions, ","));
                }
            } else {
                rule.put("BYMONTHDAY", AppUtils.joinCollection(setPositions, ","));
            }
        } else if (type.equals("day_of_month")) {
            rule.put("FREQ", "MONTHLY");

            Matcher matcher = (Matcher) parseResult.values.get(0);
            YearlyRecurrencePattern monthlyMatcherPattern = new YearlyRecurrencePattern(matcher, 0);

            int interval = RecurrencePattern.parseOrdinal(1, monthlyMatcherPattern.groupValue(monthlyMatcherPattern.dayGroupIndexes));
            rule.put("INTERVAL", interval);

            String dayOrdinalText = monthlyMatcherPattern.groupValue(3);
            // A "last" in group 4 negates the ordinal, so it counts from the end of the month.
            int ordinal = RecurrencePattern.parseOrdinal(0, dayOrdinalText);
            if (ordinal > 0) {
                if (monthlyMatcherPattern.hasGroup(4)) {
                    ordinal = -ordinal;
                }
            }

            ArrayList ordinalDays = new ArrayList();

            if (monthlyMatcherPattern.hasGroup(3) && (monthlyMatcherPattern.hasGroup(5) || monthlyMatcherPattern.hasGroup(6))) {
                rule.put("BYSETPOS", ordinal);

                if (monthlyMatcherPattern.hasGroup(5)) {
                    app.getClass();
                    ordinalDays.addAll(Arrays.asList(new String[]{"MO", "TU", "WE", "TH", "FR"}));
                } else {
                    app.getClass();
                    ordinalDays.addAll(Arrays.asList(new String[]{"SA", "SU"}));
                }
            } else {
                boolean hasFallsOn = monthlyMatcherPattern.hasGroup(9);
                if (hasFallsOn) {
                    rule.put("BYSETPOS", ordinal);
                }

                ArrayList values = parseResult.values;
                Boolean multipleValues = parseResult.valid;
                ArrayList dayMatchers = new ArrayList(7);
                List sourceValues = dayMatchers;

                if (multipleValues != null) {
                    sourceValues = values.subList(1, values.size());
                } else {
                    dayMatchers.add((Matcher) values.get(0));
                }

                for (Object obj : sourceValues) {
                    Matcher dayMatcher = (Matcher) obj;

                    if (dayMatcher != null) {
                        String dayName = null;

                        int[] groupIndexes = new int[2];
                        groupIndexes[0] = 7;
                        groupIndexes[1] = 10;

                        for (int i = 0; i < groupIndexes.length; i++) {
                            dayName = dayMatcher.group(groupIndexes[i]);
                            if (dayName != null) {
                                break;
                            }
                        }

                        if (dayName != null) {
                            String day = dayCodeOf(dayName);
                            // With "falls on", the day codes stay plain and BYSETPOS carries the
                            // ordinal.
                            String prefix = hasFallsOn ? "" : ordinal + "";
                            ordinalDays.add(prefix + day);
                        }
                    }
                }
            }

            rule.put("BYDAY", AppUtils.joinCollection(ordinalDays, ","));
        } else if (type.equals("yearly")) {
            rule.put("FREQ", "YEARLY");
            ArrayList firstOnly = new ArrayList(7);
            List ordinalValues = firstOnly;
            Boolean multipleValues = parseResult.valid;
            ArrayList values = parseResult.values;

            if (multipleValues != null) {
                ordinalValues = values.subList(1, values.size());
            } else {
                firstOnly.add((Matcher) values.get(0));
            }

            ArrayList monthDayCodes = new ArrayList(5);
            for (Object obj : ordinalValues) {
                Matcher dayMatcher = (Matcher) obj;
                String ordinalWord = null;

                int[] primaryGroups = new int[2];
                primaryGroups[0] = 5;
                primaryGroups[1] = 9;

                int[] secondaryGroups = new int[2];
                secondaryGroups[0] = 6;
                secondaryGroups[1] = 10;

                if (dayMatcher != null) {
                    for (int i = 0; i < primaryGroups.length; i++) {
                        ordinalWord = dayMatcher.group(primaryGroups[i]);
                        if (ordinalWord != null) {
                            break;
                        }
                    }
                }

                int ordinal = RecurrencePattern.parseOrdinal(1, ordinalWord);
                if (ordinal > 0) {
                    boolean hasLastWord = false;
                    if (dayMatcher != null) {
                        for (int i = 0; i < secondaryGroups.length; i++) {
                            if (dayMatcher.group(secondaryGroups[i]) != null) {
                                hasLastWord = true;
                                break;
                            }
                        }
                    }

                    if (hasLastWord) {
                        ordinal = -ordinal;
                    }
                }

                monthDayCodes.add(Integer.valueOf(ordinal));
            }

            Matcher monthMatcher = (Matcher) values.get(0);

            int[] intervalGroups = new int[2];
            intervalGroups[0] = 2;
            intervalGroups[1] = 12;

            int[] onlyGroups = new int[3];
            onlyGroups[0] = 4;
            onlyGroups[1] = 8;
            onlyGroups[2] = 11;

            int[] monthNameGroups = new int[1];
            monthNameGroups[0] = 7;

            String intervalWord = null;
            String monthWord = null;
            int monthOrdinal;

            if (monthMatcher != null) {
                for (int i = 0; i < intervalGroups.length; i++) {
                    intervalWord = monthMatcher.group(intervalGroups[i]);
                    if (intervalWord != null) {
                        break;
                    }
                }
            }

            int interval = RecurrencePattern.parseOrdinal(1, intervalWord);
            rule.put("INTERVAL", interval);

            if (monthMatcher != null) {
                for (int i = 0; i < monthNameGroups.length; i++) {
                    monthWord = monthMatcher.group(monthNameGroups[i]);
                    if (monthWord != null) {
                        break;
                    }
                }
            }

            if (monthWord != null) {
                // The month number comes from the first three letters of the month word.
                monthOrdinal = Integer.parseInt((String) MONTH_NUMBERS.get(monthWord.toLowerCase().substring(0, 3)));
            } else {
                monthOrdinal = 0;
            }

            rule.put("BYMONTH", monthOrdinal);

            // February days past the 28th fall back to the 28th outside leap years.
            if (monthDayCodes.size() == 1 && monthOrdinal == 2) {
                if (((Integer) monthDayCodes.get(0)).intValue() > 28) {
                    boolean hasOnlyWord = false;
                    if (monthMatcher != null) {
                        for (int i = 0; i < onlyGroups.length; i++) {
                            if (monthMatcher.group(onlyGroups[i]) != null) {
                                hasOnlyWord = true;
                                break;
                            }
                        }
                    }

                    // "every year on feb 29" becomes 28,29 with BYSETPOS=-1, so years without the
                    // 29th fall back to the 28th; "only" keeps the exact day instead.
                    if (!hasOnlyWord) {
                        rule.put("BYMONTHDAY", "28,29");
                        rule.put("BYSETPOS", "-1");
                    } else {
                        rule.put("BYMONTHDAY", AppUtils.joinCollection(monthDayCodes, ","));
                    }
                } else {
                    rule.put("BYMONTHDAY", AppUtils.joinCollection(monthDayCodes, ","));
                }
            } else {
                rule.put("BYMONTHDAY", AppUtils.joinCollection(monthDayCodes, ","));
            }
        } else if (type.equals("yearly_week")) {
            rule.put("FREQ", "YEARLY");
            YearlyRecurrencePattern yearlyWeekPattern = new YearlyRecurrencePattern((Matcher) parseResult.values.get(0), 1);

            int interval = RecurrencePattern.parseOrdinal(1, yearlyWeekPattern.groupValue(yearlyWeekPattern.dayGroupIndexes));
            rule.put("INTERVAL", interval);

            int ordinal = RecurrencePattern.parseOrdinal(1, yearlyWeekPattern.groupValue(4));
            if (ordinal > 0) {
                if (yearlyWeekPattern.hasGroup(5)) {
                    ordinal = -ordinal;
                }
            }

            ArrayList ordinalDays = new ArrayList();
            if (yearlyWeekPattern.hasGroup(6) || yearlyWeekPattern.hasGroup(7)) {
                rule.put("BYSETPOS", ordinal);

                if (yearlyWeekPattern.hasGroup(6)) {
                    app.getClass();
                    ordinalDays.addAll(Arrays.asList(new String[]{"MO", "TU", "WE", "TH", "FR"}));
                } else {
                    app.getClass();
                    ordinalDays.addAll(Arrays.asList(new String[]{"SA", "SU"}));
                }
            } else {
                boolean hasFallsOn = yearlyWeekPattern.hasGroup(10);
                if (hasFallsOn) {
                    rule.put("BYSETPOS", ordinal);
                }

                ArrayList values = parseResult.values;
                Boolean multipleValues = parseResult.valid;
                ArrayList dayMatchers = new ArrayList(7);
                List sourceValues = dayMatchers;

                if (multipleValues != null) {
                    sourceValues = values.subList(1, values.size());
                } else {
                    dayMatchers.add((Matcher) values.get(0));
                }

                for (Object obj : sourceValues) {
                    Matcher dayMatcher = (Matcher) obj;
                    String dayName = null;

                    int[] groupIndexes = new int[2];
                    groupIndexes[0] = 8;
                    groupIndexes[1] = 11;

                    if (dayMatcher != null) {
                        for (int i = 0; i < groupIndexes.length; i++) {
                            dayName = dayMatcher.group(groupIndexes[i]);
                            if (dayName != null) {
                                break;
                            }
                        }
                    }

                    if (dayName != null) {
                        String day = dayCodeOf(dayName);
                        String prefix = hasFallsOn ? "" : ordinal + "";
                        ordinalDays.add(prefix + day);
                    }
                }
            }

            rule.put("BYDAY", AppUtils.joinCollection(ordinalDays, ","));

            String monthName = yearlyWeekPattern.groupValue(9);
            rule.put("BYMONTH", monthName != null ? Integer.parseInt((String) MONTH_NUMBERS.get(monthName.toLowerCase().substring(0, 3))) : 1);
        } else {
            return null;
        }

        if (endTime != null) {
            // The end date keeps only its day, in the formatter's default time zone.
            rule.put("UNTIL", new SimpleDateFormat("yyyyMMdd").format(new Date(endTime.millis)));
        }

        if (countText != null) {
            int count = NumberParser.parseInt(countText);
            // A count that parses to 0 is stored as 1.
            rule.put("COUNT", count == 0 ? 1 : count);
        }

        // WKST always comes from the app's first-day-of-week setting, which makes rules comparable
        // with sameRecurrence.
        rule.put("WKST", app.getFirstDayOfWeekCode());

        // Parts come out in insertion order, since the map is a LinkedHashMap, giving strings such
        // as "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;WKST=..".
        ArrayList ruleParts = new ArrayList(rule.size());
        for (String key : (Set<String>) rule.keySet()) {
            ruleParts.add(String.format("%s=%s", new Object[]{key, rule.get(key)}));
        }

        String recurrenceText = AppUtils.joinCollection(ruleParts, ";");
        return AppUtils.listOf(recurrenceText, hadFrequencyWord);
    }

    /**
     * Collects the matchers that found something, keyed by form name. With timeOnly it looks only
     * for clock times, joined digits, bare hours and time lengths. Otherwise it looks for date
     * forms and settles overlaps and rivalries between them. The keys present here decide which
     * branch parseEnglish takes.
     */
    public final HashMap findPatterns(String text, boolean timeOnly) {
        if (timeOnly) {
            HashMap matches = new HashMap();
            putMatcher(matches, "time", findMatcher("(@|at|,)?\\s*([0-9]+)(?::|\\.|\\u0020\\u0068\\u0020|\\u6642|h)([0-9]+)(?:\\u5206)?\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));
            putMatcher(matches, "joinedTime", findMatcher("(@|at)?\\s*([0-9]{3,4})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));
            putMatcher(matches, "hours", findMatcher("(@|at)?\\s*([0-9]{1,2})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));
            ArrayList result = parseTimeSpec(text);
            if (result != null) {
                matches.put("timespec", result);
            }

            return matches;
        }

        HashMap matches = new HashMap();
        // The machine form skips all natural-language date searches.
        putMatcher(matches, "internal", findMatcher("_RTM_:(year=(\\d+))?(?:,)?(month=(\\d+))?(?:,)?(date=(\\d+))?", text));

        Matcher internalMatcher = (Matcher) matches.get("internal");

        if (internalMatcher == null || internalMatcher.group(0) == null) {
            putMatcher(matches, "now", findMatcher("\\bnow\\b", text));
            putMatcher(matches, "tomorrow", findMatcher("(today|tod|tomorrow|tom|tonight|ton|tmr|yesterday)", text));
            putMatcher(matches, "upcoming", findMatcher("(on)?\\s*((january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sept|sep|october|oct|november|nov|december|dec)(?:\\s|,|\\.|\\-)*([0-9]+)(?:st|th|rd|nd)?(?:\\s|,|\\.|\\-a|\\-)*(?:([0-9]+))?(?=\\s|$))", text));
            putMatcher(matches, "endOf", findMatcher("end\\s*of\\s*(?:the)*\\s*(week|w|month|m)", text));
            putMatcher(matches, "month", findMatcher("(on)?\\s*(([0-9]*)(?:st|th|rd|nd)?(?:\\s|of|\\-a|\\-|,|\\.)*(january|jan|february|feb|march|mar|april|apr|may|june|jun|july|jul|august|aug|september|sept|sep|october|oct|november|nov|december|dec)(?:\\s|\\-|\\.|\\,)*(?:([0-9]+)(?:st|th|rd|nd)?)?(?=\\s|$))", text));
            putMatcher(matches, "afterPeriod", findMatcher("(in)?\\s*(one|two|three|four|five|six|seven|eight|nine|ten|[0-9]+)\\s*(years|year|yrs|yr|months|month|mons|mon|weeks|week|wks|wk|days|day)", text));
            putMatcher(matches, "time", findMatcher("(@|at|,)?\\s*([0-9]+)(?::|\\.|\\u0020\\u0068\\u0020|\\u6642|h)([0-9]+)(?:\\u5206)?\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));
            putMatcher(matches, "joinedTime", findMatcher("(@|at)?\\s*([0-9]{3,4})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));
            putMatcher(matches, "hours", findMatcher("(@|at)?\\s*([0-9]{1,2})\\s*((?:am|a|pm|p|\\u4e0a|\\u4e0b|\\u5348\\u524d|\\u5348\\u5f8c|\\uc624\\uc804|\\uc624\\ud6c4)\\b)?", text));

            // A month name followed by a number takes precedence over the three-number form, which
            // is searched only when no such match exists. When both month-name forms remain, the
            // one with more matched groups wins, and a tie keeps "month".
            if (matches.containsKey("upcoming")) {
                Matcher upcomingMatcher = (Matcher) matches.get("upcoming");
                removeOverlappingKeys(upcomingMatcher, text, matches, "upcoming");
                if (matches.containsKey("upcoming") && matches.containsKey("month")) {
                    if (countMatchedGroups(upcomingMatcher) > countMatchedGroups((Matcher) matches.get("month"))) {
                        matches.remove("month");
                    } else {
                        matches.remove("upcoming");
                    }
                }
            } else {
                putMatcher(matches, "threeNumbers", findMatcher("([0-9]{1,4})(?:\\-|\\/|\\.|\\u5e74|\\u6708|\\u65e5)([0-9]{1,2})(?:\\-|\\/|\\.|\\u5e74|\\u6708|\\u65e5)*([0-9]{1,4})*", text));
                if (matches.containsKey("threeNumbers")) {
                    removeOverlappingKeys((Matcher) matches.get("threeNumbers"), text, matches, "threeNumbers");
                }
            }

            Matcher upcomingMatcher = (Matcher) matches.get("upcoming");
            // A bare ordinal day is searched only when no month-name form supplies a day; a
            // weekday only when no other date form exists either.
            if (!matches.containsKey("month") && (!matches.containsKey("upcoming") || !groupMatched(upcomingMatcher, 4))) {
                putMatcher(matches, "dateBased", findMatcher("(on)?\\s*([0-9]+)(?:st|th|rd|nd)", text));
                if (!matches.containsKey("upcoming") && !matches.containsKey("afterPeriod") && !matches.containsKey("endOf") && !matches.containsKey("threeNumbers")) {
                    putMatcher(matches, "weekday", findMatcher("(on)?\\s*((next)?\\s*(monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun))", text));
                }
            }
        }

        // With nothing else found, a time length is stored under its own key so that the map is
        // not empty and parseEnglish goes on. parseEnglish then finds it again in the time pass.
        if (matches.size() == 0) {
            ArrayList timeSpec = parseTimeSpec(text);
            if (timeSpec != null) {
                matches.put("timespec_to_keep_parsing", timeSpec);
            }
        }

        return matches;
    }

    /**
     * True when two rules hold the same keys with identical value strings, in any key order. A
     * missing WKST takes the app default on both sides first. Values are compared as text, so
     * BYDAY=MO,WE and BYDAY=WE,MO count as different.
     */
    public static boolean sameRecurrence(String rule1, String rule2) {
        RTMApplication app = RTMApplication.instance;
        HashMap first = parseRuleMap(rule1);
        HashMap second = parseRuleMap(rule2);

        if (first.get("WKST") == null) {
            String firstDayOfWeek = app.getFirstDayOfWeekCode();
            first.put("WKST", firstDayOfWeek);
        }
        if (second.get("WKST") == null) {
            String firstDayOfWeek = app.getFirstDayOfWeekCode();
            second.put("WKST", firstDayOfWeek);
        }

        boolean sameSize = first.size() == second.size();

        if (sameSize) {
            for (Object keyObj : first.keySet()) {
                String key = (String) keyObj;
                if (second.get(key) == null || !((String) first.get(key)).equals(second.get(key))) {
                    return false;
                }
            }
        }

        return sameSize;
    }

    /**
     * Joins items into a localized list: one item alone; two as the first plus the one-value
     * format applied to the second; more as all but the last joined by the separator, plus the
     * many-value format applied to the last. An empty list gives "". With three or more items, the
     * last element is removed from the caller's list.
     */
    public static String joinWithAnd(ArrayList values, int oneValueMessageResId, int multipleValueMessageResId) {
        int count = values.size();
        String result = "";

        if (count == 1) {
            result = (String) values.get(0);
        } else if (count == 2) {
            Object second = values.get(1);
            String format = RTMApplication.instance.getString(oneValueMessageResId);
            String joined = String.format("%s%s", values.get(0), String.format(format, second));
            result = joined;
        } else if (count > 0) {
            Object lastObj = values.get(count - 1);
            String last = new String((String) lastObj);
            values.remove(count - 1);
            String separator = RTMApplication.instance.getString(R.string.FORMAT_ITEM_SEPARATOR);
            String joined = AppUtils.joinCollection(values, separator);
            String formattedLast = String.format(RTMApplication.instance.getString(multipleValueMessageResId), last);
            result = joined + formattedLast;
        }

        return result;
    }

    /**
     * Splits "KEY=VALUE;KEY=VALUE" into a map. Null gives an empty map. Every entry, including the
     * single entry of an empty string, must hold an "=", because pair[1] is read.
     */
    public static HashMap parseRuleMap(String rule) {
        HashMap parts = new HashMap();
        if (rule != null) {
            String[] entries = rule.split(";");
            for (String entry : entries) {
                String[] pair = entry.split("=");
                parts.put(pair[0], pair[1]);
            }
        }
        return parts;
    }

    /**
     * Picks the localized wording for a rule's frequency and interval. FREQ must be present. The
     * "single" wording is used only for interval 1 with an ENGLISH key and no AFTER key, and an
     * unknown frequency gives "". The interval is put into the format only when it is not 1.
     */
    public static String formatIntervalText(HashMap parts) {
        int interval = 1;
        String intervalText = (String) parts.get("INTERVAL");
        if (intervalText != null) {
            interval = NumberParser.parseInt(intervalText);
        }

        String freq = (String) parts.get("FREQ");
        boolean singular = interval == 1 && parts.get("ENGLISH") != null && parts.get("AFTER") == null;
        int messageResId = -1;

        if (freq.equals("DAILY")) {
            if (singular) {
                messageResId = R.string.FORMAT_INTERVAL_DAY_SINGLE;
            } else if (interval == 1) {
                messageResId = R.string.FORMAT_INTERVAL_DAY;
            } else {
                messageResId = R.string.FORMAT_INTERVAL_DAYS;
            }
        } else if (freq.equals("WEEKLY")) {
            if (singular) {
                messageResId = R.string.FORMAT_INTERVAL_WEEK_SINGLE;
            } else if (interval == 1) {
                messageResId = R.string.FORMAT_INTERVAL_WEEK;
            } else {
                messageResId = R.string.FORMAT_INTERVAL_WEEKS;
            }
        } else if (freq.equals("MONTHLY")) {
            if (singular) {
                messageResId = R.string.FORMAT_INTERVAL_MONTH_SINGLE;
            } else if (interval == 1) {
                messageResId = R.string.FORMAT_INTERVAL_MONTH;
            } else {
                messageResId = R.string.FORMAT_INTERVAL_MONTHS;
            }
        } else if (freq.equals("YEARLY")) {
            if (singular) {
                messageResId = R.string.FORMAT_INTERVAL_YEAR_SINGLE;
            } else if (interval == 1) {
                messageResId = R.string.FORMAT_INTERVAL_YEAR;
            } else {
                messageResId = R.string.FORMAT_INTERVAL_YEARS;
            }
        }

        String message = "";
        if (messageResId != -1) {
            message = RTMApplication.instance.getString(messageResId);
            if (interval != 1) {
                message = String.format(message, Integer.valueOf(interval));
            }
        }

        return message;
    }

    /**
     * Sets the label and records the match's length, start and end on the builder, then returns
     * the text after the end of the match. Text before the match is dropped, and the start is the
     * first place where the matched text occurs.
     */
    public static String consumeMatch(RecurrenceBuilder recurrence, String text, Matcher matcher, String label) {
        recurrence.label = label;
        String match = null;

        if (matcher.groupCount() > 0) {
            match = matcher.group(0);
        }

        int matchIndex = text.indexOf(match);
        int matchLength = match.length();
        recurrence.count = matchLength;
        recurrence.interval = matchIndex;
        recurrence.maxOccurrences = matchIndex + matchLength;
        int textLength = text.length();
        String remaining = text.substring(recurrence.maxOccurrences, textLength);
        return remaining;
    }

    public static void putMatcher(HashMap matches, String key, Matcher matcher) {
        if (matcher != null) {
            matches.put(key, matcher);
        }
    }

    /**
     * True only when every entry of the first array occurs in the second and both have the same
     * length. classifyByDays uses it as an order-free test for "exactly these days".
     */
    public static boolean containsAllEntries(String[] first, String[] second) {
        boolean containsAll = false;

        for (int i = 0; i < first.length; ++i) {
            containsAll = false;

            for (int j = 0; j < second.length; ++j) {
                if (first[i].equals(second[j])) {
                    containsAll = true;
                    break;
                }
            }

            if (!containsAll) {
                return false;
            }
        }

        boolean sameSize = first.length == second.length;
        return sameSize;
    }

    /**
     * Moves a timestamp by an amount of days, weeks, months or years, forward or backward. The
     * unit is chosen by its first letter, and weeks become 7 days each, so "2 weeks" adds 14 days.
     * Words from "zero" to "ten" are accepted as amounts. An unknown unit letter leaves the
     * timestamp unchanged in value.
     */
    public static Timestamp shiftDate(Timestamp timestamp, String amount, String unit, boolean backward) {
        char unitKey = unit.toLowerCase().charAt(0);
        int value;

        try {
            value = Integer.parseInt(amount, 10);
        } catch (Exception ignored) {
            Integer wordValue = (Integer) NUMBER_WORDS.get(amount.toLowerCase());
            if (wordValue != null) {
                value = wordValue;
            } else {
                value = 0;
            }
        }

        int years = 0;
        int months = 0;
        int days = 0;

        if (unitKey == 'd') {
            days = value;
        } else if (unitKey == 'm') {
            months = value;
        } else if (unitKey == 'w') {
            days = value * 7;
        } else if (unitKey == 'y') {
            years = value;
        }

        Duration duration = new Duration(years, months, days, 0, 0, 0);
        Timestamp shifted;

        if (backward) {
            shifted = timestamp.withPeriodAdded(duration, -1);
        } else {
            shifted = timestamp.withPeriodAdded(duration, 1);
        }

        return shifted;
    }

    /**
     * The matcher is returned positioned on its first find, so group() calls on it are valid, and
     * null means no match. The pattern is compiled again on every call.
     */
    public static Matcher findMatcher(String pattern, String text) {
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text);
        boolean found = matcher.find();

        Matcher result = null;
        if (found) {
            result = matcher;
        }

        return result;
    }

    /**
     * Tests whether two ranges, each given as start and length, share a character. Ranges that
     * only touch do not overlap: start 0 with length 5 and start 5 give false. A null or a start
     * of -1 means no overlap.
     */
    public static boolean overlaps(TextLocation first, TextLocation second) {
        boolean overlaps = false;
        if (first != null && second != null) {
            if (first.start != -1 && second.start != -1 && first.start + first.length > second.start) {
                if (second.start + second.length > first.start) {
                    overlaps = true;
                }
            }
        }

        return overlaps;
    }

    /**
     * Maps a day name to its two-letter code by its first three letters. The name must have at
     * least three characters, and an unknown prefix gives null.
     */
    public static String dayCodeOf(String dayName) {
        String shortDay = dayName.trim().toLowerCase().substring(0, 3);
        HashMap codes = BYDAY_CODES;
        String dayCode = (String) codes.get(shortDay);
        return dayCode;
    }

    /**
     * Counts groups 1 to n that matched non-empty text. Group 0 is excluded, so the count reflects
     * how many optional parts of a pattern were filled.
     */
    public static int countMatchedGroups(Matcher matcher) {
        int matchedCount = 0;

        if (matcher == null) {
            return matchedCount;
        }

        int index = matcher.groupCount() + 1;
        while (true) {
            --index;
            if (index == 0) {
                return matchedCount;
            }

            matcher.group(index);
            if (groupMatched(matcher, index)) {
                matchedCount++;
            }
        }
    }

    /**
     * Uses the Gregorian leap rule for February: a year divisible by 4, except centuries not
     * divisible by 400. The month must be 1 to 12, because the table is indexed directly.
     */
    public static int daysInMonth(int month, int year) {
        if (month == 2 && year % 4 == 0) {
            if (year % 100 != 0 || year % 400 == 0) {
                return 29;
            }
        }

        int[] daysInMonthTable = DAYS_IN_MONTH;
        return daysInMonthTable[month];
    }

    /**
     * Turns BYDAY entries such as "MO", "2TU" or "-1FR" into localized weekday names appended to
     * output, and returns the position number of the last entry. The position is read as one
     * digit, or a minus sign and one digit.
     */
    public static int parseByDayList(String[] values, ArrayList output) {
        int position = 1;

        int index = 0;
        while (index < values.length) {
            String value = values[index];
            int numberEnd = 1;
            if (value.charAt(0) == '-') {
                numberEnd = 2;
                String numberPart = value.substring(0, numberEnd);
                int parsed = NumberParser.parseInt(numberPart);
                position = parsed;
                value = value.substring(numberEnd);
            } else {
                String numberPart = value.substring(0, numberEnd);
                int parsed = NumberParser.parseInt(numberPart);
                position = parsed;
                // A plain two-letter code keeps its first letter only when that letter parses to
                // position 0; any other entry loses its leading digit.
                if (position != 0 || value.length() != 2) {
                    value = value.substring(numberEnd);
                }
            }

            String calendarDay = dayCodeToCalendarDay(value);
            output.add(calendarDay);
            index++;
        }

        int result = position;
        return result;
    }

    /**
     * Returns 1 when the codes are exactly Monday to Friday, 2 when exactly Saturday and Sunday,
     * and 0 otherwise. Order does not matter, but a count mismatch gives 0.
     */
    public static int classifyByDays(String[] values) {
        RTMApplication app = RTMApplication.instance;

        String[] weekdays = new String[5];
        weekdays[0] = "MO";
        weekdays[1] = "TU";
        weekdays[2] = "WE";
        weekdays[3] = "TH";
        weekdays[4] = "FR";

        app.getClass();

        int matchType = 0;

        if (containsAllEntries(weekdays, values)) {
            matchType = 1;
        } else if (containsAllEntries(new String[]{"SA", "SU"}, values)) {
            matchType = 2;
        }

        return matchType;
    }

    /**
     * Gives the Sunday-first number 1 to 7 from a day name's first three letters.
     */
    public static int weekdayNumber(String dayName) {
        String shortName = dayName;
        if (dayName.length() > 3) {
            shortName = dayName.substring(0, 3);
        }

        shortName = shortName.toLowerCase();
        String value = (String) WEEKDAY_NUMBERS.get(shortName);
        int number = NumberParser.parseInt(value);
        return number;
    }

    /**
     * Returns the localized name of a 1-based month. The twelve names are built once through
     * DateUtils with 0-based indexes and kept on the settings store, so later calls reuse them.
     */
    public static String monthName(int month) {
        SettingsStore prefs = RTMApplication.instance.getHelper();
        if (prefs.monthNames == null) {
            prefs.monthNames = new String[12];
            for (int i = 0; i < 12; ++i) {
                prefs.monthNames[i] = DateUtils.getMonthString(i, 10);
            }
        }

        String result = prefs.monthNames[month - 1];
        return result;
    }

    /**
     * Maps a two-letter day code to the Sunday-first number 1 to 7 and looks up that index in the
     * localized weekday names. An unknown code gives index 0.
     */
    public static String dayCodeToCalendarDay(String dayCode) {
        int calendarDay = 0;
        if (dayCode.equals("MO")) {
            calendarDay = 2;
        } else if (dayCode.equals("TU")) {
            calendarDay = 3;
        } else if (dayCode.equals("WE")) {
            calendarDay = 4;
        } else if (dayCode.equals("TH")) {
            calendarDay = 5;
        } else if (dayCode.equals("FR")) {
            calendarDay = 6;
        } else if (dayCode.equals("SA")) {
            calendarDay = 7;
        } else if (dayCode.equals("SU")) {
            calendarDay = 1;
        }

        String[] names = RTMApplication.instance.getHelper().weekdayNames();
        String result = names[calendarDay];
        return result;
    }

    /**
     * Wraps the whole match in a TextLocation for overlaps, or gives null when the matcher or the
     * text is missing, or when the pattern has no groups.
     */
    public static TextLocation toMatchResult(Matcher matcher, String text) {
        TextLocation result = null;
        if (matcher != null && matcher.groupCount() > 0 && text != null) {
            result = new TextLocation(text, matcher.group(0));
        }

        return result;
    }

    /**
     * Gives the month number 1 to 12 from a month name's first three letters.
     */
    public static int monthNumber(String monthName) {
        String shortName = monthName;
        if (monthName.length() > 3) {
            shortName = monthName.substring(0, 3);
        }

        shortName = shortName.toLowerCase();
        String value = (String) MONTH_NUMBERS.get(shortName);
        int number = NumberParser.parseInt(value);
        return number;
    }

    /**
     * Localized position words: 1 to 31 get a day suffix, and 0 and -1 get the "last" prefix.
     * Other values are formatted as the suffix of the negated number with the "last" prefix, so -2
     * becomes second-to-last wording.
     */
    public static String formatPosition(int position) {
        String result = null;
        if (position == -1 || position == 0) {
            result = ordinalPrefix(position);
        } else if (position > 0 && position < 32) {
            result = ordinalSuffix(position);
        } else {
            String joined = String.format(RTMApplication.instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR), ordinalSuffix(position * -1), ordinalPrefix(-1));
            result = joined;
        }

        return result;
    }

    /**
     * 1 to 5 get their ordinal prefix; any other value, including 0 and negatives, gets "last".
     */
    public static String ordinalPrefix(int position) {
        int messageResId = R.string.FORMAT_PREFIX_FIRST;
        if (position != 1) {
            if (position == 2) {
                messageResId = R.string.FORMAT_PREFIX_SECOND;
            } else if (position == 3) {
                messageResId = R.string.FORMAT_PREFIX_THIRD;
            } else if (position == 4) {
                messageResId = R.string.FORMAT_PREFIX_FOURTH;
            } else if (position == 5) {
                messageResId = R.string.FORMAT_PREFIX_FIFTH;
            } else {
                messageResId = R.string.FORMAT_PREFIX_LAST;
            }
        }

        RTMApplication app = RTMApplication.instance;
        String prefix = app.getString(messageResId);
        return prefix;
    }

    /**
     * 1 to 31 get their own suffix resource; any other value gives an empty string.
     */
    public static String ordinalSuffix(int day) {
        int suffix = R.string.FORMAT_SUFFIX_1;

        if (day > 0 && day < 32) {
            if (day == 2) {
                suffix = R.string.FORMAT_SUFFIX_2;
            } else if (day == 3) {
                suffix = R.string.FORMAT_SUFFIX_3;
            } else if (day == 4) {
                suffix = R.string.FORMAT_SUFFIX_4;
            } else if (day == 5) {
                suffix = R.string.FORMAT_SUFFIX_5;
            } else if (day == 6) {
                suffix = R.string.FORMAT_SUFFIX_6;
            } else if (day == 7) {
                suffix = R.string.FORMAT_SUFFIX_7;
            } else if (day == 8) {
                suffix = R.string.FORMAT_SUFFIX_8;
            } else if (day == 9) {
                suffix = R.string.FORMAT_SUFFIX_9;
            } else if (day == 10) {
                suffix = R.string.FORMAT_SUFFIX_10;
            } else if (day == 11) {
                suffix = R.string.FORMAT_SUFFIX_11;
            } else if (day == 12) {
                suffix = R.string.FORMAT_SUFFIX_12;
            } else if (day == 13) {
                suffix = R.string.FORMAT_SUFFIX_13;
            } else if (day == 14) {
                suffix = R.string.FORMAT_SUFFIX_14;
            } else if (day == 15) {
                suffix = R.string.FORMAT_SUFFIX_15;
            } else if (day == 16) {
                suffix = R.string.FORMAT_SUFFIX_16;
            } else if (day == 17) {
                suffix = R.string.FORMAT_SUFFIX_17;
            } else if (day == 18) {
                suffix = R.string.FORMAT_SUFFIX_18;
            } else if (day == 19) {
                suffix = R.string.FORMAT_SUFFIX_19;
            } else if (day == 20) {
                suffix = R.string.FORMAT_SUFFIX_20;
            } else if (day == 21) {
                suffix = R.string.FORMAT_SUFFIX_21;
            } else if (day == 22) {
                suffix = R.string.FORMAT_SUFFIX_22;
            } else if (day == 23) {
                suffix = R.string.FORMAT_SUFFIX_23;
            } else if (day == 24) {
                suffix = R.string.FORMAT_SUFFIX_24;
            } else if (day == 25) {
                suffix = R.string.FORMAT_SUFFIX_25;
            } else if (day == 26) {
                suffix = R.string.FORMAT_SUFFIX_26;
            } else if (day == 27) {
                suffix = R.string.FORMAT_SUFFIX_27;
            } else if (day == 28) {
                suffix = R.string.FORMAT_SUFFIX_28;
            } else if (day == 29) {
                suffix = R.string.FORMAT_SUFFIX_29;
            } else if (day == 30) {
                suffix = R.string.FORMAT_SUFFIX_30;
            } else if (day == 31) {
                suffix = R.string.FORMAT_SUFFIX_31;
            }

            RTMApplication app = RTMApplication.instance;
            String result = app.getString(suffix);
            return result;
        }

        return "";
    }

    /**
     * Widens a short year: one digit gets "200" in front and two digits get "20". Longer text is
     * parsed unchanged.
     */
    public static int expandYear(String text) {
        int length = text.length();
        String expanded = text;

        if (length == 1) {
            expanded = "200".concat(text);
        } else if (length == 2) {
            expanded = "20".concat(text);
        }

        int year = NumberParser.parseInt(expanded);
        return year;
    }

    /**
     * True when the group took part and matched at least one character.
     */
    public static boolean groupMatched(Matcher matcher, int groupIndex) {
        String value = matcher.group(groupIndex);
        return value != null && !value.equals("");
    }

    /**
     * Lowercases the text, then maps the full-width slash and digits to ASCII; for example,
     * full-width five becomes '5'. Each character is written with %C, which upper-cases it, so the
     * returned string is entirely upper case.
     */
    public static String normalizeDigits(String text) {
        StringBuilder normalized = new StringBuilder(10);
        char[] characters = text.toLowerCase().toCharArray();

        for (int i = 0; i < characters.length; ++i) {
            char current = characters[i];
            // Full-width characters become their ASCII forms.
            if (current >= '\uff0f' && current <= '\uff19') {
                String value = String.format("%C", Integer.valueOf(current - 65248));
                normalized.append(value);
            } else {
                String value = String.format("%C", Character.valueOf(characters[i]));
                normalized.append(value);
            }
        }

        String result = normalized.toString();
        return result;
    }
}
