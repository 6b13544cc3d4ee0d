/*
 * Computes a value once, on the first getValue, using double-checked locking: a volatile read
 * skips the lock once the value is set, and a second check under the lock lets the initializer run
 * only once even when threads race. The UNINITIALIZED_VALUE sentinel marks the not-yet-computed
 * state.
 */
package runtime;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SynchronizedLazy implements Lazy, Serializable {

    public final Object getValue() {
        Object result = this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if(result != uninitialized) {
            return result;
        } else {
            Object lockObject = this.lock;
            synchronized(lockObject) {
                result = this.value;
                if(result == uninitialized) {
                    Lambda init = this.initializer;
                    Intrinsics.checkNotNull(init);

                    // If the initializer throws, value keeps the sentinel and the initializer is
                    // kept, so the next call tries again.
                    result = ((Function0) init).invoke();
                    this.value = result;
                    // Dropping the initializer lets whatever it captured be collected once the
                    // value is stored.
                    this.initializer = null;
                }

                return result;
            }
        }
    }

    @Override
    public final boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final String toString() {
        // Checks before reading, so printing never triggers initialization.
        return isInitialized() ?String.valueOf(this.getValue()):"Lazy value not initialized yet.";
    }

    public SynchronizedLazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = (Lambda) initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    public Lambda initializer;
    public volatile Object value;
    public final Object lock;
}
