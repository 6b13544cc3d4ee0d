package app.coroutines;

/**
 * Key for the continuation interceptor; the one shared INSTANCE is used both to look it up and to
 * remove it.
 */
public final class ElementKey implements ContextKey {
    public static final ElementKey INSTANCE = new ElementKey();
}
