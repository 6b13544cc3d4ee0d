package numbers;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the number at the start of a text, after any leading white space, and ignores what
 * follows, so "12abc" gives 12 and "2.5 km" gives 2.5. Null, or text that does not start with a
 * number, gives 0.
 */
public final class NumberParser {
    static final Pattern INTEGER = Pattern.compile("^\\s*[-+]?\\d+");
    static final Pattern DECIMAL = Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    static final List<String> WORDS = Arrays.asList("zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen", "twenty");

    static String leading(Pattern pattern, String text) {
        Matcher matcher = text != null ? pattern.matcher(text) : null;
        return matcher != null && matcher.find() ? matcher.group().trim() : "0";
    }

    public static Long parseLong(String text) {
        return Long.valueOf(leading(INTEGER, text));
    }

    public static int parseInt(String text) {
        return (int) parseLong(text).longValue();
    }

    public static int parse(String text) {
        return parseInt(text);
    }

    public static Double parseDouble(String text) {
        return Double.valueOf(leading(DECIMAL, text));
    }

    public static Double parseNumber(String text) {
        return parseDouble(text);
    }

    /**
     * "zero" to "twenty" give their value; any other text is read as digits.
     */
    public static Integer parseWordNumber(String text) {
        int index = text != null ? WORDS.indexOf(text.trim().toLowerCase()) : -1;
        return index >= 0 ? index : parseInt(text);
    }
}
