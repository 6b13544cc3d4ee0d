/*
 * Lists four action-button choices: none, sign-up, cancel with save, and OK.
 */
package app.vellera;

public enum ActionButtonType {
	NONE,
	SIGNUP,
	CANCEL_SAVE,
	OK
}
