package app.vellera;

/**
 * The owner of an ActionMenuView; the menu reaches the host activity through it.
 */
public interface MenuDelegate {
	Object getHostActivity();
}
