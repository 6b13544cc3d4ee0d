package controls;

/**
 * A form control that reports where it belongs among the rows of an edit form.
 */
public interface ControlTypeProvider {
	int HORIZONTAL = 0;
	int VERTICAL = 1;

	int getDesiredPositionInForm();
}
