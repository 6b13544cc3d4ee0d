/*
 * Base span record for the parser: start is the count of characters consumed and end is the offset
 * where the token begins. createToken returns null here, and subclasses override it.
 */
package app.qualedex;

import java.io.Serializable;

public class TokenSpec {

	public final int start;
	public final int end;
	public final Serializable payload;

	public TokenSpec() {
		this.payload = new TokenSpec[256];
		this.start = 0;
		this.end = 0;
	}

	public TokenSpec(final int start, final int end, final int kind) {
		if (kind == 1) {
			// kind 1: end is reduced to a width of 1..8
			this.payload = null;
			this.start = start;
			// Example: end 10 gives 2, and end 16 gives 8.
			final int width = end & 7;
			this.end = width == 0 ? 8 : width;
		}
		else {
			this.start = start;
			this.end = end;
			this.payload = "";
		}
	}

	public TokenSpec(final int start, final int end, final String payload) {
		this.start = start;
		this.end = end;
		this.payload = payload;
	}

	public Token createToken(final int lineStart) {
		return null;
	}

}
