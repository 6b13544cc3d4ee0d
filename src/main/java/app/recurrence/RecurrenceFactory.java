/*
 * Turns recurrence text into occurrence iterators. parseProperties unfolds the text and splits it
 * into rule and date properties. createDateSet turns a date list into a sorted ArrayIterator
 * without duplicates. createRuleIterator picks a date generator, a month generator, filters and an
 * end condition from a rule's parts and combines them into a BoundedIterator. createIterator
 * chains these steps through RecurrenceIterable, deriving the local start from an instant and a
 * zone.
 */
package app.recurrence;

import app.vellera.AppUtils;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.calendar.Frequency;
import app.calendar.WeekStart;
import app.calendar.WeekdayNum;
import app.dateutil.DateFilter;
import app.dateutil.DateUtil;
import calendar.CalendarProperty;
import calendar.RDateProperty;
import calendar.RRuleProperty;

import filters.AcceptAllFilter;
import filters.CompositeDateFilter;

import app.timezone.RuleTimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import recurrence.RecurrenceSet;
import time.Timestamp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class RecurrenceFactory {

	static {
		Logger.getLogger(RecurrenceFactory.class.getName());
	}

	/**
	 * Matches a line break (CRLF, CR or LF) followed by one space or tab, the iCalendar line fold;
	 * deleting it joins a folded line, e.g. "RRULE:FREQ=DAILY\r\n ;COUNT=3" becomes
	 * "RRULE:FREQ=DAILY;COUNT=3".
	 */
	public static final Pattern foldPattern = Pattern.compile("(?:\\r\\n?|\\n)[ \t]");
	/**
	 * Splits on runs of CR and LF, so blank lines between properties produce no empty entries.
	 */
	public static final Pattern newlinePattern = Pattern.compile("[\\r\\n]+");
	/**
	 * Accepts RRULE or EXRULE in any case, followed by a colon or a parameter semicolon; the next
	 * pattern does the same for RDATE and EXDATE.
	 */
	public static final Pattern rulePattern = Pattern.compile("^(?:R|EX)RULE[:;]", Pattern.CASE_INSENSITIVE);
	public static final Pattern datePattern = Pattern.compile("^(?:R|EX)DATE[:;]", Pattern.CASE_INSENSITIVE);

	
	
	public static ArrayIterator createDateSet(RDateProperty property)
	{
		// Starting empty means a property with null dates yields an empty iterator; otherwise the
		// clone keeps the sort from reordering the property's own array.
		CalendarDate[] dates = new CalendarDate[0];
		CalendarDate[] dates2 = property.dates;
		if (dates2 != null)
		{
			dates = dates2.clone();
		}
		
		// sort..
		Arrays.sort(dates);
		
		// remove duplicates..
		int index = 0;
		// Compacts in place: index marks the last kept date, and a date is copied forward only if
		// it differs from that one, which drops every duplicate because the array is sorted. E.g.
		// [3,1,3,2] sorts to [1,2,3,3], index ends at 2, and three dates are kept.
		for (int i = 1; i < dates.length; i += 1)
		{
			if (!dates[i].equals(dates[index]))
			{
				dates[++index] = dates[i];
			}
		}
		
		int index2 = index + 1;
		// For an empty array index2 is 1, which is not below 0, so the empty array is returned
		// unchanged.
		if (index2 < dates.length)
		{
			CalendarDate[] dates3 = new CalendarDate[index2];
			System.arraycopy(dates, 0, dates3, 0, index2);
			dates = dates3;
		}
		
		return new ArrayIterator(dates);
	}
	
	
	public static BoundedIterator createRuleIterator(RRuleProperty rrule, CalendarDateTime start, RuleTimeZone ruleTimeZone) {
		Frequency freq = rrule.frequency;
		WeekStart weekStart = rrule.weekStart;
		CalendarDate until = rrule.until;
		int count = rrule.count;
		int interval = rrule.interval;

		WeekdayNum[] byDay = (WeekdayNum[])rrule.byDay.toArray(new WeekdayNum[0]);

		int[] byMonth = rrule.byMonth,
			byMonthDay = rrule.byMonthDay,
			byWeekNo = rrule.byWeekNo,
			byYearDay = rrule.byYearDay,
			bySetPos = rrule.bySetPos,
			byHour = rrule.byHour,
			byMinute = rrule.byMinute,
			bySecond = rrule.bySecond;
		
		CalendarDateTime timeStamp = null;
		
		// a single hour, minute or second value fixes the time of day
		if (1 == (byHour.length | byMinute.length | bySecond.length)) {
			// The bitwise OR of the three lengths equals 1 only when each list has zero or one
			// entry and at least one has exactly one; e.g. lengths 1,1,0 give 1, while 1,2,0 give
			// 3 and leave timeStamp null. The date parts are zero, and any missing time part comes
			// from start.
			timeStamp = new CalendarDateTime(0, 0, 0,
				1 == byHour.length ? byHour[0] : start.hour,
				1 == byMinute.length ? byMinute[0] : start.minute,
				1 == bySecond.length ? bySecond[0] : start.second);
		}
		
		
		// A zero or negative interval is treated as 1.
		if (interval <= 0)
		{
			interval = 1;
		}
		if (weekStart == null)
		{
			weekStart = WeekStart.MO;
		}

		
		// only yearly rules step the advancer by the interval
		int dategenInterval = 1;
		if (freq == Frequency.YEARLY)
		{
			dategenInterval = interval;
		}
		
		
		
		// Monthly rules take their interval through the MonthGenerator below, and daily and weekly
		// rules through their generator or a WeekIntervalFilter, so for those frequencies the
		// advancer keeps a step of 1.
		DateAdvancer advancer = new DateAdvancer(start, dategenInterval);
		ArrayList arrayList = new ArrayList();
		
		DateGenerator dategen = null, maybeGenerator = null;

		// Only the four listed ordinals are handled; any other frequency reaches the default and
		// throws.
		switch (freq.ordinal())
		{
			
			case 3 /*DAILY*/: {
				// Without BYMONTHDAY the generator steps by the interval in days; with it, only
				// those month days are produced, and the interval is not passed to that generator.
				if (byMonthDay.length == 0)
				{
					dategen = new IntervalGenerator(start, interval);
				}
				else
				{
					int[] array2 = AppUtils.reverseArray(byMonthDay);
					dategen = new ByMonthDayGenerator(start, array2);
				}
				// In a daily rule BYDAY never generates dates; it only filters the dates produced.
				if (byDay.length != 0)
				{
					arrayList.add(new DayFilter(true, weekStart, byDay));
				}
			}
			break;
				
			case 4 /*WEEKLY*/: {
				if (byDay.length != 0)
				{
					WeekdayNum[] byDayArr = byDay.clone();
					dategen = new ByDayGenerator(start, false, byDayArr);
					// With BYDAY the interval is not given to the generator, so an interval above
					// 1 is applied by a WeekIntervalFilter built from start and weekStart.
					if (interval > 1)
					{
						arrayList.add(new WeekIntervalFilter(start, weekStart, interval));
					}
				}
				else
				{
					// Without BYDAY the generator steps 7 days per interval; e.g. interval 2 gives
					// a 14-day step.
					int weeklyinterval = 7 * interval;
					dategen = new IntervalGenerator(start, weeklyinterval);
				}
				if (byMonthDay.length != 0)
				{
					// In a weekly rule BYMONTHDAY only filters the generated days.
					arrayList.add(new ValueFilter(1, byMonthDay));
				}
			}
			break;
				
				
				
			case 5 /*MONTHLY*/:
			
			case 6 /*YEARLY*/: {
				
				boolean isyear = (freq == Frequency.YEARLY);
				
				// The generator is chosen by the first part present, in this order: BYYEARDAY
				// (yearly only), BYMONTHDAY, BYWEEKNO (yearly only), BYDAY, and otherwise the
				// start's day of month. The other parts act only where they are added as filters
				// below.
				if (freq.ordinal() == 6 && byYearDay.length != 0)
				{
					int[] array2 = AppUtils.reverseArray(byYearDay);
					dategen = new ByYearDayGenerator(start, array2);
					if (byDay.length != 0)
					{
						arrayList.add(new DayFilter(true, weekStart, byDay));
					}
					
					if (byMonthDay.length != 0)
					{
						arrayList.add(new ValueFilter(1, byMonthDay));
					}
				}
				else
				{
					if (byMonthDay.length != 0)
					{
						int[] array2 = AppUtils.reverseArray(byMonthDay);
						dategen = new ByMonthDayGenerator(start, array2);
						if (byDay.length != 0)
						{
							// The DayFilter's first flag is true here only for yearly rules, while
							// every other DayFilter in this method passes true.
							arrayList.add(new DayFilter(freq == Frequency.YEARLY, weekStart, byDay));
						}
					}
					else
					{
						// BYWEEKNO counts only for yearly rules and only when BYMONTHDAY is absent.
						if ((byWeekNo.length != 0) && isyear)
						{
							int[] array2 = AppUtils.reverseArray(byWeekNo);
							dategen = new ByWeekNoGenerator(start, weekStart, array2);
							if (byDay.length != 0)
							{
								arrayList.add(new DayFilter(true, weekStart, byDay));
							}
						}
						else
						{
							// no further restrictions: fall back to the start date's values
							if (byDay.length == 0)
							{
								// A yearly rule with no BY parts keeps the start's month; the
								// BYMONTH branch below replaces this generator when that list
								// is not empty.
								if (isyear)
								{
									// E.g. a yearly rule starting on day 15 of month 3 limits
									// months to 3 and days to 15.
									int origmonth = start.month;
									int[] array2 = AppUtils.reverseArray(new int[] {origmonth});
									maybeGenerator = new ByMonthGenerator(start, array2);
								}
								// A monthly rule with no BY parts likewise keeps the start's day
								// of month.
								int origDay = start.day;
								int[] array2 = AppUtils.reverseArray(new int[] {origDay});
								dategen = new ByMonthDayGenerator(start, array2);
							}
							else
							{
								// specificDays is true only for a yearly rule without BYMONTH.
								boolean specificDays = isyear && (byMonth.length == 0);
								WeekdayNum[] byDayArr = byDay.clone();
								dategen = new ByDayGenerator(start, specificDays, byDayArr);
							}
						}
					}
				}
			}
			break;
				
			
			
			default:
				throw new IllegalArgumentException("Can't iterate more frequently than daily");
			
		}
		
		
		// BYMONTH replaces any month-level generator chosen above. Otherwise, if none was
		// chosen, months are stepped by the interval for monthly rules and by 1 for all others.
		if (byMonth.length != 0)
		{
			int[] array2 = AppUtils.reverseArray(byMonth);
			maybeGenerator = new ByMonthGenerator(start, array2);
		}
		else if (maybeGenerator == null)
		{
			// E.g. FREQ=MONTHLY;INTERVAL=3 gives a month step of 3, while a yearly rule keeps 1
			// here and steps years through the advancer.
			int monthinterval = 1;
			if (freq == Frequency.MONTHLY)
			{
				monthinterval = interval;
			}
			maybeGenerator = new MonthGenerator(start, monthinterval);
		}
		
		// the end condition: count, until or none
		DateFilter endfilter = AcceptAllFilter.INSTANCE;
		// COUNT is checked first, so a rule with both COUNT and UNTIL ends by count only; a count
		// of 0 means no count.
		if (count != 0)
		{
			endfilter = new CountFilter(count);
		}
		else if (until != null)
		{
			// A date-only UNTIL becomes midnight of that day, so the bound is compared as a
			// date-time at 00:00:00.
			if (until instanceof CalendarDateTime == false)
			{
				SimpleTimeZone defaultZone = DateUtil.defaultZone;
				until = new CalendarDateTime(until.year, until.month, until.day, 0, 0, 0);
			}
			endfilter = new ValueFilter(0, until);
		}
		
		
		// combine the collected filters
		DateFilter resultfilter = AcceptAllFilter.INSTANCE;
		
		switch (arrayList.size())
		{
			case 0: resultfilter = AcceptAllFilter.INSTANCE; break;
			// A single filter is used directly, without a composite wrapper.
			case 1: resultfilter = (DateFilter) arrayList.get(0); break;
			default: {
				DateFilter[] filtersarr = (DateFilter[])arrayList.toArray(new DateFilter[0]);
				resultfilter = new CompositeDateFilter(filtersarr);
				break;
			}
		}
		
		DateGenerator filtergen;
		if (bySetPos.length == 0)
		{
			filtergen = new FilteredGenerator(dategen, maybeGenerator, advancer, resultfilter);
		}
		else
		{
			// BYSETPOS is applied only for weekly, monthly and yearly rules; a daily rule ignores
			// it and uses the plain filtered generator.
			switch (freq.ordinal())
			{
				case 4 /*WEEKLY*/:
				case 5 /*MONTHLY*/:
				case 6 /*YEARLY*/: {
					
					int[] neginarea = AppUtils.reverseArray(bySetPos);
					FilteredGenerator fullgen = new FilteredGenerator(dategen, maybeGenerator, advancer, resultfilter);
					// lastPos and firstPositive are taken from the last and first entries of the
					// array returned by reverseArray, not from bySetPos as written.
					int lastPos = neginarea[neginarea.length - 1];
					boolean firstPositive = neginarea[0] > 0;
					
					filtergen = new RuleGenerator(
						freq,
						advancer,
						maybeGenerator,
						weekStart,
						fullgen,
						firstPositive,
						lastPos,
						neginarea
						);
					break;
				}
				
				default: {
					filtergen = new FilteredGenerator(dategen, maybeGenerator, advancer, resultfilter);
					break;
				}
				
			}
		}
		
		// The advancer and maybeGenerator passed here are the same objects already given to the
		// generators above, so the iterator and its generators share their state.
		return new BoundedIterator(start, ruleTimeZone, endfilter, filtergen, advancer, maybeGenerator, timeStamp);
	}

	
	/**
	 * Reads the RRULE, EXRULE, RDATE and EXDATE lines of rdata (folded lines joined); date-times
	 * without a Z are in the given zone. Any other line is a ParseException.
	 */
	public static CalendarProperty[] parseProperties(String rdata, RuleTimeZone ruleTimeZone) throws ParseException {
		// Unfolding comes first and trimming second, so text made only of whitespace returns an
		// empty array without any parsing.
		String unfolded = foldPattern.matcher(rdata).replaceAll("").trim();
		if (unfolded.length() == 0)
		{
			return new CalendarProperty[0];
		}
		// Each slot is either filled or the method throws, so no slot is null on return.
		String[] lines = newlinePattern.split(unfolded);
		CalendarProperty[] properties = new CalendarProperty[lines.length];
		for (int i = 0; i < lines.length; i += 1)
		{
			String line = lines[i].trim();
			if (rulePattern.matcher(line).find())
			{
				// EXRULE lines also become RRuleProperty objects; RecurrenceIterable tells them
				// apart by the property name.
				properties[i] = new RRuleProperty(line);
			}
			else if (datePattern.matcher(line).find())
			{
				properties[i] = new RDateProperty(line, ruleTimeZone);
			}
			else
			{
				// The error offset is the index of the line, not a character position; e.g. a bad
				// second line gives offset 1.
				throw new ParseException(line, i);
			}
		}
		return properties;
	}
	
	
	/**
	 * The occurrences of the RRULE, EXRULE, RDATE and EXDATE lines in rdata, as UTC timestamps,
	 * for a series that starts at start in zone.
	 */
	public static RecurrenceSet createIterator(String rdata, Timestamp start, DateTimeZone zone) throws ParseException {
		RuleTimeZone ruleTimeZone = new RuleTimeZone(zone);
		// Converts the instant to wall-clock fields in zone; milliseconds are dropped, so the
		// series starts on a whole second.
		DateTime local = start.toDateTime(zone);
		CalendarDateTime dtStart = new CalendarDateTime(local.getYear(), local.getMonthOfYear(), local.getDayOfMonth(), local.getHourOfDay(), local.getMinuteOfHour(), local.getSecondOfMinute());
		// The RecurrenceSet returned by RecurrenceIterable is wrapped once more in a new
		// RecurrenceSet.
		return new RecurrenceSet(new RecurrenceIterable(dtStart, ruleTimeZone, parseProperties(rdata, ruleTimeZone)).iterator());
	}
}
