/*
 * A fixed version constant, shared through CURRENT, whose ordering, equality and hash all use the
 * single packed integer.
 */
package runtime;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

/**
 * The version 1.8.22, stored packed as (major << 16) + (minor << 8) + patch.
 */
public final class Version implements Comparable {
    public static final Version CURRENT = new Version();

    public final int encoded;

    @Override
    public final String toString() {
        return "1.8.22";
    }

    @Override
    public final int compareTo(Object o) {
        // The result is the difference of the packed values, e.g. against a packed 67584 this
        // gives 22; its sign gives the order.
        Version other = (Version) o;
        Intrinsics.checkNotNullParameter(other, "other");
        return this.encoded - other.encoded;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else {
            Version otherVersion = other instanceof Version?(Version)other:null;
            return otherVersion == null?false:this.encoded == otherVersion.encoded;
        }
    }

    @Override
    public final int hashCode() {
        return this.encoded;
    }

    public Version() {
        // Each component must fit in 0..255, one byte, or the shifted fields would overlap and the
        // packed values would not order correctly.
        if (!new IntRange(0, 255).contains(1) || !new IntRange(0, 255).contains(8) || !new IntRange(0, 255).contains(22)) {
            throw new IllegalArgumentException("Version components are out of range: 1.8.22");
        }

        // (1 << 16) + (8 << 8) + 22
        this.encoded = 67606;
    }
}
