/*
 * Holds two nullable values as an immutable, serializable pair with value equality on both fields.
 */
package runtime;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair implements Serializable {
    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }

    @Override
    public final int hashCode() {
        Object firstValue = this.first;
        // A null field counts as hash 0; e.g. fields hashing to 1 and 2 give 1*31 + 2 = 33, and
        // swapping them gives 63, so order matters.
        int result = (firstValue != null?firstValue.hashCode():0) * 31;
        Object secondValue = this.second;
        return result + (secondValue != null?secondValue.hashCode():0);
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance is equal at once; otherwise both fields are compared with a null-safe
        // equality, so two pairs of nulls are equal.
        if(this != other) {
            if(other instanceof Pair) {
                Pair otherPair = (Pair)other;
                if(Intrinsics.areEqual(this.first, otherPair.first) && Intrinsics.areEqual(this.second, otherPair.second)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object first;
    public final Object second;
}
