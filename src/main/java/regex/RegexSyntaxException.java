package regex;

/**
 * Thrown by RegexCompiler for an expression that does not compile.
 */
public class RegexSyntaxException extends Exception {
    public RegexSyntaxException(String message) {
        super(message);
    }
}
