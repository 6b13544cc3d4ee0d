package app.overlay;

import com.google.api.services.drive.model.File;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;

import app.storage.RemoteEntry;
import app.storage.RemoteFile;
import app.storage.RemoteFolder;

/**
 * Wraps either a Drive file or a remote entry; isRemote tells which field was set, and the other
 * stays null.
 */
public final class FilePickerItem {
    public File driveFile;
    public RemoteEntry remoteItem;
    public final boolean isRemote;

    public FilePickerItem(File file) {
        this.driveFile = file;
        this.isRemote = false;
    }

    public FilePickerItem(RemoteEntry remoteItem) {
        this.remoteItem = remoteItem;
        this.isRemote = true;
    }

    /**
     * A remote entry that is not a RemoteFolder is cast to RemoteFile, so any other RemoteEntry
     * subtype throws here.
     */
    public final String getId() {
        String id;
        if (this.isRemote) {
            int rootIndex = RTMFilePickerOverlay.ROOT_INDEX;
            RemoteEntry remoteItem = this.remoteItem;
            if (remoteItem instanceof RemoteFolder) {
                id = ((RemoteFolder) remoteItem).id;
            } else {
                id = ((RemoteFile) remoteItem).id;
            }
        } else {
            id = driveFile.getId();
        }
        return id;
    }

    public final String getName() {
        return this.isRemote ? this.remoteItem.getName() : this.driveFile.getName();
    }

    @Override
    public final String toString() {
        // Delegates to whichever wrapped object this item holds.
        return this.isRemote ? this.remoteItem.toString() : this.driveFile.toString();
    }
}
