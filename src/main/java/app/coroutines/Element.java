package app.coroutines;

/**
 * A single context entry, which is also a context holding only itself, identified by its key.
 */
public interface Element extends CoroutineContext {

    ContextKey getKey();
}
