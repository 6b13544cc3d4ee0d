package app.common;

/**
 * Holds two values as given. Neither one is checked for null. AppDataSync.locateItem updates
 * both.
 */
public final class ValuePair
{
	public Object first;
	public Object second;
	
	public ValuePair(final Object first, final Object second)
	{
		super();
		this.first = first;
		this.second = second;
	}
}
