package app.tasks.ui;

/**
 * Listens for tab changes on an RTMTabSwitcher.
 */
public interface OnRTMTabChangedListener {
}
