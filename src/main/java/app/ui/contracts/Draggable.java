package app.ui.contracts;

/**
 * A row that can be shifted by an offset while rows around it move or it is swiped; the original
 * top and bottom are its place without the offset.
 */
public interface Draggable {
    void applyOffset(int offset);

    void resetOffset();

    int getOriginalTop();

    int getOriginalBottom();

    boolean isNotesMode();

    void onSwipeStart();

    void onSwipeEnd();
}
