/*
 * Start and length of a substring within a text.
 */
package app.rtm;

public final class TextLocation
{
	public final int start;
	public final int length;
	public final String toString()
	{
		return new StringBuilder("Loc: ").append(start).append(" Len: ").append(length).toString();
	}
	
	public TextLocation(final String text, final String substring)
	{
		super();
		// Finds the first occurrence; for text "abc" and substring "x", start is -1 and length is
		// 1.
		start = text.indexOf(substring);
		length = substring.length();
	}
}
