package regex;

import java.nio.CharBuffer;
import java.util.regex.Matcher;

import app.net.MatchState;

/**
 * Matches a RegexPattern against the first end characters of an array. After each attempt starts
 * and ends hold every group's offsets (-1 for a group that took no part); toResult cuts the group
 * texts from input, which may differ from the matched array in case only.
 */
public final class RegexMatcher {
    public char[] input;
    public int[] starts;
    public int[] ends;
    public boolean matched;
    public MatchState lastResult;
    /**
     * Where the previous match ended; an empty match there is skipped. -100 when there is none.
     */
    public int searchFrom = -100;

    /**
     * A lower-case copy, for patterns that fold case.
     */
    public static char[] normalize(char[] chars) {
        char[] lower = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            lower[i] = Character.toLowerCase(chars[i]);
        }
        return lower;
    }

    /**
     * Finds the first match that begins at or after start.
     */
    public boolean match(RegexPattern pattern, char[] chars, int end, int start) {
        Matcher matcher = pattern.pattern.matcher(CharBuffer.wrap(chars, 0, end));
        boolean found = matcher.find(start);
        if (found && matcher.start() == searchFrom && matcher.end() == searchFrom) {
            found = searchFrom < end && matcher.find(searchFrom + 1);
        }
        return record(matcher, found);
    }

    /**
     * Matches only a match that begins at start.
     */
    public boolean search(RegexPattern pattern, char[] chars, int end, int start) {
        Matcher matcher = pattern.pattern.matcher(CharBuffer.wrap(chars, 0, end));
        return record(matcher, matcher.region(start, end).lookingAt());
    }

    boolean record(Matcher matcher, boolean found) {
        int count = matcher.groupCount() + 1;
        starts = new int[count];
        ends = new int[count];
        for (int g = 0; g < count; g++) {
            starts[g] = found ? matcher.start(g) : -1;
            ends[g] = found ? matcher.end(g) : -1;
        }
        matched = found;
        lastResult = null;
        return found;
    }

    public boolean hasGroup(int group) {
        return starts[group] != -1;
    }

    public MatchState toResult() {
        if (lastResult == null) {
            lastResult = new MatchState(input, starts, ends);
        }
        return lastResult;
    }
}
