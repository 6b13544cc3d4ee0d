package app.widgets;

/**
 * A form view that recolours itself from the current theme.
 */
public interface Formattable {
	void updateColors();
}
