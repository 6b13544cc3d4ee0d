/*
 * Holds one shared ThemeManager built once, at class load, with arguments 2 and false.
 */
package app.rtm;

import app.theme2.ThemeManager;

public abstract class Defaults
{
	public static final ThemeManager defaultOptions;
	
	static
	{
		ThemeManager opt = new ThemeManager(2, false);
		defaultOptions = opt;
	}
}
