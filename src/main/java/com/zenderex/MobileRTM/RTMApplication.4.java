package com.zenderex.MobileRTM;

import app.recurrence.SortComparator;

import android.app.Application;
import android.os.Handler;

import app.qualedex.ItemMap;
import app.qualedex.StateSaver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.model.Contact;
import app.model.NoteCache;
import app.model.Note;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.Task2;

import app.datetime.DateTimeTokens;
import app.datetime.MonthHolder;
import app.datetime.OrdinalHolder;
import app.datetime.RecurrenceParser;

import u7.b_2;

import database.DatabaseHolder;
import database.DatabaseOperationController;

/**
 * Application subclass holding app-wide state: static flags, plus per-instance maps of cached
 * tasks, notes, reminders and attachments keyed by id or series id.
 */
public class RTMApplication extends Application implements StateSaver {
    public static RTMApplication instance;
    public static boolean englishRepeatText = true;
    public static boolean isStarted;
    public static boolean isInForeground;
    public static boolean isSyncing;
    public static int selectedIndex = -1;
    public static String localeCode = "en_US";
    public static boolean useTabletLayout;
    public static boolean hasPendingChanges;
    public static boolean showCompleted;
    public static boolean isProAccount;
    public static boolean notificationsEnabled;
    public static boolean widgetsEnabled;
    public static boolean remindersEnabled;
    public static String pendingAction;
    public static String[] localeNames;
    public static b_2[] cachedDates;
    public static Contact currentContact;
    public static String currentContactId; // contact id
    public int state = 1;
    public long lastSyncTime = 0L;
    public long lastRefreshTime = 0L;
    public long lastActiveTime = 0L;
    public final ItemMap tasksById = new ItemMap();
    public final ItemMap notesById = new ItemMap();
    public final ItemMap attributesByListId = new ItemMap();
    public final ItemMap contactsById = new ItemMap();
    public final ItemMap historyCache = new ItemMap();
    public final ItemMap attachments = new ItemMap();
    public final ItemMap deletedItems = new ItemMap();
    public final ItemMap attachmentsByList = new ItemMap();
    public ItemMap listCacheA = new ItemMap();
    public final ItemMap listCacheC = new ItemMap();
    public final ItemMap deletedById = new ItemMap();
    public final ItemMap badgeCache = new ItemMap();

    /**
     * Returns 0 when findDueTasks yields nothing or its second element is true. Otherwise it
     * returns the count between the first element's instant and getFilterQuery's instant.
     */
    public final int dayDifference(final String taskTime) {
        final ArrayList attributes = this.findDueTasks(taskTime);
        if (attributes != null && attributes.size() > 0) {
            v7.d_2 cachedTime = (b_2) attributes.get(0);
            // This check comes before the null check. A true flag therefore returns 0 even when
            // the stored date is null.
            if ((Boolean) attributes.get(1)) {
                return 0;
            }
            v7.d_2 onAudioFocusChange = this.getFilterQuery();
            u7.i zeroDays = u7.i.m;
            // Either endpoint being null throws IllegalArgumentException rather than returning 0.
            if (onAudioFocusChange == null || cachedTime == null) {
                throw new IllegalArgumentException("ReadableInstant objects must not be null");
            }
            AtomicReference zoneNames = u7.e_2.a;
            u7.a_2 chronology = onAudioFocusChange.b();
            // When getFilterQuery carries no chronology, w7.u_2.R() is used instead. The first
            // argument is the stored instant and the second is the query's.
            int dayCount = (chronology == null ? w7.u_2.R() : chronology).h().c(cachedTime.l, onAudioFocusChange.l);
            v7.h period;
            // Integer.MIN_VALUE and Integer.MAX_VALUE map to their own shared constants. Counts 0
            // to 7 reuse shared instances, and any other value, negatives included, gets a new
            // one; for example, 10 becomes new u7.i(10).
            if (dayCount != Integer.MIN_VALUE) {
                if (dayCount != Integer.MAX_VALUE) {
                    switch (dayCount) {
                        case 0:
                            period = u7.i.m;
                            break;
                        case 1:
                            period = u7.i.n;
                            break;
                        case 2:
                            period = u7.i.o;
                            break;
                        case 3:
                            period = u7.i.p;
                            break;
                        case 4:
                            period = u7.i.q;
                            break;
                        case 5:
                            period = u7.i.r;
                            break;
                        case 6:
                            period = u7.i.s;
                            break;
                        case 7:
                            period = u7.i.t;
                            break;
                        default:
                            period = new u7.i(dayCount);
                            break;
                    }
                } else {
                    period = u7.i.u;
                }
            } else {
                period = u7.i.v;
            }
            // The caller gets the l field of the chosen instance, not dayCount directly.
            return period.l;
        }
        return 0;
    }

