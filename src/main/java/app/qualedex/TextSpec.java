/*
 * Span that adds the matched text; its own payload is always empty.
 */
package app.qualedex;

public class TextSpec extends TokenSpec {

	public final String text;

	public TextSpec(final int start, final int end, final String text) {
		super(start, end, "");
		this.text = text;
	}

}
