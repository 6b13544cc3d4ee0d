package app.ui;

/**
 * A screen that hosts the shared undo toast in place of the main screen.
 */
public interface ToastDelegate
{
}
