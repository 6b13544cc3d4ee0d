package app.coroutines;

import u8.p;

/**
 * Keyed collection of elements that can be looked up, removed by key, merged and folded;
 * EmptyContext holds none.
 */
public interface CoroutineContext {

    Object fold(Object initial, p operation);

    Element get(ContextKey key);

    CoroutineContext minusKey(ContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
