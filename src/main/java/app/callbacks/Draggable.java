package app.callbacks;

/**
 * A list row that takes part in dragging; canDrag tells whether it may be picked up.
 */
public interface Draggable {
    boolean canDrag();

    void onDragStarted();

    void onDragMoved(int x);

    void onDragEnded();

    void onDragCancelled();

    int getPosition();

    int getOriginalTop();

    int getOriginalBottom();
}
