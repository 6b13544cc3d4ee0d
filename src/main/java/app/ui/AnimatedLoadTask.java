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
                driveAttachmentController.populateLayout(driveAttachmentController.layoutView);
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(300L);
                driveAttachmentController.layoutView.startAnimation(fadeIn);
                return;
            default:
                DriveAttachmentController pollingController = this.owner;
                if (pollingController.keepPolling && DriveAttachmentController.driveFileCache.size() <= 17250) {
                    for (String folderId : (HashSet<String>) pollingController.sharedFolderIds) {
                        if (!pollingController.queriedFolderIds.contains(folderId) && pollingController.pendingQueryCount < 4) {
                            pollingController.queueFolderQuery(folderId);
                        }
                    }
                    if (pollingController.queriedFolderIds.size() < pollingController.sharedFolderIds.size()) {
                        pollingController.uiHandler.removeCallbacks(pollingController.pollRunnable);
                        pollingController.uiHandler.postDelayed(pollingController.pollRunnable, 500L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
