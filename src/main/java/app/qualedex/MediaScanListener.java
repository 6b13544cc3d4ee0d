/*
 * Logs the scanned file path and the content URI it receives when a media scan finishes; a null
 * URI is logged as the text null.
 */
package app.qualedex;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public MediaScanListener() {

    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        
        AppUtils.logVerboseMessage("RTMCustomSound", "Scanned " + path + ":");
        AppUtils.logVerboseMessage("RTMCustomSound", "-> uri=" + uri);
    }
}
