/*
 * Callback that receives the position of an item the user selected.
 */
package app.vellera;

public interface ItemSelectListener {
	void onItemSelected(int pos);
}
