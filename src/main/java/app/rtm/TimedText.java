/*
 * TaskGroup subclass that carries text, a timestamp and an extra count starting at zero.
 */
package app.rtm;

import app.tasks.sort.TaskGroup;

public final class TimedText extends TaskGroup
{
	public final long timestamp;
	public int extraCount = 0;
	
	public TimedText(final String text, final long time)
	{
		super(text, 1);
		
		label = text;
		timestamp = time;
	}
}
