/*
 * Observer that SharedExecutors.logEvent calls with the event's bundle and name.
 */
package app.qualedex;

import android.os.Bundle;

public interface StateSaver {
	public void saveState(Bundle out, String id);
}
