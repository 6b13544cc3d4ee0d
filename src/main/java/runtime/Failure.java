/*
 * Wraps a non-null Throwable as a serializable value whose equality, hash and text all come from
 * that exception.
 */
package runtime;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    @Override
    public final boolean equals(Object other) {
        return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ")";
    }

    public Failure(Throwable exception) {
        // A null exception is rejected here, which lets hashCode call exception.hashCode without a
        // check.
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    public final Throwable exception;
}
