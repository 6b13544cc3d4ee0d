package app.ui;

import android.app.Dialog;
import android.os.AsyncTask;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.cloud.CloudClient;
import app.cloud.core.ApiException;
import app.cloud.core.CloudHost;
import app.cloud.core.RouteErrorException;
import app.cloud.core.UserMessage;
import app.cloud.files.CloudEntry;
import app.cloud.files.FolderPage;
import app.cloud.files.ListLinksException;
import app.cloud.files.ServiceRegistry;
import app.cloud.http.RawClient;
import app.cloud.sharing.LinkErrorSerializers;
import app.cloud.sharing.LinkException;
import app.cloud.sharing.LinkMetadata;
import app.cloud.sharing.ListLinksArg;
import app.cloud.sharing.ListLinksError;
import app.cloud.sharing.SharedLinkInfo;
import app.cloud.sharing.SharedLinkList;
import app.cloud.sharing.SharingSerializers;
import app.datasource.FlaggedItem;
import app.model.Task2;
import app.overlay.FilePickerItem;
import app.recurrence.SortComparator;
import app.time.LocalDay;
import search.TaskFilter;

/**
 * One AsyncTask for three jobs, chosen by the constructor. Mode 0 resolves a shared link for a
 * cloud path, mode 1 lists a cloud folder, and mode 2 searches tasks for SearchOverlay. owner and
 * payload change type with mode, and every cast below relies on the matching constructor.
 */
