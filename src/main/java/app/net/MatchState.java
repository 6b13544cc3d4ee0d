package app.net;

/**
 * The groups of one regex.RegexMatcher match: offsets holds each group's start and ends its end in
 * input, both -1 for a group that took no part.
 */
public final class MatchState {
    public final char[] input;
    public final int[] offsets;
    public final int[] ends;

    public MatchState(char[] input, int[] offsets, int[] ends) {
        this.input = input;
        this.offsets = offsets;
        this.ends = ends;
    }

    /**
     * Null for a group that took no part.
     */
    public String group(int group) {
        return offsets[group] == -1 ? null : new String(input, offsets[group], ends[group] - offsets[group]);
    }
}
