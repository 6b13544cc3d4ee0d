/*
 * Compiles an expression with java.util.regex, turning a syntax error into a checked
 * RegexSyntaxException with the same message.
 */
package regex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class RegexCompiler {

    public RegexPattern compile(String expression) throws RegexSyntaxException {
        try {
            return new RegexPattern(Pattern.compile(expression));
        } catch (PatternSyntaxException e) {
            throw new RegexSyntaxException(e.getMessage());
        }
    }
}
