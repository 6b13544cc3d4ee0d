package com.zenderex.MobileRTM;

import android.app.Application;
import app.qualedex.ItemMap;
import app.qualedex.StateSaver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import text.StringUtils2;

import app.datetime.RecurrenceParser;

import datetime.Timestamp;

import app.tasks.AppDataSync;
import numbers.NumberParser;

/**
 * Holds application-wide state. The static instance is read by formatRepeatRule for its localized
 * strings, so it must be assigned before repeat rules are formatted.
 */
public class RTMApplication extends Application implements StateSaver {

    public static RTMApplication instance;
    public static boolean englishRepeatText = true;
    public static boolean DEBUG;
    public static int cacheIndex = -1;
    public static boolean DEV_MODE;
    public static boolean TAB_EXTRAS;
    public Locale locale;
    public int appState = 1;
    public long lastRefreshTime = 0L;
    public long endTime = 0L;
    public long lastUpdateTime = 0L;
    public long lastSyncTime = 0L;
    public final ItemMap remindersById = new ItemMap();
    public final ItemMap notesById = new ItemMap();
    public final ItemMap listsById = new ItemMap();
    public final ItemMap tagsById = new ItemMap();
    public final ItemMap aliasMap = new ItemMap();
    public final ItemMap locationsById = new ItemMap();
    public final AppDataSync stringCache = new AppDataSync(10);

