/*
 * Passes one upload progress value to the listener's attachment overlay view when run. The
 * callback is read at run time, not when the runnable is built, and nothing happens if it is null.
 */
package app.ui;

import app.overlay2.AttachmentOverlayView;

public final class ProgressRunnable implements Runnable {
    public final UploadProgressListener owner;
    public final float progress;

    public ProgressRunnable(UploadProgressListener uploadProgressListener, float f) {
        this.owner = uploadProgressListener;
        this.progress = f;
    }

    @Override
    public final void run() {
        UploadProgressListener uploadProgressListener = this.owner;
        AttachmentOverlayView attachmentOverlayView = uploadProgressListener.callback;
        if (attachmentOverlayView != null) {
            attachmentOverlayView.setProgress(this.progress);
        }
    }
}
