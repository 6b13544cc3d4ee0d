/*
 * Span for a URL found by matchUrl. payload holds a non-blank leading character, and createToken
 * places the UrlToken at lineStart plus end, which is after that character unless the URL is
 * quoted.
 */
package app.qualedex;

public final class UrlSpec extends TokenSpec {

	public final String url;
	public final boolean quoted;

	public UrlSpec(final int start, final int end, final String url, final boolean quoted, final String payload) {
		super(start, end, payload);
		this.url = url;
		this.quoted = quoted;
	}

	@Override
	public final Token createToken(final int lineStart) {
		return new UrlToken( lineStart + this.end, this.url, this.quoted );
	}
}
