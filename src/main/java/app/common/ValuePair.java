package app.common;

/**
 * Holds two values as given. Neither one is checked for null.
 */
public final class ValuePair
{
	public final Object first;
	public final Object second;
	
	public ValuePair(final Object first, final Object second)
	{
		super();
		this.first = first;
		this.second = second;
	}
}
