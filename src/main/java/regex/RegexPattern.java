package regex;

import java.util.regex.Pattern;

/**
 * A compiled expression. When foldCase is set, callers match it against RegexMatcher.normalize'd
 * text.
 */
public final class RegexPattern {
    public final Pattern pattern;
    public final boolean foldCase;

    public RegexPattern(Pattern pattern) {
        this.pattern = pattern;
        this.foldCase = (pattern.flags() & Pattern.CASE_INSENSITIVE) != 0;
    }
}