    /**
     * Reminders are filed by their task series id in deletedItems. That is the same map
     * copyListContents reads a series' reminder list from.
     */
    public final void saveReminder(final Reminder cachedTime, final boolean onAudioFocusChange) {
        updateListenerMap(cachedTime, onAudioFocusChange, cachedTime.taskSeriesId, this.deletedItems);
    }

    /**
     * The contact found is cached in the static currentContact. Once set, later calls skip both
     * lookups.
     */
    public final Contact getCurrentContact() {
        if (RTMApplication.currentContact == null) {
            final String userName = (String) RTMApplication.instance.getPreference(null, "auth.username");
            // The first contact whose userName matches the "auth.username" preference, ignoring
            // case, wins. A null stored name never matches.
            for (Contact next : (ArrayList<Contact>) this.getLocationValues()) {
                String cachedTime = next.userName;
                if (cachedTime != null && cachedTime.equalsIgnoreCase(userName)) {
                    RTMApplication.currentContact = next;
                    break;
                }
            }
        }
        // Falls back to contactsById only when the name search found nothing.
        if (RTMApplication.currentContact == null && RTMApplication.currentContactId != null) {
            RTMApplication.currentContact =
                    (Contact) this.contactsById.get(RTMApplication.currentContactId);
        }
        Contact current = RTMApplication.currentContact;
        // The placeholder with id "NOT_A_CONTACT" is not cached. While no contact matches, every
        // call repeats the scan and returns a new object, so callers should test the id rather
        // than null.
        if (current == null) {
            current = new Contact();
            current.id = "NOT_A_CONTACT";
        }
        return current;
    }

