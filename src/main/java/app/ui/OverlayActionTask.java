/*
 * Runnable posted for a SearchOverlay, with the mode given at construction choosing its action.
 * Mode 0 builds a menu overlay that carries the search's task lists and nav bar title. It adds a
 * switch item that matches the search mode, a save-smart-list item and, except on 7-inch tablets,
 * a cancel item, then queues the overlay on the column activity. Any other mode focuses the search
 * field and asks the input method manager to show the soft keyboard for it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.qualedex.DisplayDimens;
import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

import java.util.ArrayList;

public final class OverlayActionTask implements Runnable {
    public final int mode;
    public final SearchOverlay owner;

    public OverlayActionTask(SearchOverlay overlay, int i) {
        this.mode = i;
        this.owner = overlay;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SearchOverlay overlay = this.owner;
                Context overlayContext = overlay.context;
                RTMMenuOverlay menuOverlay = new RTMMenuOverlay(overlayContext, overlay);
                menuOverlay.stateFlag = 2;
                ArrayList taskList = overlay.taskList;
                ArrayList completedTasks = overlay.completedTasks;
                String title = overlay.navBar.getTitle();
                menuOverlay.taskList = taskList;
                menuOverlay.completedTasks = completedTasks;
                menuOverlay.toolbarTitle = title;
                menuOverlay.actionBarStyle = 7;
                ArrayList menuItems = new ArrayList();
                int searchMode = overlay.searchMode;
                if (searchMode == 2) {
                    // Search mode 2 offers switching to completed tasks and passes whether any
                    // exist, e.g. false when completedTasks is empty. Mode 3 offers switching back
                    // to incomplete tasks. Other modes add no switch item.
                    menuItems.add(new MenuItemView(overlayContext, MenuAction.SWITCH_COMPLETE, Boolean.valueOf(overlay.completedTasks.size() > 0)));
                } else if (searchMode == 3) {
                    menuItems.add(new MenuItemView(overlayContext, MenuAction.SWITCH_INCOMPLETE, null));
                }
                menuItems.add(new MenuItemView(overlayContext, MenuAction.SAVE_SMART_LIST, null));
                // On 7-inch tablets the menu is anchored to the nav bar's title view instead of
                // getting a cancel item.
                if (DisplayDimens.isTablet7) {
                    menuOverlay.anchorView = overlay.navBar.getTitleView();
                    menuOverlay.anchorGravity = 1;
                } else {
                    menuItems.add(new MenuItemView(overlayContext, MenuAction.CANCEL, null));
                }
                menuOverlay.menuItems = menuItems;
                RTMColumnActivity.getInstance().enqueueOverlay(menuOverlay);
                return;
            default:
                SearchOverlay searchOverlay = this.owner;
                Context activity = RTMColumnActivity.getInstance();
                View view = searchOverlay.searchField;
                // Does nothing if the search field has not been created yet.
                if (view != null) {
                    view.requestFocus();
                    ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(view, 2);
                    return;
                }
                return;
        }
    }
}
