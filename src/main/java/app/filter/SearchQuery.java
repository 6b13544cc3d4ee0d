package app.filter;

import java.util.ArrayList;

/**
 * A search text split into terms, in text order. Each entry is "(", ")", one of the operators
 * "AND", "OR" and "NOT" (typed in any case), or a String[] {key, value}: "list:Work" gives
 * {"list", "Work"}, and a plain word or quoted phrase has the key "". A value may be quoted, and a
 * doubled quote inside stands for one quote.
 */
public final class SearchQuery {
    public final ArrayList terms = new ArrayList();

    public SearchQuery(String text) {
        int i = 0;
        int length = text.length();
        while (i < length) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '(' || ch == ')') {
                terms.add(String.valueOf(ch));
                i++;
            } else {
                // A colon ends the key, and a term without one is all value.
                String key = "";
                int start = i;
                while (i < length && !isEnd(text.charAt(i)) && text.charAt(i) != ':' && !isQuote(text.charAt(start))) {
                    i++;
                }
                if (i < length && text.charAt(i) == ':') {
                    key = text.substring(start, i);
                    start = ++i;
                } else {
                    i = start;
                }
                StringBuilder value = new StringBuilder();
                boolean quoted = i < length && isQuote(text.charAt(i));
                if (quoted) {
                    // Quoted text runs to the closing quote or the end of the text.
                    while (++i < length) {
                        if (isQuote(text.charAt(i))) {
                            if (i + 1 < length && isQuote(text.charAt(i + 1))) {
                                value.append(text.charAt(++i));
                                continue;
                            }
                            i++;
                            break;
                        }
                        value.append(text.charAt(i));
                    }
                } else {
                    while (i < length && !isEnd(text.charAt(i))) {
                        value.append(text.charAt(i++));
                    }
                }
                String word = value.toString();
                if (!quoted && key.length() == 0
                        && (word.equalsIgnoreCase("AND") || word.equalsIgnoreCase("OR") || word.equalsIgnoreCase("NOT"))) {
                    terms.add(word.toUpperCase());
                } else {
                    terms.add(new String[] {key, word});
                }
            }
        }
    }

    public static boolean isQuote(char ch) {
        return ch == '"' || ch == '\'';
    }

    static boolean isEnd(char ch) {
        return Character.isWhitespace(ch) || ch == '(' || ch == ')';
    }
}
