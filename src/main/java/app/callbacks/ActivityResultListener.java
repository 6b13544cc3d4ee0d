package app.callbacks;

import android.content.Intent;

/**
 * Receives the result of an activity started through RTMOverlayController.startModalActivity.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
