package app.coroutines;

import app.analytics.AnalyticsTracker;
import app.qualedex.AppUtils2;
import u8.p;

/**
 * Base for an element that is itself a one-entry context. Fold calls the operation once with this
 * element. Lookup and removal by key are left to AppUtils2.
 */
public abstract class AbstractCoroutineElement implements Element {
    private final ContextKey key;

    @Override
    public Element get(ContextKey otherKey) {
        return AppUtils2.getElement(this, otherKey);
    }

    @Override
    public Object fold(Object initial, p operation) {
        v8.j.e(operation, "operation");
        return operation.invoke(initial, this);
    }

    @Override
    public CoroutineContext minusKey(ContextKey otherKey) {
        return AppUtils2.minusElementKey(this, otherKey);
    }

    public AbstractCoroutineElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        v8.j.e(context, "context");
        return AnalyticsTracker.plusContext(this, context);
    }
}
