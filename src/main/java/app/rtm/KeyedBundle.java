/*
 * Pairs a string key with an Android Bundle in final fields; the Bundle's contents can still
 * change.
 */
package app.rtm;

import android.os.Bundle;

public final class KeyedBundle
{
	public final String key;
	public final Bundle bundle;
	
	public KeyedBundle(final String key, final Bundle bundle)
	{
		super();
		this.key = key;
		this.bundle = bundle;
	}
}