    /**
     * Returns null for null input. With englishRepeatText set, the text goes straight to the
     * store's parser. Otherwise it is lowercased and routed by locale prefix.
     */
    public final ArrayList parseLocalizedInput(final String arabicText) {
        final RecurrenceParser instance = this.getSettingsStore();
        ArrayList recurrence = null;
        if (arabicText != null) {
            if (RTMApplication.englishRepeatText) {
                recurrence = instance.parseRecurrence(arabicText);
            } else {
                String dateStr;
                try {
                    final DateTimeTokens localeParser = MonthHolder.INSTANCE;
                    // The locale is taken from the parser's context, not from the static
                    // localeCode.
                    final String localeStr = instance.context.locale.toString();
                    dateStr = arabicText.toLowerCase();
                    // Each replacement table holds pairs: the replacement at an even index, its pattern right after it.
                    int index = 0;
                    // A text that is empty after trimming, or that contains the locale's marker
                    // word, yields null without parsing.
                    if (localeStr.startsWith("ja")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u306a\u3057") < 0) {
                            // Japanese text is normalized before the pairs are applied. Other
                            // locales are not.
                            String normalized = RecurrenceParser.normalizeJapanese(trimmed);
                            String[] replacements = DateTimeTokens.JAPANESE_REPLACEMENTS;
                            // The bound must be even and no larger than the table's length: 68
                            // reads 34 pairs, the last at indexes 66 and 67. Pairs are applied in
                            // order with replaceAll, so each pattern is a regex and sees the
                            // output of the earlier ones.
                            for (; index < 68; index += 2) {
                                normalized = normalized.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(normalized);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("ko")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\uc5c6\uc74c") < 0) {
                            String[] replacements = DateTimeTokens.KOREAN_REPLACEMENTS;
                            for (; index < 72; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("ru")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0435\u0442") < 0) {
                            String[] replacements = DateTimeTokens.RUSSIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("fr")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("jamais") < 0) {
                            String[] replacements = DateTimeTokens.FRENCH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("nl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nooit") < 0) {
                            String[] replacements = DateTimeTokens.DUTCH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("it")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("mai") < 0) {
                            String[] replacements = DateTimeTokens.ITALIAN_REPLACEMENTS;
                            for (; index < 78; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("el")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u03c0\u03bf\u03c4\u03ad") < 0) {
                            String[] replacements = DateTimeTokens.GREEK_REPLACEMENTS;
                            for (; index < 60; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    // "nn" and "nb" are matched separately and use different tables, though they
                    // check the same marker word.
                    if (localeStr.startsWith("nn")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldri") < 0) {
                            String[] replacements = DateTimeTokens.NYNORSK_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("nb")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldri") < 0) {
                            String[] replacements = DateTimeTokens.BOKMAL_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sr")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0438\u043a\u0430\u0434\u0430") < 0) {
                            String[] replacements = DateTimeTokens.SERBIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("de")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("niemals") < 0) {
                            String[] replacements = DateTimeTokens.GERMAN_REPLACEMENTS;
                            for (; index < 80; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("da")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldrig") < 0) {
                            // The table is fetched inside the loop here, which gives the same
                            // result as fetching it once.
                            for (; index < 76; index += 2) {
                                String[] replacements = DateTimeTokens.DANISH_REPLACEMENTS;
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    // Chinese is matched on the full "zh_CN" or "zh_TW" prefix. Any other zh
                    // locale falls through to the default parser.
                    if (localeStr.startsWith("zh_CN")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u4ece\u4e0d") < 0) {
                            String[] replacements = DateTimeTokens.SIMPLIFIED_CHINESE_REPLACEMENTS;
                            for (; index < 68; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("zh_TW")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u6c38\u9060\u4e0d\u6703") < 0) {
                            String[] replacements = DateTimeTokens.TRADITIONAL_CHINESE_REPLACEMENTS;
                            for (; index < 58; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    // The Portuguese variants are handed to their own parsers with the lowercased
                    // but untrimmed text, and they skip the marker check.
                    if (localeStr.startsWith("pt_BR")) {
                        return DateTimeTokens.parseBrazilianPortuguese(dateStr);
                    }
                    if (localeStr.startsWith("pt_PT")) {
                        return DateTimeTokens.parseEuropeanPortuguese(dateStr);
                    }
                    if (localeStr.startsWith("pl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nigdy") < 0) {
                            String[] replacements = DateTimeTokens.POLISH_REPLACEMENTS;
                            for (; index < 72; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sl")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nikoli") < 0) {
                            String[] replacements = DateTimeTokens.SLOVENIAN_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("sv")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("aldrig") < 0) {
                            String[] replacements = DateTimeTokens.SWEDISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("cs")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nikdy") < 0) {
                            String[] replacements = DateTimeTokens.CZECH_REPLACEMENTS;
                            for (; index < 74; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("fi")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("ei koskaan") < 0) {
                            String[] replacements = DateTimeTokens.FINNISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("es")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("nunca") < 0) {
                            String[] replacements = DateTimeTokens.SPANISH_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                    if (localeStr.startsWith("uk")) {
                        if (dateStr == null) {
                            return recurrence;
                        }
                        String trimmed = dateStr.trim();
                        if (trimmed.length() != 0 && trimmed.indexOf("\u043d\u0456\u043a\u043e\u043b\u0438") < 0) {
                            String[] replacements = DateTimeTokens.UKRAINIAN_REPLACEMENTS;
                            for (; index < 76; index += 2) {
                                trimmed = trimmed.replaceAll(replacements[index + 1], replacements[index]);
                            }
                            recurrence = OrdinalHolder.INSTANCE.parseRecurrence(trimmed);
                        }
                        return recurrence;
                    }
                } catch (Exception ignored) {
                    // Any exception in the locale branches returns null, since recurrence is set
                    // only as a branch's last step.
                    return recurrence;
                }
                // Locales with no branch above parse the lowercased, untrimmed text with the
                // store's own parser.
                recurrence = instance.parseRecurrence(dateStr);
            }
        }
        return recurrence;
    }

    public final int getPosition(final String taskTime) {
        return this.getSettingsStore().parseDuration(taskTime);
    }

    /**
     * Registers newList and, unless reverseTags is set, copies the location, tags, notes,
     * reminders and attachments found under oldList's series id onto newList's series id. oldList
     * must be non-null in that case.
     */
    public final boolean copyListContents(final Task2 newList, final Task2 oldList, final boolean reverseTags) {
        final String taskId = newList.taskId;
        // The new task is stored and indexed under its task id whether or not anything is copied
        // from oldList.
        this.tasksById.put(taskId, newList);
        this.indexTask(newList);
        boolean b = false;
        if (!reverseTags) {
            final String seriesId = oldList.seriesId;
            final String s5 = (String) this.listCacheC.get(seriesId);
            // The return value reports only whether a location was copied. Tags, notes, reminders
            // and attachments do not affect it.
            if (s5 != null) {
                this.setTaskLocation(newList.seriesId, s5);
                b = true;
            } else {
                b = false;
            }
            final HashMap tags = (HashMap) this.attributesByListId.get(seriesId);
            if (tags != null) {
                this.updateTagsForList(newList.seriesId, tags, true, false);
            }
            final HashMap listLocations = (HashMap) this.listCacheA.get(seriesId);
            if (listLocations != null) {
                final ArrayList<Note> notes = new ArrayList<Note>(listLocations.size());
                for (final Note note : (Collection<Note>) listLocations.values()) {
                    final String id = newList.seriesId;
                    final Note note2 = new Note();
                    note2.id = note.id;
                    note2.series = id;
                    // load() runs before title and content are read, so the copy gets the note's
                    // body even when the source was not yet loaded.
                    note.load();
                    note2.title = note.title;
                    note2.content = note.getContent();
                    note2.dateCreated = note.dateCreated;
                    note2.dateLastModified = note.dateLastModified;
                    note2.dateDeleted = note.dateDeleted;
                    note2.compressed = note.compressed;
                    note2.compressedContent = note.compressedContent;
                    note2.loaded = note.loaded;
                    note2.sourceId = note.sourceId;
                    note2.sourceName = note.sourceName;
                    note2.genFrom = note.id;
                    notes.add(note2);
                }
                final NoteCache cache2 = Note.cache;
                if (notes.size() > 0) {
                    Collections.sort(notes, new SortComparator(14));
                    b_2 timestamp = new b_2();
                    // Notes are walked from the end of the sorted order. The note sorted last gets
                    // the starting timestamp, and each earlier note gets a later one.
                    for (int i = notes.size() - 1; i >= 0; --i) {
                        final Note value = notes.get(i);
                        // The id is replaced with a fresh UUID so the copy never shares an id with
                        // its source. The source id is kept in genFrom.
                        value.id = null;
                        value.dateLastModified = timestamp;
                        value.id = UUID.randomUUID().toString();
                        // A creation date carried over from the source is kept. Only a missing one
                        // takes the copy's timestamp.
                        if (value.dateCreated == null) {
                            value.dateCreated = timestamp;
                        }
                        Handler handler = DatabaseOperationController.handler;
                        DatabaseHolder.INSTANCE.performDbOperation(DatabaseOperationController.noteInsert(value, true));
                        // advance the modification time by one day for the next note
                        timestamp = timestamp.u(timestamp.m.t().a(1, timestamp.l));
                    }
                }
                final HashMap<String, Note> hashMap = new HashMap<String, Note>(listLocations.size());
                for (final Note value2 : notes) {
                    this.notesById.put(value2.id, value2);
                    hashMap.put(newList.seriesId, value2);
                }
                // A source with an empty note map still stores an empty map for the new series.
                this.listCacheA.put(newList.seriesId, hashMap);
            }
            final ArrayList<Reminder> reminders = (ArrayList<Reminder>) this.deletedItems.get(seriesId);
            if (reminders != null) {
                // Each reminder copy points at the new series and has its id cleared so a new one
                // is issued. The source id is recorded in generatedFromId.
                final ArrayList<Reminder> list5 = new ArrayList<Reminder>(reminders.size());
                for (final Reminder reminder : reminders) {
                    final Reminder reminder2 = new Reminder(reminder);
                    reminder2.reminderId = null;
                    reminder2.taskSeriesId = newList.seriesId;
                    reminder2.generatedFromId = reminder.reminderId;
                    list5.add(reminder2);
                }
                // All reminder copies share one modification timestamp, unlike the notes, which
                // each get a different one.
                b_2 timestamp2 = new b_2();
                for (final Reminder reminder3 : list5) {
                    reminder3.dateLastModified = timestamp2;
                    // The id was cleared above, so this is true for every copy made here. Each
                    // copy gets a new UUID, and the flag is passed on to the insert.
                    final boolean b2 = reminder3.reminderId == null;
                    if (b2) {
                        reminder3.reminderId = UUID.randomUUID().toString();
                    }
                    Handler handler = DatabaseOperationController.handler;
                    DatabaseHolder.INSTANCE
                            .performDbOperation(DatabaseOperationController
                                    .seriesReminderInsert(reminder3, b2));
                }
                this.deletedItems.put(newList.seriesId, list5);
                // Ids are assigned in the loop above, so historyCache is keyed by the new reminder
                // ids rather than null.
                for (final Reminder value3 : list5) {
                    this.historyCache.put(value3.reminderId, value3);
                }
            }
            final ArrayList<RtmAttachment> cache3 = (ArrayList<RtmAttachment>) this.attachmentsByList.get(seriesId);
            if (cache3 != null) {
                final ArrayList<RtmAttachment> list7 = new ArrayList<RtmAttachment>(cache3.size());
                for (final RtmAttachment rtmAttachment : cache3) {
                    final RtmAttachment rtmAttachment2 = new RtmAttachment(rtmAttachment);
                    // The id is cleared before insert. The attachments map is then keyed by
                    // whatever id the copy carries after insert returns.
                    rtmAttachment2.id = null;
                    rtmAttachment2.seriesId = newList.seriesId;
                    list7.add(rtmAttachment2);
                    rtmAttachment2.insert(null, null);
                    this.attachments.put(rtmAttachment2.id, rtmAttachment2);
                }
                this.attachmentsByList.put(newList.seriesId, list7);
            }
        }
        else {
            // With reverseTags set, nothing is copied from oldList. The only step is to map the
            // key "seriesId_sequenceNumber" to the new task id, and the method returns false.
            this.badgeCache.put(newList.seriesId + "_" + newList.sequenceNumber, newList.taskId);
        }
        return b;
    }
}
