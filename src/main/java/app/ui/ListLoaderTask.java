/*
 * Runs one of three background jobs on an AsyncTask, picked by the constructor that built it:
 * making or finding a shared link for a cloud path, listing every entry of a cloud folder across
 * all result pages, or searching the app's tasks. The mode field selects the branch in both
 * doInBackground and onPostExecute. The owner, payload and query fields hold different things in
 * each mode, so a task must run the branch its constructor chose. Results go back on the UI thread
 * to a DriveAttachmentController or a SearchOverlay, and service failures travel as error-text
 * strings rather than exceptions.
 */
package app.ui;

import app.filter.SearchQuery;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsErrorException;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.datasource.FlaggedItem;
import app.model.Task;
import app.overlay.FilePickerItem;
import app.recurrence.SortComparator;
import time.Timestamp;
import search.TaskFilter;

public final class ListLoaderTask extends AsyncTask {
    /**
     * 0 for the shared link, 1 for the folder listing, 2 for the task search; being final, a task
     * cannot switch branches between its background and UI halves.
     */
    public final int mode;
    /**
     * Mode 0: the path, stored in doInBackground. Mode 1: the folder key given at construction,
     * null for the first full load. Mode 2: the search text, stored in doInBackground and handed
     * to the reloaded list source.
     */
    public String query;
    /**
     * The DriveAttachmentController in modes 0 and 1; in mode 2, the third search parameter, which
     * runSearch sets to "-1".
     */
    public Object payload;
    /**
     * The DbxClientV2 in modes 0 and 1 and the SearchOverlay in mode 2; each branch casts it back
     * to that type.
     */
    public final Object owner;

