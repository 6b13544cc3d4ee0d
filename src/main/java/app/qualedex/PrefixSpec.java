/*
 * Span for a marker token from parseToken, turned into a FlaggedKey at lineStart plus end.
 * parseToken sets hasDate only for quoted text and hasTime only for one-word '*', '@' and '!'
 * values.
 */
package app.qualedex;

public final class PrefixSpec extends TokenSpec {

	public final char marker;
	public final String text;
	public final boolean hasDate;
	public final boolean hasTime;

	public PrefixSpec(final int start, final int end, final char marker, final String text, final boolean hasDate, final boolean hasTime) {
		super(start, end, "");
		this.marker = marker;
		this.text = text;
		this.hasDate = hasDate;
		this.hasTime = hasTime;
	}

	@Override
	public final Token createToken(final int lineStart) {
		return new FlaggedKey( lineStart + this.end, this.marker, this.text, this.hasDate, this.hasTime );
	}
}
