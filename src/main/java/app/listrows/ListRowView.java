package app.listrows;

/**
 * A row of a list that knows the adapter position it was bound to.
 */
public interface ListRowView {
    int getPosition();
}
