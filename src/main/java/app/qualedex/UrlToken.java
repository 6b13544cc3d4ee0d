/*
 * URL token with value equality: two tokens are equal when Token.equals agrees, both are exactly
 * UrlToken, their urls match (null matching null) and their quoted flags match.
 */
package app.qualedex;

public final class UrlToken extends Token {

	public final String url;
	public final boolean quoted;

	public UrlToken(final int start, final String url, final boolean quoted) {
		super(start);
		this.url = url;
		this.quoted = quoted;
	}

	@Override
	public final boolean equals(final Object aThat) {
		if (this == aThat)  return true;
		if (! super.equals(aThat))  return false;

		final Class<?> thatClass  = aThat.getClass();
		if (UrlToken.class != thatClass)  return false;

		final UrlToken that = (UrlToken) aThat;

		if (that.url == null) {
			if (this.url != null)  return false;
		}
		else if (! that.url.equals(this.url))  return false;
		if (this.quoted != that.quoted)  return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int result = super.hashCode();
		result = result * 31 + (this.url == null ?  0 : this.url.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses. The hash combines Token's hash with
		// the url and quoted fields that equals compares.
		result = result * 31 + (this.quoted ?  1231 : 1237);
		return result;
	}
}
