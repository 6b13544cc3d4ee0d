/*
 * Callbacks a bar's owner receives for row clicks and bar changes.
 */
package app.vellera;

import android.os.Bundle;

public interface QualeDexListener {

	void onItemClicked(int index, Bundle cellExtra);

	void onBarChanged(QualeDexView sender);
}