    /**
     * Builds a search task: mode 2 reaches the default branches, and query and payload are filled
     * from the execute parameters.
     */
    public ListLoaderTask(SearchOverlay searchOverlay) {
        this.mode = 2;
        this.owner = searchOverlay;
        this.query = null;
        this.payload = null;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                {
                    // Only paths[0] is read, and it is also kept in query so returned links can be
                    // matched against it.
                    String[] paths = (String[]) params;
                    DbxClientV2 client = (DbxClientV2) this.owner;
                    String path = this.query = paths[0];
                    SharedLinkMetadata link;
                    List<SharedLinkMetadata> links;
                    try {
                        try {
                            // A successful create leaves links null, so the matching step below is
                            // skipped.
                            link = client.sharing().createSharedLinkWithSettings(path);
                            links = null;
                        } catch (CreateSharedLinkWithSettingsErrorException e) {
                            // The link could not be created; look up the links that already exist
                            // for the path. A path the service can't take throws
                            // IllegalArgumentException, which is not caught below.
                            links = client.sharing().listSharedLinksBuilder().withPath(this.query).withDirectOnly(true).start().getLinks();
                            link = null;
                        }
                        // With several matches, the last link whose path equals the query ignoring
                        // case wins; with no match the first link is used. An empty list leaves
                        // link null.
                        if (links != null) {
                            for (SharedLinkMetadata candidate : links) {
                                // getPathLower is compared ignoring case, so a query of
                                // "/Docs/A.pdf" matches a stored "/docs/a.pdf".
                                if (candidate.getPathLower().equalsIgnoreCase(this.query)) {
                                    link = candidate;
                                }
                            }
                            if (link == null && !links.isEmpty()) {
                                link = links.get(0);
                            }
                        }
                        if (link != null) {
                            // The chosen link's URL is resolved once more to its metadata, which
                            // carries the name, id and URL that onPostExecute attaches.
                            return client.sharing().getSharedLinkMetadata(link.getUrl());
                        }
                        // Reached if createLink returned null or no link exists; reported as an
                        // internal error, so showLoadError shows the connection problem alert.
                        return "error_internal";
                    } catch (DbxException e) {
                        // A service failure becomes the text from getErrorText, which
                        // onPostExecute passes to showLoadError.
                        return DriveAttachmentController.getErrorText(e);
                    }
                }
            case 1:
                {
                    String[] qryArr = (String[]) params;
                    DbxClientV2 client = (DbxClientV2) this.owner;
                    // Entries from every page collect here; result starts as this list and is
                    // replaced by error text on failure, which drops any pages already read.
                    ArrayList entries = new ArrayList<>();
                    Object result = entries;
                    String folderPath = qryArr[0];
                    try {
                        // Pages are chained by cursor while getHasMore is true; for example, a
                        // first page of 500 entries with more waiting and a last page of 20 give
                        // one list of 520.
                        ListFolderResult page = client.files().listFolder(folderPath);
                        do {
                            if (page != null) {
                                List pageEntries = page.getEntries();
                                if (pageEntries != null) {
                                    entries.addAll(pageEntries);
                                }
                                if (page.getHasMore()) {
                                    page = client.files().listFolderContinue(page.getCursor());
                                } else {
                                    page = null;
                                }
                            }
                        } while (page != null);
                    } catch (DbxException e) {
                        result = DriveAttachmentController.getErrorText(e);
                    }
                    return result;
                }
            default:
                {
                    String[] taskQuery = (String[]) params;
                    ArrayList arrayListX = new ArrayList<>(2);
                    // With fewer than three parameters the list stays empty, and onPostExecute
                    // then falls back to two empty lists because its size is not 2.
                    if (taskQuery != null && taskQuery.length >= 3) {
                        this.query = taskQuery[0];
                        // taskQuery[1] must be an integer string, or parseInt throws
                        // NumberFormatException; runSearch supplies
                        // String.valueOf(getSortOrder()).
                        int sortOrder = Integer.parseInt(taskQuery[1]);
                        this.payload = taskQuery[2];
                        ArrayList regularList = new ArrayList<>();
                        ArrayList delegatedList = new ArrayList<>();
                        String filterText = this.query;
                        // The raw text is parsed into terms, and TaskFilter searches the
                        // application's tasksById map with them.
                        SearchQuery parsedQuery = new SearchQuery(filterText);
                        for (Task task : (ArrayList<Task>) new TaskFilter(RTMApplication.instance.tasksById, parsedQuery.terms, false)
                                .search(false, true)) {
                            // Tasks with isNote set go to the second list, all others to the
                            // first.
                            if (task.isNote) {
                                delegatedList.add(task);
                                continue;
                            }
                            regularList.add(task);
                        }
                        // Sort order 1 uses comparator 6, 2 uses 9 and any other value 10, while
                        // the second list is always sorted with comparator 4.
                        if (sortOrder == 1) {
                            Collections.sort(regularList, new SortComparator(6));
                        } else if (sortOrder == 2) {
                            Collections.sort(regularList, new SortComparator(9));
                        } else {
                            Collections.sort(regularList, new SortComparator(10));
                        }
                        Collections.sort(delegatedList, new SortComparator(4));
                        // The result order is fixed: index 0 holds the regular list and index 1
                        // the second list, as onPostExecute reads them.
                        arrayListX.add(regularList);
                        arrayListX.add(delegatedList);
                    }
                    return arrayListX;
                }
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                {
                    // Anything but SharedLinkMetadata, including null, is treated as an error key. The
                    // progress dialog is dismissed in both cases.
                    boolean isMetadata = result instanceof SharedLinkMetadata;
                    DriveAttachmentController controller = (DriveAttachmentController) this.payload;
                    if (isMetadata) {
                        SharedLinkMetadata metadata = (SharedLinkMetadata) result;
                        Dialog dialog = controller.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The leading 0 and the metadata's name, id and URL go to attachLinkedFile
                        // to add the linked file.
                        controller.attachLinkedFile(0, metadata.getName(), metadata.getId(), metadata.getUrl());
                    } else {
                        Dialog dialog = controller.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        controller.showLoadError((String) result);
                    }
                    return;
                }
            case 1:
                {
                    DriveAttachmentController driveAttachmentController = (DriveAttachmentController) this.payload;
                    List allEntries;
                    // Every returned entry is also registered in the static dropboxFiles map under
                    // fileIdOf(entry), wrapped as a FilePickerItem, before the folder handling
                    // below.
                    if (result instanceof List) {
                        allEntries = (List) result;
                        for (Metadata entry : (List<Metadata>) allEntries) {
                            DriveAttachmentController.dropboxFiles.put(DriveAttachmentController.fileIdOf(entry), new FilePickerItem(entry));
                        }
                    } else {
                        allEntries = null;
                    }
                    HashMap byFolder = driveAttachmentController.folderContents;
                    String s = this.query;
                    // A null query marks the first load started by the controller: the progress
                    // dialog closes, then the picker opens with the grouped entries or the error
                    // is shown.
                    if (s == null) {
                        Dialog dialog = driveAttachmentController.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (allEntries != null) {
                            byFolder.putAll(DriveAttachmentController.groupByFolder(allEntries));
                            driveAttachmentController.showFilePicker();
                        } else {
                            driveAttachmentController.showLoadError((String) result);
                        }
                    } else if (allEntries != null) {
                        if (allEntries.size() == 0) {
                            // An empty folder is stored as an empty list under its own key, so it
                            // still gets an entry when there is nothing to group.
                            byFolder.put(s, new ArrayList<>());
                        } else {
                            byFolder.putAll(DriveAttachmentController.groupByFolder(allEntries));
                        }
                        RTMFilePickerOverlay pickerOverlay = driveAttachmentController.filePicker;
                        if (pickerOverlay != null) {
                            // false tells the overlay the folder loaded; nothing is notified if
                            // the picker does not exist.
                            pickerOverlay.refreshFolder(s, false);
                        }
                    } else {
                        // On failure the folder is removed from queriedFolders, then the overlay
                        // is notified with the error flag set to true.
                        driveAttachmentController.queriedFolders.remove(s);
                        RTMFilePickerOverlay pickerOverlay = driveAttachmentController.filePicker;
                        if (pickerOverlay != null) {
                            pickerOverlay.refreshFolder(s, true);
                        }
                    }
                    return;
                }
            default:
                {
                    ArrayList l = (ArrayList) result;
                    try {
                        Integer.parseInt((String) this.payload);
                    } catch (Exception e) {
                        // the parsed limit is not used
                    }
                    String str = this.query;
                    SearchOverlay searchOverlay = (SearchOverlay) this.owner;
                    // The spinner that runSearch showed is hidden before the lists are replaced.
                    searchOverlay.progressBar.setVisibility(View.GONE);
                    // Anything but a two-element list, including the empty list returned for too
                    // few parameters, leaves both lists empty.
                    if (l != null && l.size() == 2) {
                        searchOverlay.regularTasks = (ArrayList) l.get(0);
                        searchOverlay.delegatedTasks = (ArrayList) l.get(1);
                    } else {
                        searchOverlay.regularTasks = new ArrayList<>();
                        searchOverlay.delegatedTasks = new ArrayList<>();
                    }
                    // When needsUpgrade holds, an item of the second list is dropped if
                    // startOfDate.compareWith(its postponedAt) is zero or more, with startOfDate
                    // from getDateOffset(-7). The loop runs backward so each removal does not
                    // shift indexes still to be checked.
                    if (searchOverlay.needsUpgrade()) {
                        Timestamp startOfDate = RTMApplication.getDateOffset(-7);
                        for (int index = searchOverlay.delegatedTasks.size() - 1; index >= 0; index--) {
                            if (startOfDate.compareWith(((Task) searchOverlay.delegatedTasks.get(index)).postponedAt) >= 0) {
                                searchOverlay.delegatedTasks.remove(index);
                            }
                        }
                    }
                    // The empty message gets the second list's size and is shown when there are no
                    // regular results or when the second list has at least one item.
                    if (searchOverlay.regularTasks.size() == 0 || searchOverlay.delegatedTasks.size() > 0) {
                        searchOverlay.emptyView.showEmptyMessage(searchOverlay.delegatedTasks.size(), searchOverlay);
                    }
                    // A FlaggedItem carrying the query becomes the new source, and isReloading is
                    // true only for the duration of that loadSource call.
                    FlaggedItem flaggedItem = new FlaggedItem();
                    flaggedItem.query = str;
                    searchOverlay.isReloading = true;
                    searchOverlay.loadSource(flaggedItem);
                    searchOverlay.isReloading = false;
                    return;
                }
        }
    }

    /**
     * Mode 0: query stays null until doInBackground stores the requested path.
     */
    public ListLoaderTask(DriveAttachmentController driveAttachmentController, DbxClientV2 cloudClient) {
        this.mode = 0;
        this.query = null;
        this.payload = driveAttachmentController;
        this.owner = cloudClient;
    }

    /**
     * Mode 1: str becomes query and picks the onPostExecute path; null means the first load with
     * its dialog, and non-null means a refresh of that folder in the picker.
     */
    public ListLoaderTask(DriveAttachmentController driveAttachmentController, DbxClientV2 cloudClient, String str) {
        this.mode = 1;
        this.payload = driveAttachmentController;
        this.owner = cloudClient;
        this.query = str;
    }
}
