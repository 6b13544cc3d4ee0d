package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FolderMetadata;
import com.google.api.services.drive.model.File;
import com.zenderex.MobileRTM.R;

import app.list.CellListAdapter;
import app.listdrag.BaseListView;
import app.listdrag.DividerDecoration;
import app.listdrag.ItemEventListener;
import app.listdrag.PlainRecyclerView;
import app.overlay.FilePickerAdapter;
import app.overlay.FilePickerItem;
import app.overlay.FileSortComparator;
import app.overlay.MultiEditFrameLayout;
import app.overlay.OverlayResultCallback;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.ui.DriveAttachmentController;
import app.ui.ListLoaderTask;
import app.vellera.TopBarCancelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Browses the Drive or Dropbox files the owner has listed, one folder at a time. A folder not
 * listed yet is loaded through the owner and shown when refreshFolder reports it. Tapping a file
 * sends it to the delegate under "value"; back returns to the parent folder.
 */
public class RTMFilePickerOverlay extends RTMOverlayController implements ItemEventListener {
    public static final int ROOT_INDEX = 0;

    public final DriveAttachmentController owner;
    public final HashMap files; // ids mapped to FilePickerItem
    public final HashMap sharedFiles; // null for Dropbox
    public final HashMap folderContents; // folder keys mapped to the ids of their items
    public final ArrayList<FilePickerItem> folders = new ArrayList<>(); // open folders, root first

    public MultiEditFrameLayout frameLayout;
    public LinearLayout contentLayout;
    public TopBarCancelView topBar;
    public TextView statusView;
    public PlainRecyclerView listView;

    public RTMFilePickerOverlay(Context context, OverlayResultCallback delegate, DriveAttachmentController owner, HashMap files, HashMap sharedFiles, HashMap folderContents) {
        super(context, delegate);
        this.owner = owner;
        this.files = files;
        this.sharedFiles = sharedFiles;
        this.folderContents = folderContents;

        // The root is a folder named after the service, listed under "root".
        File root = new File();
        root.setId("root");
        root.setName(context.getString(sharedFiles != null ? R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE : R.string.INTERFACE_ATTACHMENTS_DROPBOX));
        folders.add(new FilePickerItem(root));
    }

    public RTMFilePickerOverlay(Context context, OverlayResultCallback delegate, DriveAttachmentController owner, HashMap files, HashMap folderContents) {
        this(context, delegate, owner, files, null, folderContents);
    }

    public static boolean isFolder(FilePickerItem item) {
        return item.isRemote ? item.remoteItem instanceof FolderMetadata : "application/vnd.google-apps.folder".equals(item.driveFile.getMimeType());
    }

    // Dropbox folders are listed under their lowercased path, Drive folders under their id.
    public static String folderKey(FilePickerItem folder) {
        return folder.isRemote ? DriveAttachmentController.fullPathOf(folder.remoteItem) : folder.getId();
    }

    public final FilePickerItem findItem(String id) {
        FilePickerItem item = (FilePickerItem) files.get(id);
        return item == null && sharedFiles != null ? (FilePickerItem) sharedFiles.get(id) : item;
    }

    @Override
    public final ViewGroup createContentView() {
        // Built once; later calls reuse it.
        if (frameLayout == null) {
            frameLayout = new MultiEditFrameLayout(context);

            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // Keeps taps on the panel from reaching the background, which closes the picker.
            contentLayout.setOnClickListener(getClickListener());
            applyBackground(contentLayout);

            topBar = new TopBarCancelView(context);
            topBar.setCancelListener(dismissClickListener);
            contentLayout.addView(topBar, -1, RTMMultiEditOverlay.TOP_BAR_HEIGHT);

            statusView = new TextView(context);
            statusView.setGravity(Gravity.CENTER);
            statusView.setPadding(DisplayDimens.dp10, DisplayDimens.dp10, DisplayDimens.dp10, DisplayDimens.dp10);
            statusView.setTextColor(ThemeManager.colorFor(ThemeColor.editFormTextColour));
            contentLayout.addView(statusView, -1, -2);

            listView = new PlainRecyclerView(context);
            listView.recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.mutliedit_overlay_divider));
            listView.setListBackground(ThemeManager.colorFor(ThemeColor.multiEditCellBackground));
            listView.itemListener = this;
            contentLayout.addView(listView.container, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));

            frameLayout.addView(contentLayout, -1, -1);
            showFolder();
        }
        return frameLayout;
    }

    /**
     * Shows the innermost open folder. One the owner has not listed yet shows the loading text
     * and is queried once; "sharedwithme" is filled by the owner's own query.
     */
    public final void showFolder() {
        FilePickerItem folder = folders.get(folders.size() - 1);
        String key = folderKey(folder);
        topBar.setText(folder.getName());

        List ids = (List) folderContents.get(key);
        if (ids == null) {
            listView.setAdapter(null);
            showStatus(R.string.GENERAL_LOADING);
            if (!owner.queriedFolders.contains(key) && !key.equals("sharedwithme")) {
                if (folder.isRemote) {
                    owner.queriedFolders.add(key);
                    new ListLoaderTask(owner, owner.request, key).execute(folder.remoteItem.getPathLower());
                } else {
                    owner.queueFolderQuery(key);
                }
            }
            return;
        }

        // Only ids the picker can resolve are listed, folders first, then by name.
        ArrayList keys = new ArrayList();
        for (Object id : ids) {
            if (findItem((String) id) != null) keys.add(id);
        }
        Collections.sort(keys, new FileSortComparator(this));
        FilePickerAdapter adapter = new FilePickerAdapter(this, folder, context);
        adapter.setItems(keys, true);
        listView.setAdapter(adapter);
        // The panel is sized to the rows, keeping one row of room for the status text.
        frameLayout.rowCount = Math.max(keys.size(), 1);
        frameLayout.requestLayout();
        showStatus(keys.isEmpty() ? R.string.INTERFACE_NO_RESULTS_FOUND : 0);
    }

    public final void showStatus(int resId) {
        if (resId == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(resId);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a folder's listing arrives or fails. Only the folder on screen is redrawn, and
     * nothing once the picker has been removed.
     */
    public final void refreshFolder(String key, boolean error) {
        if (frameLayout != null && context != null && key.equals(folderKey(folders.get(folders.size() - 1)))) {
            if (error) {
                showStatus(R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE);
            } else {
                showFolder();
            }
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Back leaves the open folder first; at the root it closes the picker.
        if (presentedController == null && folders.size() > 1) {
            folders.remove(folders.size() - 1);
            showFolder();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public final void onItemClick(BaseListView table, RecyclerView.ViewHolder holder) {
        FilePickerItem item = findItem(((CellListAdapter) table.adapter).resolveItem(holder.getPosition(), true).getKey());
        if (item != null) {
            if (isFolder(item)) {
                folders.add(item);
                showFolder();
            } else {
                notifyDelegate(AppUtils.mapOf("value", item), true);
            }
        }
    }

    @Override
    public final void onItemLongClick(BaseListView table, RecyclerView.ViewHolder holder) {
        // Long presses act as nothing here.
    }
}
