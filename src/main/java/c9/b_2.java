/*
 * Removes the indentation shared by all lines of a multi-line string. B splits the text into lines
 * and measures the leading whitespace of each non-blank line, taking the smallest count. It then
 * cuts that many characters from every line, drops a blank first or last line, and joins the rest
 * with "\n". Blank lines are detected with i.n from this package.
 */
package c9;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import k1.g0;

import v8.j;

public abstract class b_2 extends a.a_2 {
    public static String B(String str) {
        j.e(str, "<this>");
        List delimiters = Arrays.asList(new String[]{"\r\n", "\n", "\r"});
        j.d(delimiters, "asList(this)");
        // lines keeps every line, blank or not; the first/last rule and the cutting below run over
        // all of them, and only the indent measurement uses nonBlankLines.
        List lines = b9.g.K(new b9.c_2(new b9.c_2(str, new h(0, delimiters)), new b9.j(1, str)));
        ArrayList nonBlankLines = new ArrayList<>();
        for (Object line : lines) {
            if (!i.n((String) line)) {
                nonBlankLines.add(line);
            }
        }
        ArrayList indents = new ArrayList<>(nonBlankLines.size());
        for (Object line : nonBlankLines) {
            String text = (String) line;
            int indent = 0;
            // Characters count as indentation when they are Character.isWhitespace or isSpaceChar,
            // so non-breaking spaces count too; a line made only of such characters would count
            // its full length.
            while (true) {
                if (indent >= text.length()) {
                    indent = -1;
                    break;
                }
                char charAt = text.charAt(indent);
                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                    break;
                } else {
                    indent++;
                }
            }
            if (indent == -1) {
                indent = text.length();
            }
            indents.add(Integer.valueOf(indent));
        }
        Iterator it = indents.iterator();
        Comparable smallest;
        // With no non-blank lines, smallest stays null and the cut becomes 0. Example: lines "  a"
        // and "    b" give indents 2 and 4, so 2 characters are cut, leaving "a" and "  b".
        if (!it.hasNext()) {
            smallest = null;
        } else {
            smallest = (Comparable) it.next();
            while (it.hasNext()) {
                Comparable next = (Comparable) it.next();
                if (smallest.compareTo(next) > 0) {
                    smallest = next;
                }
            }
        }
        Integer minIndent = (Integer) smallest;
        int intValue = minIndent != null ? minIndent.intValue() : 0;
        int length = str.length();
        lines.size();
        int lastIndex = k8.g.G(lines);
        ArrayList trimmedLines = new ArrayList();
        Iterator lineIterator = lines.iterator();
        int index = 0;
        while (lineIterator.hasNext()) {
            int nextIndex = index + 1;
            if (index >= 0) {
                String line = (String) lineIterator.next();
                // A blank first or last line is set to null and left out, which removes the breaks
                // around text that opens and closes on lines of its own.
                if ((index == 0 || index == lastIndex) && i.n(line)) {
                    line = null;
                } else {
                    j.e(line, "<this>");
                    if (intValue >= 0) {
                        int startIndex = line.length();
                        // The cut is capped at the line's length, so an inner whitespace-only line
                        // shorter than the shared indent becomes empty instead of throwing.
                        if (intValue <= startIndex) {
                            startIndex = intValue;
                        }
                        line = line.substring(startIndex);
                        j.d(line, "this as java.lang.String).substring(startIndex)");
                    } else {
                        throw new IllegalArgumentException(g0.e(intValue, "Requested character count ", " is less than zero.").toString());
                    }
                }
                if (line != null) {
                    trimmedLines.add(line);
                }
                index = nextIndex;
            } else {
                // index can turn negative only after wrapping past Integer.MAX_VALUE lines.
                throw new ArithmeticException("Index overflow has happened.");
            }
        }
        // The builder is presized to the input's length.
        StringBuilder sb = new StringBuilder(length);
        k8.f.I(trimmedLines, sb, "\n", "", "", "...", null);
        String result = sb.toString();
        j.d(result, "mapIndexedNotNull { inde\u2026\"\\n\")\n        .toString()");
        return result;
    }
}
