package app.listrows;

/**
 * Marks a list cell that can be swiped sideways.
 */
public interface SwipeCallback {
}
