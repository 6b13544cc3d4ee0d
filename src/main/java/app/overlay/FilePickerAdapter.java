/*
 * Feeds file picker rows for one folder into a CellListAdapter. setItems turns a list of item keys
 * into TitledRow entries. bindCellView later reads each row's key back, finds the matching
 * FilePickerItem through the overlay, and fills a FilePickerRowView with an icon, the item name
 * and a modified-date line. Dropbox entries (isRemote) get a bundled icon chosen by file extension
 * and tinted by type. Google Drive files load their icon from the file's icon link.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.list.CellListAdapter;
import app.list.EditCellView;
import app.model.ItemBase;
import app.model.TitledRow;
import text.StringUtils;
import time.Timestamp;

public final class FilePickerAdapter extends CellListAdapter {
    public final RTMFilePickerOverlay overlay;
    public final String folderName;
    public final FilePickerItem folderItem;
    /**
     * Replaced only when setItems is called with next set to true.
     */
    public ArrayList sourceItems;

    // Initialize the adapter and set initial state
    public FilePickerAdapter(
            RTMFilePickerOverlay overlay, FilePickerItem folderItem, Context context) {
        super(context, 1);
        this.overlay = overlay;
        this.folderName = folderItem.getName();
        this.folderItem = folderItem;
    }

    /**
     * Every element must be a String, which becomes both the key and the title of a row. baseItems
     * is cleared first, so each call replaces the rows, and repeated keys give repeated rows. With
     * next false the rows are rebuilt but sourceItems keeps its old list.
     */
    public final void setItems(ArrayList sourceItems, boolean next) {
        if (next) {
            this.sourceItems = sourceItems;
        }

        baseItems.clear();
        Iterator iterator = sourceItems.iterator();
        while (iterator.hasNext()) {
            String firstElement = (String) iterator.next();
            TitledRow row = new TitledRow(firstElement, firstElement);
            baseItems.add(row);
        }
    }

    // Create new EditCellView
    @Override
    public final EditCellView createCellView(Context context) {
        // Creates FilePickerRowView cells, which bindCellView casts back to reach avatarView.
        return new FilePickerRowView(context);
    }

    // Populate EditCellView with data for specified position in dataset
    @Override
    public final void bindCellView(EditCellView view, int position) {
        // The row key set in setItems is the lookup key for overlay.findItem; when that returns
        // null, nothing in the cell is changed.
        ItemBase item = resolveItem(position, true);
        String id = item.getKey();

        FilePickerItem pickerItem = overlay.findItem(id);
        if (pickerItem != null) {
            File driveFile = pickerItem.driveFile;
            boolean isRemote = pickerItem.isRemote;

            // Icon drawable for the item
            int drawableResourceId;

            // Set avatar image based on whether the item is remote or not
            if (isRemote) {
                if (RTMFilePickerOverlay.isFolder(pickerItem)) {
                    drawableResourceId = R.drawable.ico_chooser_folder;
                } else {
                    // Lowercasing makes the match case-insensitive, so 'Scan.PDF' matches 'pdf'.
                    String lowerCaseName = pickerItem.getName().toLowerCase();

                    // Maps '|'-separated extension groups to drawables; the loop below splits each
                    // key on '|'.
                    HashMap fileTypeMap = new HashMap();

                    StringUtils.putEntries(
                            R.drawable.ico_chooser_image,
                            fileTypeMap,
                            "jpg|gif|png|jpeg|heic",
                            R.drawable.ico_chooser_video,
                            "mp4|mpeg|mov|avi|flv|mkv|wmv|webm"
                    );

                    StringUtils.putEntries(
                            R.drawable.ico_chooser_pdf,
                            fileTypeMap,
                            "pdf",
                            R.drawable.ico_chooser_doc,
                            "doc|docx|txt|rtf|xls|csv|xlsx|ods"
                    );

                    fileTypeMap.put(
                            "zip|rar|tar|7z|gzip|dmg",
                            R.drawable.ico_chooser_zip
                    );

                    fileTypeMap.put(
                            "pcm|wav|aif|mp3|aac|ogg|flac|m4a",
                            R.drawable.ico_chooser_music
                    );

                    Set<String> fileTypeKeys = fileTypeMap.keySet();
                    iterator:
                    {
                        // The first group with a suffix match wins, and HashMap iteration order is
                        // unspecified. endsWith is used without a dot, so a name like 'backupzip'
                        // also matches 'zip'. With no match, control falls through to the generic
                        // file icon; the labeled break skips that assignment.
                        for (String key : fileTypeKeys) {
                            String[] fileTypes = key.split("\\|");
                            for (String fileType : fileTypes) {
                                if (lowerCaseName.endsWith(fileType)) {
                                    drawableResourceId =
                                            ((Number) fileTypeMap.get(key)).intValue();
                                    break iterator;
                                }
                            }
                        }

                        drawableResourceId = R.drawable.ico_chooser_file;
                    }
                }

                // Default color for the fallback image
                int fallbackColor = -7829368;

                // Select color based on the drawable resource ID
                int colorResId;
                if (drawableResourceId == R.drawable.ico_chooser_folder) {
                    colorResId = -12998181;
                } else if (drawableResourceId == R.drawable.ico_chooser_video) {
                    colorResId = -1755077;
                } else if (drawableResourceId == R.drawable.ico_chooser_image) {
                    colorResId = -14911549;
                } else if (drawableResourceId == R.drawable.ico_chooser_doc) {
                    colorResId = -814537;
                } else if (drawableResourceId == R.drawable.ico_chooser_pdf) {
                    colorResId = -879495;
                } else if (drawableResourceId == R.drawable.ico_chooser_music) {
                    colorResId = -8704833;
                } else if (drawableResourceId == R.drawable.ico_chooser_zip) {
                    colorResId = -11023207;
                } else {
                    colorResId = fallbackColor;
                }

                // Get the icon for the file
                RTMNetworkImageView avatarView = ((FilePickerRowView)view).avatarView;
                Context context = avatarView.getContext();
                Resources resources = context.getResources();

                Drawable drawable = resources.getDrawable(drawableResourceId);

                // Tint the icon unless no color was chosen
                if (colorResId != 0) {
                    // SRC_ATOP keeps the icon's shape and paints it in the chosen color.
                    drawable.setColorFilter(
                            new PorterDuffColorFilter(
                                    colorResId, PorterDuff.Mode.SRC_ATOP));
                }

                // Set the tinted drawable on the RTMNetworkImageView
                avatarView.setImageDrawable(drawable);
                avatarView.invalidate();

                avatarView.setVisibility(View.VISIBLE);
            } else {
                // Drive files skip the extension table and take their icon from the file's own
                // icon link, loaded by URL.
                String iconLink = driveFile.getIconLink().replace("/16/type/", "/32/type/");
                view.setAvatarViaURL(iconLink);
            }

            // Set properties for EditCellView
            view.setClickable(isItemEnabled(position));
            view.setPrimaryText(pickerItem.getName());
            // reset reapplies the theme text colors after the name is set.
            view.reset();

            // Format and set the modified date
            Timestamp timestamp = null;
            // Dropbox folders are skipped and get no detail line. Dropbox files use their
            // server-modified date, and Drive files use their modified time in milliseconds.
            if (isRemote) {
                int rootIndex = RTMFilePickerOverlay.ROOT_INDEX;

                Metadata remoteItem = pickerItem.remoteItem;
                if (!(remoteItem instanceof FolderMetadata)) {
                    Date fileModifiedDate = ((FileMetadata) remoteItem).getServerModified();

                    if (fileModifiedDate != null) {
                        timestamp = new Timestamp(fileModifiedDate);
                    }
                }

            } else if (driveFile.getModifiedTime() != null) {
                timestamp = new Timestamp(driveFile.getModifiedTime().getValue());
            }

            // The friendly date is inserted into the localized modified-date format string; a null
            // detail makes FilePickerRowView hide its detail line and pad the name down.
            if (timestamp != null) {
                String fileModifiedDateStr =
                        RTMApplication.instance.formatFriendlyDate(timestamp, true);

                String fileModifiedDetailStr =
                        String.format(
                                RTMApplication.instance.getString(R.string.INTERFACE_ATTACHMENTS_MODIFIED_DATE),
                                fileModifiedDateStr);

                view.setDetailText(fileModifiedDetailStr);
            } else {
                view.setDetailText(null);
            }
        }
    }
}
