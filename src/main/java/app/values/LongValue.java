/*
 * Immutable wrapper around a single long value, set once in the constructor.
 */
package app.values;

public final class LongValue {
    public final long value;

    public LongValue(long value) {
        this.value = value;
    }
}
