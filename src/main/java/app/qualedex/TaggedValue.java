/*
 * Holds an object and a boolean flag, both fixed at construction.
 */
package app.qualedex;

public final class TaggedValue {

    public final Object value;
    public final boolean flag;

    public TaggedValue(Object value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }
}
