package app.qualedex;

/**
 * One piece of a smart-add line, at its character position; the subclasses add what it holds.
 */
public class Token {

	public final int position;

	public Token(int position) {
		this.position = position;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		return this.position == ((Token) obj).position;
	}

	@Override
	public int hashCode() {
		return 31 + this.position;
	}
}
