/*
 * A Token that also carries a label string. Two keys are equal only if Token's equality holds,
 * both are this exact class, and their labels are equal or both null.
 */
package app.qualedex;

public final class StringTaggedKey extends Token {

	public final String label;

	public StringTaggedKey(int date, String label) {
		super(date);
		this.label = label;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return true;

		if (!super.equals(obj)) return false;

		if (getClass() != obj.getClass()) return false;

		StringTaggedKey other = (StringTaggedKey) obj;
		String label = this.label;
		if (label == null) {
			if (other.label != null) return false;
		}
		else if (!label.equals(other.label)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		int hashCode = this.label == null ? 0 : this.label.hashCode();
		// Mixes the label's hash, or 0 for null, into Token's hash, matching the fields compared
		// in equals.
		return 31 * result + hashCode;
	}

}