public final class ListLoaderTask extends AsyncTask {
    public final int mode;
    public String query;
    public Object payload;
    public final Object owner;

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
                    String[] paths = (String[]) params;
                    CloudClient client = (CloudClient) this.owner;
                    // The path is kept in query so the fallback lookup and the link matching below
                    // use the same value.
                    String path = this.query = paths[0];
                    SharedLinkInfo link;
                    SharedLinkList linkList;
                    try {
                        try {
                            link = ((ServiceRegistry) client.sharing).createLink(path);
                            linkList = null;
                        } catch (LinkException e) {
                            // The link could not be created; look up the links that already exist for the path
                            ServiceRegistry sharing = (ServiceRegistry) client.sharing;
                            String linkPath = this.query;
                            // Only paths starting with "/", "id:", "rev:" plus at least nine hex
                            // digits, or "ns:" plus digits are accepted. Anything else throws
                            // IllegalArgumentException, which is not an ApiException and so is not
                            // caught below. A null path skips the check.
                            if (linkPath != null
                                    && !Pattern.matches("(/(.|[\\r\\n])*|id:.*)|(rev:[0-9a-f]{9,})|(ns:[0-9]+(/.*)?)",
                                    linkPath)) {
                                throw new IllegalArgumentException("String 'path' does not match pattern");
                            }
                            ListLinksArg arg = new ListLinksArg(linkPath, null, Boolean.TRUE);
                            try {
                                RawClient rawClient = sharing.rawClient;
                                CloudHost host = CloudHost.DEFAULT;
                                linkList = (SharedLinkList) rawClient.request("api.dropboxapi.com", "2/sharing/list_shared_links", arg,
                                        SharingSerializers.LIST_LINKS_ARG, SharingSerializers.LIST_LINKS_RESULT,
                                        LinkErrorSerializers.LIST_LINKS_ERROR);
                                link = null;
                            } catch (RouteErrorException routeError) {
                                ListLinksError error = (ListLinksError) routeError.errorValue;
                                UserMessage message = routeError.userMessage;
                                // The route error's user message and error value are carried into
                                // ListLinksException.
                                throw new ListLinksException(message, error);
                            }
                        }
                        // With several matches, the last link whose path equals the query ignoring
                        // case wins; with no match the first link is used. An empty list makes
                        // get(0) throw IndexOutOfBoundsException.
                        if (linkList != null) {
                            List links = linkList.links;
                            for (SharedLinkInfo candidate : (List<SharedLinkInfo>) links) {
                                if (candidate.getPath().equalsIgnoreCase(this.query)) {
                                    link = candidate;
                                }
                            }
                            if (link == null) {
                                link = (SharedLinkInfo) links.get(0);
                            }
                        }
                        if (link != null) {
                            return ((ServiceRegistry) client.sharing).getLinkMetadata(link.getUrl());
                        }
                        // Null is reached only if createLink returned null. onPostExecute then
                        // hands null to showLoadError.
                        return null;
                    } catch (ApiException e) {
                        // Failures become an error key string, which onPostExecute passes to
                        // showLoadError.
                        return DriveAttachmentController.errorKeyFor(e);
                    }
                }
            case 1:
                {
                    String[] qryArr = (String[]) params;
                    CloudClient client = (CloudClient) this.owner;
                    ArrayList entries = new ArrayList<>();
                    // On failure, result is replaced by the error key and any entries already
                    // gathered are dropped.
                    Object result = entries;
                    String folderPath = qryArr[0];
                    try {
                        FolderPage page = ((ServiceRegistry) client.files).listFolder(folderPath);
                        // Follows the cursor while hasMore is set, appending each page's entries
                        // in order. A null first page gives an empty list.
                        do {
                            if (page != null) {
                                List pageEntries = page.entries;
                                if (pageEntries != null) {
                                    entries.addAll(pageEntries);
                                }
                                if (page.hasMore) {
                                    page = ((ServiceRegistry) client.files).listFolderContinue(page.cursor);
                                } else {
                                    page = null;
                                }
                            }
                        } while (page != null);
                    } catch (ApiException e) {
                        result = DriveAttachmentController.errorKeyFor(e);
                    }
                    return result;
                }
            default:
                {
                    String[] taskQuery = (String[]) params;
                    ArrayList arrayListX = new ArrayList<>(2);
                    // Fewer than three params give an empty list, which onPostExecute treats as no
                    // results.
                    if (taskQuery != null && taskQuery.length >= 3) {
                        this.query = taskQuery[0];
                        // A non-numeric sort order throws NumberFormatException. SearchOverlay
                        // passes String.valueOf(getSortOrder()).
                        int sortOrder = Integer.parseInt(taskQuery[1]);
                        this.payload = taskQuery[2];
                        ArrayList regularList = new ArrayList<>();
                        ArrayList delegatedList = new ArrayList<>();
                        String filterText = this.query;
                        com.google.android.material.textfield.l parsedQuery = new com.google.android.material.textfield.l(filterText);
                        for (Task2 task : (ArrayList<Task2>) new TaskFilter(RTMApplication.instance.tasksById, (ArrayList) parsedQuery.e, false)
                                .search(false, true)) {
                            if (task.delegated) {
                                delegatedList.add(task);
                                continue;
                            }
                            regularList.add(task);
                        }
                        // Sort orders 1 and 2 choose comparators 6 and 9, anything else 10.
                        // Delegated tasks always use 4.
                        if (sortOrder == 1) {
                            Collections.sort(regularList, new SortComparator(6));
                        } else if (sortOrder == 2) {
                            Collections.sort(regularList, new SortComparator(9));
                        } else {
                            Collections.sort(regularList, new SortComparator(10));
                        }
                        Collections.sort(delegatedList, new SortComparator(4));
                        // Index 0 must hold the regular list and index 1 the delegated list;
                        // onPostExecute reads them by position.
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
                    // Anything but LinkMetadata, including null, is treated as an error key. The
                    // progress dialog is dismissed in both cases.
                    boolean isMetadata = result instanceof LinkMetadata;
                    DriveAttachmentController controller = (DriveAttachmentController) this.payload;
                    if (isMetadata) {
                        LinkMetadata metadata = (LinkMetadata) result;
                        Dialog dialog = controller.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        controller.attachLinkedFile(0, metadata.url, metadata.name, metadata.size);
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
                    // A list means success, and every entry is cached by file id before grouping.
                    // Otherwise result is the error key.
                    if (result instanceof List) {
                        allEntries = (List) result;
                        for (CloudEntry entry : (List<CloudEntry>) allEntries) {
                            DriveAttachmentController.dropboxFileCache.put(DriveAttachmentController.fileIdOf(entry), new FilePickerItem(entry));
                        }
                    } else {
                        allEntries = null;
                    }
                    HashMap byFolder = driveAttachmentController.overlayItems;
                    String s = this.query;
                    // A null query is the initial load, which fills and opens the picker or shows
                    // the error. A non-null query is one folder opened inside the picker.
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
                            // An empty folder still gets a key for its path, even though grouping
                            // has no entries to add.
                            byFolder.put(s, new ArrayList<>());
                        } else {
                            byFolder.putAll(DriveAttachmentController.groupByFolder(allEntries));
                        }
                        RTMFilePickerOverlay pickerOverlay = driveAttachmentController.filePickerOverlay;
                        if (pickerOverlay != null) {
                            pickerOverlay.onFolderLoaded(s, false);
                        }
                    } else {
                        // On failure the folder is removed from queriedFolderIds, then the overlay
                        // is notified with the error flag set to true.
                        driveAttachmentController.queriedFolderIds.remove(s);
                        RTMFilePickerOverlay pickerOverlay = driveAttachmentController.filePickerOverlay;
                        if (pickerOverlay != null) {
                            pickerOverlay.onFolderLoaded(s, true);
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
                    searchOverlay.progressBar.setVisibility(8);
                    // Anything other than a two-element list is shown as no results.
                    if (l != null && l.size() == 2) {
                        searchOverlay.regularTasks = (ArrayList) l.get(0);
                        searchOverlay.delegatedTasks = (ArrayList) l.get(1);
                    } else {
                        searchOverlay.regularTasks = new ArrayList<>();
                        searchOverlay.delegatedTasks = new ArrayList<>();
                    }
                    if (searchOverlay.needsUpgrade()) {
                        LocalDay startOfDate = RTMApplication.getDateOffset(-7);
                        // Walking backwards keeps the remaining indices valid while removing. A
                        // task is removed when compareWith against postponedAt is zero or more.
                        for (int index = searchOverlay.delegatedTasks.size() - 1; index >= 0; index--) {
                            if (startOfDate.compareWith(((Task2) searchOverlay.delegatedTasks.get(index)).postponedAt) >= 0) {
                                searchOverlay.delegatedTasks.remove(index);
                            }
                        }
                    }
                    // The empty message shows when there are no regular tasks or when any
                    // delegated tasks remain.
                    if (searchOverlay.regularTasks.size() == 0 || searchOverlay.delegatedTasks.size() > 0) {
                        searchOverlay.emptyView.showEmptyMessage(searchOverlay.delegatedTasks.size(), searchOverlay);
                    }
                    FlaggedItem flaggedItem = new FlaggedItem();
                    flaggedItem.query = str;
                    // isReloading is set only around loadSource, so it covers this reload alone.
                    searchOverlay.isReloading = true;
                    searchOverlay.loadSource(flaggedItem);
                    searchOverlay.isReloading = false;
                    return;
                }
        }
    }

    public ListLoaderTask(DriveAttachmentController driveAttachmentController, CloudClient cloudClient) {
        this.mode = 0;
        // query is filled from the first parameter in doInBackground.
        this.query = null;
        this.payload = driveAttachmentController;
        this.owner = cloudClient;
    }

    public ListLoaderTask(DriveAttachmentController driveAttachmentController, CloudClient cloudClient, String str) {
        this.mode = 1;
        this.payload = driveAttachmentController;
        this.owner = cloudClient;
        // A null folder path marks the initial load in onPostExecute.
        this.query = str;
    }
}
