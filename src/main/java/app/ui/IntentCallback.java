/*
 * Callback that receives an Intent for the implementer to handle.
 */
package app.ui;

import android.content.Intent;

public interface IntentCallback {
    void handleIntent(Intent intent);
}
