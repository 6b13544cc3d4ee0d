/*
 * Provides static string helpers: substring search with optional case folding, region comparison,
 * a prefix test, the text after a delimiter or after the last dot, and a blank check used by b_2.
 * F is the core search: it takes a fast String.indexOf path when it can and otherwise steps offset
 * by offset using H or I. G, C and K reach F with case-sensitive matching, and G can force the
 * start to 0 through bit 2 of a mask. No helper keeps any state, and most pass their arguments to
 * j.e first.
 */
package c9;

import java.util.Collection;
import java.util.Iterator;

import k8.r;

import v8.j;

public abstract class i extends g {
    public static boolean C(String str, String other) {
        // Mask 2 makes G ignore the start index, so the whole string is searched case-sensitively;
        // an empty other is found at 0, so it counts as contained.
        return G(str, other, 0, 2) >= 0;
    }

    public static boolean D(String str, String other) {
        // Two nulls compare equal and a null str against a non-null other is false; otherwise
        // equalsIgnoreCase decides, returning false for a null other.
        if (str == null) {
            return other == null;
        }
        return str.equalsIgnoreCase(other);
    }

    public static final int E(CharSequence charSequence) {
        j.e(charSequence, "<this>");
        // Gives the index of the last character, or -1 for an empty sequence.
        return charSequence.length() - 1;
    }

    public static final int F(CharSequence charSequence, String str, int startIndex, boolean ignoreCase) {
        int first;
        int found;
        j.e(charSequence, "<this>");
        j.e(str, "string");
        // On the fast path String.indexOf treats a negative start as 0 and returns -1 for a start
        // past the end.
        if (!ignoreCase && (charSequence instanceof String)) {
            first = ((String) charSequence).indexOf(str, startIndex);
        } else {
            int length = charSequence.length();
            if (startIndex < 0) {
                startIndex = 0;
            }
            z8.a_2 range = new z8.c_2(startIndex, length > charSequence.length() ? charSequence.length() : length);
            if (!(charSequence instanceof String) || !(str instanceof String)) {
                first = range.l;
                int last = range.m;
                int step = range.n;
                // This condition holds only for an empty range, giving -1; for example, a start of
                // 5 in a 3-character text.
                if ((step <= 0 || first > last) && (step >= 0 || last > first)) {
                    found = -1;
                } else {
                    while (true) {
                        if (I(str, charSequence, first, str.length(), ignoreCase)) {
                            found = first;
                            break;
                        } else if (first == last) {
                            found = -1;
                            break;
                        } else {
                            first += step;
                        }
                    }
                }
                return found;
            }
            first = range.l;
            int last = range.m;
            int step = range.n;
            if ((step <= 0 || first > last) && (step >= 0 || last > first)) {
                return -1;
            }
            while (true) {
                // String text searched with ignoreCase uses regionMatches through H at each
                // offset.
                if (H(str, 0, ignoreCase, (String) charSequence, first, str.length())) {
                    break;
                } else if (first == last) {
                    return -1;
                } else {
                    first += step;
                }
            }
        }
        return first;
    }

    public static int G(CharSequence charSequence, String str, int startIndex, int mask) {
        // Bit 2 of mask replaces startIndex with 0, and the search here is always case-sensitive.
        return F(charSequence, str, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    public static final boolean H(String str, int thisOffset, boolean ignoreCase, String other, int otherOffset, int length) {
        j.e(str, "<this>");
        j.e(other, "other");
        // regionMatches returns false rather than throwing when either region runs past its
        // string.
        return !ignoreCase ? str.regionMatches(thisOffset, other, otherOffset, length) : str.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static final boolean I(String str, CharSequence charSequence, int otherOffset, int length, boolean ignoreCase) {
        j.e(str, "<this>");
        j.e(charSequence, "other");
        // Returns false for a negative offset, a length greater than str, or a needle that would
        // run past the end of charSequence.
        if (otherOffset < 0 || str.length() - length < 0 || otherOffset > charSequence.length() - length) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            char charAt = str.charAt(index);
            char charAt2 = charSequence.charAt(otherOffset + index);
            if (charAt != charAt2) {
                if (ignoreCase) {
                    // The upper-case forms are compared first, then the lower-case forms of those,
                    // so letters whose upper-case forms differ but share a lower-case form still
                    // match.
                    char upper = Character.toUpperCase(charAt);
                    char upper2 = Character.toUpperCase(charAt2);
                    if (upper == upper2 || Character.toLowerCase(upper) == Character.toLowerCase(upper2)) {
                        continue;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static boolean J(String str, String prefix) {
        j.e(str, "<this>");
        // Uses String.startsWith, so an empty prefix always matches.
        return str.startsWith(prefix);
    }

    public static String K(String str, String delimiter) {
        j.e(delimiter, "delimiter");
        // Mask 6 has bit 2 set, so the delimiter is searched for from index 0. Example: "a=b=c"
        // with "=" finds index 1 and returns "b=c"; with no match, str comes back unchanged.
        int index = G(str, delimiter, 0, 6);
        if (index != -1) {
            String substring = str.substring(delimiter.length() + index, str.length());
            j.d(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            return substring;
        }
        return str;
    }

    public static String L(String str) {
        j.e(str, "<this>");
        j.e(str, "missingDelimiterValue");
        // Searches backwards from the last index. "com.x.Y" gives "Y", a string with no dot is
        // returned as is, and a trailing dot gives an empty string.
        int lastIndexOf = str.lastIndexOf('.', E(str));
        if (lastIndexOf == -1) {
            return str;
        }
        String substring = str.substring(lastIndexOf + 1, str.length());
        j.d(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return substring;
    }

    public static boolean n(CharSequence charSequence) {
        j.e(charSequence, "<this>");
        // Empty input counts as blank.
        if (charSequence.length() == 0) {
            return true;
        }
        z8.a_2 indices = new z8.c_2(0, charSequence.length() - 1);
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
            Iterator iterator = indices.iterator();
            char charAt;
            // The loop returns false at the first character that is neither Character.isWhitespace
            // nor isSpaceChar; the true returns cover the remaining outcomes.
            do {
                if (!((z8.b_2) iterator).n) {
                    return true;
                }
                charAt = charSequence.charAt(((r) iterator).b());
            } while (Character.isWhitespace(charAt) || Character.isSpaceChar(charAt));
            return false;
        }
        return true;
    }
}
