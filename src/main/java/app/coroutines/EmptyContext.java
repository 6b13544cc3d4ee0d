package app.coroutines;

import java.io.Serializable;

import u8.p;

/**
 * Context with no elements: get finds nothing, minusKey returns itself, plus returns the other
 * context, and fold returns the initial value without calling the operation.
 */
public final class EmptyContext implements CoroutineContext, Serializable {

    /**
     * ContextFolder compares against this instance by identity, so this single instance must be
     * used for the empty context.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final Element get(ContextKey key) {
        v8.j.e(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        v8.j.e(context, "context");
        return context;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        v8.j.e(key, "key");
        return this;
    }

    @Override
    public final Object fold(Object initial, p operation) {
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
