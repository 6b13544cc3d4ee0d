package app.coroutines;

/**
 * The element stored under ElementKey; ContextFolder keeps it at the outer end when contexts are
 * merged.
 */
public interface ContinuationInterceptor extends Element {
}
