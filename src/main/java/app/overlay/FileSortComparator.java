/*
 * Orders file picker keys for the overlay. Each key is resolved with overlay.findItem. An item
 * whose id is 'sharedwithme' sorts first, then folders before non-folders, then names compared
 * ignoring case. Example: folder 'b' sorts before file 'A', and files 'apple' and 'Banana' keep
 * that order.
 */
package app.overlay;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;

import java.util.Comparator;

public final class FileSortComparator implements Comparator {
    public final RTMFilePickerOverlay overlay;

    public FileSortComparator(RTMFilePickerOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String key1 = (String) o1;
        String key2 = (String) o2;

        int rootIndex = RTMFilePickerOverlay.ROOT_INDEX;
        FilePickerItem item1 = this.overlay.findItem(key1);
        FilePickerItem item2 = this.overlay.findItem(key2);
        int result;

        // Check if either item is "sharedwithme" and prioritize it
        if (item1.getId().equals("sharedwithme")) {
            result = -1;
        } else if (item2.getId().equals("sharedwithme")) {
            result = 1;
        } else {
            if (RTMFilePickerOverlay.isFolder(item1) && !RTMFilePickerOverlay.isFolder(item2)) {
                result = -1;
            } else if (!RTMFilePickerOverlay.isFolder(item1) && RTMFilePickerOverlay.isFolder(item2)) {
                result = 1;
            } else {
                result = 0;
            }

            if (result == 0) {
                String name1 = item1.getName();
                String name2 = item2.getName();
                result =
                        name1.compareToIgnoreCase(name2);
            }
        }
        return result;
    }
}
