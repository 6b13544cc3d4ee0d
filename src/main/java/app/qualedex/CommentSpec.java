/*
 * Span for a '//' comment, turned into a StringTaggedKey at lineStart plus the offset of the
 * slashes.
 */
package app.qualedex;

public final class CommentSpec extends TextSpec {

	public CommentSpec(final int start, final int end, final String text) {
		super(start, end, text);
	}

	@Override
	public final Token createToken(final int lineStart) {
		return new StringTaggedKey( lineStart + this.end, this.text );
	}
}
