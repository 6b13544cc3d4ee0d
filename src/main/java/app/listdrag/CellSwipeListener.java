package app.listdrag;

/**
 * Told when a task cell is swiped; the cell reaches the list through it (an AppDataSync).
 */
public interface CellSwipeListener {
}
