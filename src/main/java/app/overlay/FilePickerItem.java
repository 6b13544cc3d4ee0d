/*
 * Wraps one file picker entry, either a Google Drive File or a Dropbox Metadata; isRemote records
 * which constructor ran, and getId, getName and toString read from the matching object.
 */
package app.overlay;

import com.google.api.services.drive.model.File;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

public final class FilePickerItem {
    /**
     * Each constructor sets exactly one of driveFile and remoteItem and leaves the other null, so
     * callers must check isRemote before touching either directly.
     */
    public File driveFile;
    public Metadata remoteItem;
    public final boolean isRemote;

    public FilePickerItem(File file) {
        this.driveFile = file;
        this.isRemote = false;
    }

    public FilePickerItem(Metadata remoteItem) {
        this.remoteItem = remoteItem;
        this.isRemote = true;
    }

    /**
     * A remote entry that is not a FolderMetadata is cast to FileMetadata, so any other Metadata
     * subtype throws here.
     */
    public final String getId() {
        String id;
        if (this.isRemote) {
            int rootIndex = RTMFilePickerOverlay.ROOT_INDEX;
            Metadata remoteItem = this.remoteItem;
            if (remoteItem instanceof FolderMetadata) {
                id = ((FolderMetadata) remoteItem).getId();
            } else {
                id = ((FileMetadata) remoteItem).getId();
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
        return this.isRemote ? this.remoteItem.toString() : this.driveFile.toString();
    }
}
