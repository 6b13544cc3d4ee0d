/*
 * Word span from parseToken; repeating is true only for the one-word '*', '@' and '!' cases.
 */
package app.qualedex;

public final class RepeatSpec extends TextSpec {

	public final boolean repeating;

	public RepeatSpec(final int start, final String text, final boolean repeating) {
		super(start, 0, text);
		this.repeating = repeating;
	}
}
