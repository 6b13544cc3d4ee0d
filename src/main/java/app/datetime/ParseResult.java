/*
 * Pairs a Boolean validity flag with an untyped list of values; both references are final, but the
 * list's contents are not.
 */
package app.datetime;

import java.util.ArrayList;

public final class ParseResult {

    public final Boolean valid;
    public final ArrayList values;

    public ParseResult(Boolean valid, ArrayList values) {
        this.valid = valid;
        this.values = values;
    }
}
