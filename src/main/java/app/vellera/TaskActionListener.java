package app.vellera;

/**
 * Callback that receives the type code of the ActionBar button tapped.
 */
public interface TaskActionListener {
	void onActionSelected(int action);
}
