/*
 * Runs one Drive file search off the main thread, gathering every result page, then routes the
 * outcome to a DriveAttachmentController. The shape of the query string selects the route: root
 * listings, a count check that ends polling, shared-file caching, or one folder's children. The
 * folder route fills the controller's shared caches and folder tables, refreshes the picker and
 * schedules the next poll.
 */
package app.ui;

import android.os.AsyncTask;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;

import app.overlay.FilePickerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists Drive files for one query on a background thread, then hands the result to the owner
 * according to the query's prefix. The result is either a List of File or the error key from
 * getErrorText.
 */
public final class FileListTask extends AsyncTask {
    public final DriveAttachmentController owner;
    /**
     * Read from DriveHolder at construction, so initDrive must have succeeded before this task is
     * created.
     */
    public final Drive drive;
    /**
     * Stays null until doInBackground runs; onPostExecute reads it to pick the route.
     */
    public String query;

    public FileListTask(DriveAttachmentController dac) {
        this.query = null;
        this.owner = dac;
        this.drive = DriveHolder.getInstance().drive;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Only the first string is used as the query.
        String[] args = (String[]) params;
        Object result;
        try {
            Drive.Files.List request = this.drive.files().list();
            request.setPageSize(1000);
            request.setFields("files(id,kind,modifiedTime,mimeType,name,size,iconLink,parents,sharedWithMeTime),nextPageToken");
            this.query = args[0];
            // For example, "'abc' in parents" becomes "'abc' in parents and trashed=false".
            if (!this.query.endsWith("trashed=false")) {
                this.query += " and trashed=false";
            }
            request.setQ(this.query);
            result = new ArrayList();
            // Keep requesting pages until no next page token is returned
            do {
                try {
                    FileList page = request.execute();
                    if (!(page == null || page.getFiles() == null)) {
                        ((ArrayList) result).addAll(page.getFiles());
                        request.setPageToken(page.getNextPageToken());
                    }
                } catch (IOException e) {
                    // Clearing the token ends the loop, and the error text replaces every file
                    // gathered so far.
                    request.setPageToken(null);
                    result = DriveAttachmentController.getErrorText(e);
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
            return result;
        } catch (IOException e2) {
            result = DriveAttachmentController.getErrorText(e2);
        }
        return result;
    }

    // The prefix of the query decides where the results are delivered
    @Override
    public final void onPostExecute(Object result) {
        String fid;
        if (this.query.startsWith("'root'")) {
            this.owner.onDriveFilesLoaded(result, true);
            return;
        }
        if (this.query.startsWith("mimeType")) {
            if (result instanceof List) {
                // Polling continues only while this query finds fewer than 75 files; 80 results
                // set keepPolling to false.
                owner.keepPolling = ((List) result).size() >= 75 ? false : true;
            }
            return;
        } else if (this.query.startsWith("sharedWithMe") || this.query.startsWith("not 'me'")) {
            this.owner.onDriveFilesLoadedIntoCache(result, this.query);
            return;
        }
        if (this.query.contains("in parents")) {
            // The folder id is the text inside the first pair of quotes: "'abc' in parents and
            // trashed=false" splits to "", "abc", ... and gives "abc".
            fid = this.query.split("'")[1];
            // Counted down for each finished folder query, whether it succeeded or failed.
            this.owner.pendingQueryCount--;
            if (result instanceof List) {
                List finalFiles = (List) result;
                List<String> keys = new ArrayList();
                for (File f : (List<File>) finalFiles) {
                    // Each child goes into whichever cache already holds its parent. If neither
                    // does, it is left out of both caches but still listed in folderContents.
                    if (DriveAttachmentController.driveFiles.containsKey(fid)) {
                        DriveAttachmentController.driveFiles.put(f.getId(), new FilePickerItem(f));
                    } else if (DriveAttachmentController.sharedFiles.containsKey(fid)) {
                        DriveAttachmentController.sharedFiles.put(f.getId(), new FilePickerItem(f));
                    }
                    int i2 = RTMFilePickerOverlay.ROOT_INDEX;
                    if (f != null && "application/vnd.google-apps.folder".equals(f.getMimeType())) {
                        owner.folderIds.add(f.getId());
                    }
                    keys.add(f.getId());
                }
                owner.folderContents.put(fid, keys);
                if (this.owner.filePicker != null) {
                    this.owner.filePicker.refreshFolder(fid, false);
                }
                // A successful listing schedules the next poll half a second later.
                this.owner.handler.postDelayed(this.owner.pollRunnable, 500L);
                return;
            }
            // On failure, polling stops and the folder is removed from queriedFolders so it can be
            // requested again; the refresh is flagged as failed.
            this.owner.keepPolling = false;
            owner.queriedFolders.remove(fid);
            if (this.owner.filePicker != null) {
                this.owner.filePicker.refreshFolder(fid, true);
            }
        }
    }
}
