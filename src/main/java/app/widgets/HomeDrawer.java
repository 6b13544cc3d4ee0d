/*
 * Builds a fixed two-column sample of the home drawer. The left column holds an action menu, a
 * spacer, a Home header with its add button, and All Tasks and Inbox rows with fixed counts. The
 * right column holds four swipeable task rows whose labels come from string resources. Each row
 * made by createItem is also kept in items. All views and values are set up in the constructor.
 */
package app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.add.AddItemRow;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.vellera.ActionMenuView;
import app.taskcell.SwipeableTaskRow;
import app.taskcell.TaskListRowCell;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class HomeDrawer extends RTMLinearLayout {

    public View headerSpacer;

    /**
     * Holds each SwipeableTaskRow that createItem builds, in creation order; the list is
     * raw-typed.
     */
    public final ArrayList items = new ArrayList<>();

    public HomeDrawer(Context context) {
        super(context);

        this.setOrientation(LinearLayout.HORIZONTAL);
        final RTMLinearLayout column = new RTMLinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        final ActionMenuView actionMenu = new ActionMenuView(context);

        final FrameLayout header = new FrameLayout(context);
        // A plain child view gives the header full width and a fixed height of gridColumnScale.
        header.addView(new View(context), -1, DisplayDimens.gridColumnScale);

        final AddItemRow header2 = new AddItemRow(context);
        header2.setText(context.getString(R.string.GENERAL_HOME).toUpperCase());
        header2.setAddButtonVisible(true);

        String allTasksTitle = context.getString(R.string.GENERAL_ALL_TASKS);
        TaskListRowCell allTasksRow = new TaskListRowCell(getContext());
        allTasksRow.setCountLabel(123, allTasksTitle);
        String inboxTitle = context.getString(R.string.GENERAL_INBOX);
        TaskListRowCell inboxRow = new TaskListRowCell(getContext());
        inboxRow.setCountLabel(0, inboxTitle);

        // Child heights: the menu takes itemPadding, the spacer header wraps its child, and the
        // three rows take taskCellInset each. The column itself is headerHeight wide and fills the
        // height.
        column.addView(actionMenu, AppUtils.createLayoutParams(-1, DisplayDimens.itemPadding, 0.0f, null, false));
        column.addView(header, AppUtils.createLayoutParams(-1, -2, 0.0f, null, false));
        column.addView(header2, AppUtils.createLayoutParams(-1, DisplayDimens.taskCellInset, 0.0f, null, false));
        column.addView(allTasksRow, AppUtils.createLayoutParams(-1, DisplayDimens.taskCellInset, 0.0f, null, false));
        column.addView(inboxRow, AppUtils.createLayoutParams(-1, DisplayDimens.taskCellInset, 0.0f, null, false));
        this.addView(column, AppUtils.createLayoutParams(DisplayDimens.headerHeight, -1, 0.0f, null, false));


        // Each sample row is 250 units wide after scaling and wraps its height; the right column
        // is given match-parent width and height.
        int h250 = DisplayDimens.scaleIfNotMdpi(250);

        RTMLinearLayout welcomeColumn = new RTMLinearLayout(context);
        welcomeColumn.setOrientation(LinearLayout.VERTICAL);
        welcomeColumn.addView(createItem(context.getString(R.string.WELCOME_TODO_PICK_UP_THE_MILK), "P1"), h250, -2);
        welcomeColumn.addView(createItem(context.getString(R.string.WELCOME_TODO_CALL_BOB), "P2"), h250, -2);
        welcomeColumn.addView(createItem(context.getString(R.string.UPGRADE_SHARE_BOOK_FLIGHTS), "P3"), h250, -2);
        welcomeColumn.addView(createItem(context.getString(R.string.RATE_BUTTON_REMIND_LATER), "PN"), h250, -2);
        this.addView(welcomeColumn, -1, -1);
    }


    /**
     * Binds the row with the label and countString in fixed argument positions and a fixed colour,
     * with the other arguments null, false or 0. It then records the row in items and returns it
     * for the caller to add.
     */
    public final SwipeableTaskRow createItem(String labelString, String countString) {
        final SwipeableTaskRow axe = new SwipeableTaskRow(this.getContext());
        axe.bind(labelString, null, null, false, false, countString, null, false, false, false, 0, null, false, false, -9539986);
        items.add(axe);
        return axe;
    }

}
