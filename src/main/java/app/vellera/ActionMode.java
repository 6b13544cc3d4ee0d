/*
 * Modes that ActionBar.setMode maps to button sets; NONE builds no buttons.
 */
package app.vellera;

public enum ActionMode
{
	NONE,
	EDIT_ADD,
	ADD_LOCATION,
	EDIT_GENERIC_ACTIVITY,
	DONE,
	MORE,
	TASK,
	MULTI_SAVE_ADD,
	MULTI_SAVE,
	MULTI_SAVE_ADD_TAG,
	MULTI_SAVE_ADD_LIST,
	FILTER_COLUMN
}
