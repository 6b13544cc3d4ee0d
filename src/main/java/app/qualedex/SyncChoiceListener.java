package app.qualedex;

import android.content.DialogInterface;

import app.model.FileService;

public final class SyncChoiceListener implements DialogInterface.OnClickListener {

    public final FileService settings;
    public final AttachmentServiceConnector syncManager;

    // Constructor
    public SyncChoiceListener(AttachmentServiceConnector syncManager, FileService settings) {
        this.syncManager = syncManager;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is ignored: Google auth starts only when settings.provider
        // equals "googledrive", otherwise Dropbox auth starts.
        if (settings.provider.equals("googledrive")) {
            syncManager.startGoogleAuth();
        } else {
            syncManager.startDropboxAuth();
        }
    }
}
