/*
 * The four text size steps, SMALL to HUGE, that FontManager chooses between.
 */
package app.qualedex;

public enum FontSize {
	SMALL,
	NORMAL,
	LARGE,
	HUGE;
}
