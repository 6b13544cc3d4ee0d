/*
 * Holds a single UndoToastView, created once when the class is initialized.
 */
package app.ui;

public abstract class SharedInstances {
    public static final UndoToastView shared = new UndoToastView();
}
