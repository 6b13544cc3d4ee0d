/*
 * A Token that also carries a symbol, a text string and bold and italic flags. equals and hashCode
 * add all four to Token's own equality.
 */
package app.qualedex;

public final class FlaggedKey extends Token {

	public final boolean bold;
	public final boolean italic;
	public final char symbol;
	public final String text;

	/**
	 * date goes to the Token constructor; the other values are fixed after construction.
	 */
	public FlaggedKey(int date, char symbol, String str, boolean bold, boolean italic) {
		super(date);
		this.symbol = symbol;
		this.text = str;
		this.bold = bold;
		this.italic = italic;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return true;

		if (!super.equals(obj)) return false;

		// An exact class match is required, so no other Token type can equal a FlaggedKey.
		if (getClass() != obj.getClass()) return false;

		FlaggedKey other = (FlaggedKey) obj;
		if (this.italic != other.italic) return false;
		if (this.symbol != other.symbol) return false;

		String text = this.text;
		// Two null texts count as equal.
		if (text == null) {
			if (other.text != null) return false;
		}
		else if (!text.equals(other.text)) return false;

		if (this.bold != other.bold) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		int intBold = this.bold ? 1231 : 1237;
		int intItalic = this.italic ? 1231 : 1237;
		int symbol = this.symbol;
		int hashCode = this.text == null ? 0 : this.text.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. The fields are
		// mixed in the order italic, symbol, text, bold, and a null text adds 0.
		return (31 * (31 * (31 * (31 * result + intItalic) + symbol) + hashCode) + intBold);
	}

}