    /**
     * Builds a readable description of a repeat rule (FREQ, INTERVAL, BYDAY, ... parts).
     * Results are cached per rule and flags.
     */
    public final String formatRepeatRule(String rule, boolean isEvery, boolean capitalized) {
        // Returns null when rule is null or has no FREQ part, and such results are never cached.
        // Branch texts read strings through the static instance and the final wrappers through
        // parser.app, so both must be set before this runs.
        RecurrenceParser parser = getSettingsStore();
        if (rule != null) {
            // The key joins both flags and the rule, so the same rule cached with different flags
            // yields separate entries; for example "truefalse" followed by the rule.
            // englishRepeatText is not part of the key, so a text cached before that flag changes
            // is still returned afterwards.
            String cacheKey = "" + capitalized + isEvery + rule;
            HashMap cache = parser.cache;
            String result = (String) cache.get(cacheKey);
            if (result != null) {
                return result;
            }
            HashMap map = RecurrenceParser.parseRule(rule);
            String freq = (String) map.get("FREQ");
            if (freq != null) {
                if (englishRepeatText) {
                    // ENGLISH and AFTER are marker keys added to the parsed map. AFTER records
                    // that isEvery is false, and the branches below test and remove it.
                    map.put("ENGLISH", "");
                }
                if (!isEvery) {
                    map.put("AFTER", "");
                }
                boolean hasByDay = map.get("BYDAY") != null;
                boolean hasByMonth = map.get("BYMONTH") != null;
                boolean hasByMonthDay = map.get("BYMONTHDAY") != null;
                String text;
                // Branch order decides the wording. YEARLY with BYDAY and BYMONTH is tested first,
                // then YEARLY with BYMONTH and BYMONTHDAY, then MONTHLY with BYDAY, then any rule
                // with BYDAY, then any rule with BYMONTHDAY, and finally the bare frequency. A
                // YEARLY rule with BYDAY but no BYMONTH therefore falls to the BYDAY-only branch.
                if (freq.equals("YEARLY") && hasByDay && hasByMonth) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval;
                    if (intervalValue != null) {
                        // Integer.parseInt throws NumberFormatException on a non-decimal INTERVAL,
                        // and nothing here catches it. The other branches read INTERVAL through
                        // NumberParser.parse instead.
                        interval = Integer.parseInt(intervalValue, 10);
                    } else {
                        interval = 1;
                    }
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    int position = RecurrenceParser.collectDays(days, dayNames);
                    String positionText = RecurrenceParser.positionText(position);
                    String dayText;
                    boolean fallsOnDay;
                    // BYSETPOS supplies the position only when collectDays reports position 0.
                    // dayKind 1 selects the weekday phrase, 2 the weekend-day phrase, and 0 the "X
                    // day" phrase, which sets fallsOnDay so that the positional separator is not
                    // added again.
                    if (map.get("BYSETPOS") != null && position == 0) {
                        positionText = RecurrenceParser.positionText(NumberParser.parse((String) map.get("BYSETPOS")));
                        int dayKind = RecurrenceParser.dayKind(days);
                        if (dayKind == 1) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        } else {
                            dayText = null;
                        }
                        if (dayKind == 0) {
                            dayText = String.format(instance.getString(R.string.FORMAT_REPEAT_X_DAY), positionText);
                            fallsOnDay = true;
                        } else {
                            fallsOnDay = false;
                        }
                    } else {
                        map.get("ENGLISH");
                        dayText = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        fallsOnDay = false;
                    }
                    String monthName = RecurrenceParser.monthName(NumberParser.parse((String) map.get("BYMONTH")));
                    String frequencyText = RecurrenceParser.frequencyText(map);
                    // Without AFTER the text starts with the frequency. With AFTER it uses the
                    // "after" wording, and removing the marker keeps the final wrapper from
                    // applying.
                    if (!map.containsKey("AFTER")) {
                        if (!fallsOnDay) {
                            String positionalText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                    positionText, dayText);
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_IN_Y),
                                    frequencyText, positionalText, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_IN_Y_THAT_FALLS_ON_A_Z),
                                    frequencyText, dayText, monthName,
                                    RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                    R.string.FORMAT_ITEM_OR_LAST_PAIR));
                        }
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String positionalText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                positionText, dayChoices);
                        // An interval of 1 drops the ordinal, so the text names the month alone.
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAY_IN_MONTH),
                                    positionalText, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAY_IN_MONTH_OF_THE_NTH_YEAR),
                                    positionalText, monthName, RecurrenceParser.ordinalText(interval));
                        }
                    }
                } else if (freq.equals("YEARLY") && hasByMonth && hasByMonthDay) {
                    String[] monthDays = ((String) map.get("BYMONTHDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String monthDay : monthDays) {
                        // Zero and positive days use ordinal text, and negative days use position
                        // text; for example "-1" goes to positionText(-1).
                        int day = NumberParser.parse(monthDay);
                        if (day >= 0) {
                            dayNames.add(RecurrenceParser.ordinalText(day));
                        } else if (day < 0) {
                            dayNames.add(RecurrenceParser.positionText(day));
                        }
                    }
                    // Only the exact text "28,29,30" with BYSETPOS "-1" is replaced, so a
                    // different order of the same days is not matched. Replacing the list with one
                    // entry also makes the size check below choose the singular format.
                    if (((String) map.get("BYMONTHDAY")).equals("28,29,30") && map.containsKey("BYSETPOS")
                            && ((String) map.get("BYSETPOS")).equals("-1")) {
                        dayNames.clear();
                        dayNames.add(instance.getString(R.string.FORMAT_THIRTYTH_OR_THE_LAST_DAY));
                    }
                    String monthName = RecurrenceParser.monthName(NumberParser.parse((String) map.get("BYMONTH")));
                    if (!map.containsKey("AFTER")) {
                        String frequencyText = RecurrenceParser.frequencyText(map);
                        map.containsKey("ENGLISH");
                        String dayText = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        // One day name selects the singular format and more than one selects the
                        // plural.
                        int formatId = dayNames.size() == 1
                                ? R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_DAY_OF_Y_MONTH
                                : R.string.FORMAT_REPEAT_YEAR_FREQ_ON_THE_X_DAYS_OF_Y_MONTH;
                        text = String.format(instance.getString(formatId), frequencyText, dayText, monthName);
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String intervalValue = (String) map.get("INTERVAL");
                        int interval;
                        if (intervalValue != null) {
                            interval = NumberParser.parse(intervalValue);
                        } else {
                            interval = 1;
                        }
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_MONTH),
                                    dayChoices, monthName);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_MONTH_OF_THE_NTH_YEAR),
                                    dayChoices, monthName, RecurrenceParser.positionText(interval));
                        }
                    }
                } else if (freq.equals("MONTHLY") && hasByDay) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval;
                    if (intervalValue != null) {
                        interval = NumberParser.parse(intervalValue);
                    } else {
                        interval = 1;
                    }
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    int position = RecurrenceParser.collectDays(days, dayNames);
                    String positionText = RecurrenceParser.positionText(position);
                    String dayText;
                    boolean fallsOnDay;
                    if (map.get("BYSETPOS") != null && position == 0) {
                        positionText = RecurrenceParser.positionText(NumberParser.parse((String) map.get("BYSETPOS")));
                        int dayKind = RecurrenceParser.dayKind(days);
                        if (dayKind == 1) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            dayText = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        } else {
                            dayText = null;
                        }
                        if (dayKind == 0) {
                            dayText = String.format(instance.getString(R.string.FORMAT_REPEAT_INTERVAL_THAT_FALLS_ON_A_DAY_OR_DAYS),
                                    String.format(instance.getString(R.string.FORMAT_REPEAT_X_DAY),
                                    positionText),
                                    RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                    R.string.FORMAT_ITEM_OR_LAST_PAIR));
                            fallsOnDay = true;
                        } else {
                            fallsOnDay = false;
                        }
                    } else {
                        map.get("ENGLISH");
                        dayText = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        fallsOnDay = false;
                    }
                    // The fallsOnDay text already contains the position, so only the other forms
                    // get the positional separator.
                    if (!fallsOnDay) {
                        dayText = String.format(instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR),
                                positionText, dayText);
                    }
                    if (!map.containsKey("AFTER")) {
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_MONTH_ON_THE_X),
                                    dayText);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_X_ON_THE_Y),
                                    RecurrenceParser.frequencyText(map), dayText);
                        }
                    } else {
                        map.remove("AFTER");
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_MONTH),
                                    dayText);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_NTH_MONTH),
                                    dayText, RecurrenceParser.ordinalText(interval));
                        }
                    }
                } else if (hasByDay) {
                    String intervalValue = (String) map.get("INTERVAL");
                    int interval = intervalValue != null ? NumberParser.parse(intervalValue) : 1;
                    String[] days = ((String) map.get("BYDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String day : days) {
                        dayNames.add(RecurrenceParser.dayName(day));
                    }
                    ArrayList dayNamesCopy = new ArrayList<>(dayNames);
                    map.get("ENGLISH");
                    text = RecurrenceParser.joinItems(dayNamesCopy, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                            R.string.FORMAT_ITEM_JOIN_LAST);
                    // When the interval is not 1, weekday or weekend sets become the plural
                    // phrases inside the frequency format. When it is 1, they become the singular
                    // phrase with no frequency, and other day sets keep the joined names.
                    if (interval != 1) {
                        String frequencyText = RecurrenceParser.frequencyText(map);
                        int dayKind = RecurrenceParser.dayKind(days);
                        if (dayKind == 1) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKDAYS);
                        } else if (dayKind == 2) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAYS);
                        }
                        text = String.format(instance.getString(R.string.FORMAT_REPEAT_WEEK_FREQ_ON_X),
                                frequencyText, text);
                    } else {
                        int dayKind = RecurrenceParser.dayKind(days);
                        if (dayKind == 1) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKDAY);
                        } else if (dayKind == 2) {
                            text = instance.getString(R.string.FORMAT_REPEAT_WEEKEND_DAY);
                        }
                    }
                } else if (hasByMonthDay) {
                    String[] monthDays = ((String) map.get("BYMONTHDAY")).split(",");
                    ArrayList dayNames = new ArrayList<>();
                    for (String monthDay : monthDays) {
                        // Zero and positive days use ordinal text, and negative days use position
                        // text, as in the yearly BYMONTHDAY branch.
                        int day = NumberParser.parse(monthDay);
                        if (day >= 0) {
                            dayNames.add(RecurrenceParser.ordinalText(day));
                        } else if (day < 0) {
                            dayNames.add(RecurrenceParser.positionText(day));
                        }
                    }
                    // Only the exact text "28,29,30" with BYSETPOS "-1" is replaced. The single
                    // remaining entry makes the size check below choose the singular format.
                    if (((String) map.get("BYMONTHDAY")).equals("28,29,30") && map.containsKey("BYSETPOS")
                            && ((String) map.get("BYSETPOS")).equals("-1")) {
                        dayNames.clear();
                        dayNames.add(instance.getString(R.string.FORMAT_THIRTYTH_OR_THE_LAST_DAY));
                    }
                    if (!map.containsKey("AFTER")) {
                        String frequencyText = RecurrenceParser.frequencyText(map);
                        map.containsKey("ENGLISH");
                        String dayText = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_JOIN_LAST_PAIR,
                                R.string.FORMAT_ITEM_JOIN_LAST);
                        // One day name selects the singular format and more than one selects the
                        // plural.
                        int formatId = dayNames.size() == 1
                                ? R.string.FORMAT_REPEAT_MONTH_FREQ_ON_THE_X_DAY
                                : R.string.FORMAT_REPEAT_MONTH_FREQ_ON_THE_X_DAYS;
                        text = String.format(instance.getString(formatId), frequencyText, dayText);
                    } else {
                        map.remove("AFTER");
                        String dayChoices = RecurrenceParser.joinItems(dayNames, R.string.FORMAT_ITEM_OR_LAST_PAIR,
                                R.string.FORMAT_ITEM_OR_LAST_PAIR);
                        String intervalValue = (String) map.get("INTERVAL");
                        int interval;
                        if (intervalValue != null) {
                            interval = NumberParser.parse(intervalValue);
                        } else {
                            interval = 1;
                        }
                        if (interval == 1) {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_MONTH),
                                    dayChoices);
                        } else {
                            text = String.format(instance.getString(R.string.FORMAT_REPEAT_AFTER_THE_DAYS_OF_THE_NTH_MONTH),
                                    dayChoices, RecurrenceParser.ordinalText(interval));
                        }
                    }
                } else {
                    text = RecurrenceParser.frequencyText(map);
                }
                String count = (String) map.get("COUNT");
                String until = (String) map.get("UNTIL");
                RTMApplication app = parser.app;
                // The structured branches remove the AFTER marker once they have built their own
                // "after" wording, so this wrapper applies only to the plain-frequency and
                // BYDAY-only branches. With isEvery false, only those two branches get
                // FORMAT_REPEAT_AFTER_X, and the others are not wrapped twice.
                if (isEvery || map.containsKey("AFTER")) {
                    if (isEvery) {
                        if (count != null) {
                            text = String.format(app.getString(R.string.FORMAT_REPEAT_EVERY_X_FOR_Y_TIMES),
                                    text, count);
                        } else if (until != null) {
                            String untilFormat = app.getString(R.string.FORMAT_REPEAT_EVERY_X_UNTIL_Y);
                            String untilText;
                            // The literal text "null" counts as having no end date and produces an
                            // empty date part.
                            if (!until.equals("null")) {
                                // "yyyy-mm-dd hh:mm:ss" becomes "yyyymmddThhmmss"
                                if (until.indexOf("-") != -1) {
                                    until = until.replaceAll("^([0-9]{1,4})-([0-9]{1,2})-([0-9]{1,2}) ([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})",
                                            "$1$2$3T$4$5$6");
                                }
                                // Only the first eight characters are read, as year 0-4, month 4-6
                                // and day 6-8, and the time is set to midnight. Any failure, such
                                // as a string shorter than eight characters, leaves the date text
                                // empty instead of throwing.
                                try {
                                    int year = NumberParser.parse(until.substring(0, 4));
                                    int month = NumberParser.parse(until.substring(4, 6));
                                    int day = NumberParser.parse(until.substring(6, 8));
                                    untilText = app.formatDate(new Timestamp(year, month, day, 0, 0), false, true);
                                } catch (Exception e) {
                                    untilText = "";
                                }
                            } else {
                                untilText = "";
                            }
                            text = String.format(untilFormat, text, untilText);
                        } else {
                            text = String.format(app.getString(R.string.FORMAT_REPEAT_EVERY_X),
                                    text);
                        }
                    } else {
                        text = String.format(app.getString(R.string.FORMAT_REPEAT_AFTER_X),
                                text);
                    }
                }
                // Capitalized output only uppercases the first character and skips the
                // FORMAT_REPEATS_X wrapper. substring(0, 1) throws if text is empty.
                result = !capitalized ? String.format(app.getString(R.string.FORMAT_REPEATS_X), text)
                        : StringUtils2.builder(text.substring(0, 1).toUpperCase()).append(text.substring(1)).toString();
                cache.put(cacheKey, result);
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the alias mapped to name, or name itself when there is none. A null name returns
     * null without a lookup.
     */
    public final String resolveAlias(String name) {
        String alias;
        if (name != null) {
            alias = (String) aliasMap.get(name);
        } else {
            alias = null;
        }
        return alias != null ? alias : name;
    }
}
