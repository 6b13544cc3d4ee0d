package com.zenderex.MobileRTM;

import android.app.Activity;
import android.os.Bundle;

import app.qualedex.AttachmentServiceConnector;

/**
 * Holds the activity that receives the Google sign-in redirect. Connecting Drive and Dropbox is
 * done by AttachmentServiceConnector.
 */
public class RTMFileServiceAuthorizer {

    // Receives the OAuth redirect and keeps it for handleAuthResult().
    public static class PostGoogleAuthActivity extends Activity {
        public PostGoogleAuthActivity() {
        }

        @Override
        public void onCreate(Bundle save) {
            super.onCreate(save);
            // The redirect is only stored here; AttachmentServiceConnector.handleAuthResult must
            // be called afterwards to process it.
            AttachmentServiceConnector.authIntent = this.getIntent();
            this.finish();
        }
    }
}
