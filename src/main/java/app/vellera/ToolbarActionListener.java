/*
 * Callback for a toolbar action, given the toolbar and the action code.
 */
package app.vellera;

public interface ToolbarActionListener
{
	void onAction(final ActionBarView toolbar, final int action);
}
