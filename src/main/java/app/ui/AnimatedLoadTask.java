/*
 * Runnable posted for a DriveAttachmentController, with the mode given at construction choosing
 * its work. Mode 0 builds the form content through onContentReady and then fades the form layout
 * in over 300 ms. Any other mode is one polling tick. While polling is on and the shared
 * driveFiles list holds no more than 17250 entries, it queues a query for each folder not yet
 * queried, but only while pendingQueryCount is below 4. It then re-posts the controller's poll
 * runnable after 500 ms until every folder id has been queried.
 */
package app.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.HashSet;

public final class AnimatedLoadTask implements Runnable {
    public final int mode;
    public final DriveAttachmentController owner;

    public AnimatedLoadTask(DriveAttachmentController driveAttachmentController, int i) {
        this.mode = i;
        this.owner = driveAttachmentController;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DriveAttachmentController driveAttachmentController = this.owner;
                driveAttachmentController.onContentReady(driveAttachmentController.formLayout);
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(300L);
                driveAttachmentController.formLayout.startAnimation(fadeIn);
                return;
            default:
                DriveAttachmentController pollingController = this.owner;
                if (pollingController.keepPolling && DriveAttachmentController.driveFiles.size() <= 17250) {
                    for (String folderId : (HashSet<String>) pollingController.folderIds) {
                        if (!pollingController.queriedFolders.contains(folderId) && pollingController.pendingQueryCount < 4) {
                            pollingController.queueFolderQuery(folderId);
                        }
                    }
                    if (pollingController.queriedFolders.size() < pollingController.folderIds.size()) {
                        // removeCallbacks clears any pending post of the poll runnable before
                        // posting again, so the handler never holds more than one queued copy of
                        // it.
                        pollingController.handler.removeCallbacks(pollingController.pollRunnable);
                        pollingController.handler.postDelayed(pollingController.pollRunnable, 500L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
