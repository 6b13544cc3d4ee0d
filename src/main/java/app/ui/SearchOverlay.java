/*
 * A task-list column that searches tasks from a text field. runSearch rewrites keyword prefixes,
 * cancels any search in flight and starts a ListLoaderTask, which later fills regularTasks and
 * delegatedTasks and loads a FlaggedItem source back into this column. loadView2 builds the search
 * row, clear button and spinner into contentLayout, and the text field reports its edits and
 * search keys back here. A tap on the clear button runs showEmptyContent, which resets the field
 * and both lists.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import java.util.ArrayList;

import app.datasource.FlaggedItem;
import layout.AnchoredLayoutParams;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.vellera.ActionBarView;
import app.task.menu.MenuAction;
import app.theme2.ThemeManager;
import search.TaskFilter;

public final class SearchOverlay extends TaskListColumn {
    /**
     * Kept hidden until the search field holds text.
     */
    public ImageButton clearButton = null;
    public SearchEditText searchField = null;
    public FlaggedItem currentFolder = null;
    public ProgressBar progressBar = null;
    /**
     * Runs the delayed OverlayActionTask posts on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single search in flight; runSearch cancels and replaces it.
     */
    public ListLoaderTask searchTask = null;
    public View separatorView;

    public SearchOverlay(Context context) {
        super(context);
    }

    /**
     * Rewrites each TaskFilter keyword followed by a colon to the keyword's own spelling, ignoring
     * case and matching only at a word boundary. For example, if a keyword is "tag", then
     * "TAG:home" becomes "tag:home"; other text is unchanged.
     */
    public static String prefixKeywords(String searchTerms) {
        ArrayList<String> keywords = TaskFilter.KEYWORDS;
        String queryStr = searchTerms;
        for (int i = 0; i < keywords.size(); i++) {
            queryStr = queryStr.replaceAll("(?i)\\b" + keywords.get(i) + ":", keywords.get(i) + ":");
        }
        return queryStr;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String s;
        // A query saved under "c_search" is run again when the column is recreated.
        if (bundle != null && (s = bundle.getString("c_search")) != null) {
            runSearch(s);
        }
    }

    @Override
    public final void onOverlayAction(RTMOverlayController overlayController, MenuAction menuAction, boolean didCancel) {
        // Saving a smart list closes the overlay and opens the list editor modally, with the
        // field's current text as its filter and isSmart set.
        if (menuAction == MenuAction.SAVE_SMART_LIST) {
            RTMColumnActivity.getInstance().dismissOverlay(overlayController, true);
            String obj = this.searchField.getText().toString();
            RTMColumnActivity rTMColumnActivity = RTMColumnActivity.getInstance();
            Intent intent = new Intent(this.context, (Class<?>) RTMEditControllerActivity.class);
            intent.putExtra("initClass", ListEditController.class);
            intent.putExtra("initBundle", AppUtils.makeBundle("filter", obj, "isSmart", Boolean.TRUE));
            rTMColumnActivity.startModalActivity(intent);
            return;
        }
        super.onOverlayAction(overlayController, menuAction, didCancel);
    }

    @Override
    public final void showSourceContent() {
        // currentFolder is kept only when the selected item is a FlaggedItem; otherwise it is null
        // and the field takes the source's query.
        this.currentFolder = this.selectedItem instanceof FlaggedItem ? (FlaggedItem) this.selectedItem : null;
        this.progressBar.setVisibility(8);
        this.contentFrame.setVisibility(0);
        super.showSourceContent();
        // A flagged FlaggedItem instead schedules OverlayActionTask action 1 after 10 ms on the
        // main thread and leaves the field text as it is.
        if (this.currentFolder == null || !this.currentFolder.flagged) {
            clearSearchFocus();
            this.searchField.setText(this.listSource.query);
        } else {
            clearSearchFocus();
            this.handler.postDelayed(new OverlayActionTask(this, 1), 10L);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void showEmptyContent() {
        super.showEmptyContent();
        // Setting empty text also hides the clear button through SearchEditText.onTextChanged.
        this.searchField.setText("");
        this.currentFolder = null;
        this.emptyView.container.setVisibility(4);
        this.headerView.setVisibility(8);
        this.progressBar.setVisibility(8);
        this.regularTasks.clear();
        this.delegatedTasks.clear();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void showListMenu() {
        AppUtils.hideKeyboard(RTMColumnActivity.getInstance());
        // The keyboard is hidden first, and OverlayActionTask action 0 runs 50 ms later on the
        // main thread.
        this.handler.postDelayed(new OverlayActionTask(this, 0), 50L);
    }

    @Override
    public final int getViewModeForSource() {
        return 2;
    }

    @Override
    public final void refreshEditState() {
        super.refreshEditState();
        if (this.toolbar != null) {
            this.toolbar.setEditingEnabled(true);
        }
    }

    /**
     * Left empty: search text reaches this column only through runSearch.
     */
    @Override
    public final void applyFilterText(String text) {
    }

    @Override
    public final boolean isEditingEnabled() {
        return true;
    }

    @Override
    public final void createHeaderViews() {
        super.createHeaderViews();
        // Seven-inch tablets get toolbar style 0 and all other devices 1.
        int i = DisplayDimens.isTablet7 ? 0 : 1;
        this.toolbar = new ActionBarView(this.context, i, 7, 1);
        this.toolbar.setActionListener(this);
        this.toolbar.setTitle(RTMApplication.instance.getString(R.string.GENERAL_SEARCH));
        this.emptyView.container.setVisibility(4);
    }

    public final void clearSearchFocus() {
        RTMColumnActivity.getInstance().hideKeyboard();
        this.searchField.clearFocus();
        String obj = this.searchField.getText().toString();
        // The caret is moved to the end of a non-empty query.
        if (obj != null && obj.length() > 0) {
            this.searchField.setSelection(obj.length());
        }
    }

    @Override
    public final void onAction(ActionBarView actionBar, int i) {
        // Action 7 opens the search help page in a view intent, with the tablet flag as a query
        // parameter, and resets the controller's stateFlag to 0; other actions go to the base
        // class.
        if (i == 7) {
            RTMOverlayController controller = RTMColumnActivity.getInstance();
            RTMColumnActivity.startViewIntent(controller, new Intent("android.intent.action.VIEW", Uri.parse("https://www.tasks.example/services/iphone/help/search/?tablet=" + DisplayDimens.isTablet)));
            controller.stateFlag = 0;
            return;
        }
        super.onAction(actionBar, i);
    }

    public final void runSearch(String searchBarQuery) {
        clearSearchFocus();
        // cancel(true) keeps an older search from delivering its results, because a cancelled
        // AsyncTask does not call onPostExecute.
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
        String[] strArr = new String[3];
        // The rewritten text is written back so the field shows exactly what is searched; the task
        // gets it trimmed.
        String sBQ = prefixKeywords(searchBarQuery);
        this.searchField.setText(sBQ);
        strArr[0] = sBQ.trim();
        this.searchTask = new ListLoaderTask(this);
        strArr[1] = String.valueOf(getSortOrder());
        // This third parameter becomes the task's payload, which onPostExecute parses but does not
        // use.
        strArr[2] = "-1";
        this.searchTask.execute(strArr);
        // The spinner stays visible and the header hidden until onPostExecute hides the spinner.
        this.progressBar.setVisibility(0);
        this.headerView.setVisibility(8);
    }

    /**
     * Views not yet created are skipped, so this can run before or after loadView2.
     */
    public final void applyTheme() {
        if (this.searchField != null) {
            this.searchField.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
            this.searchField.updateColors();
        }
        if (this.separatorView != null) {
            this.separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.separator));
        }
        if (this.emptyView != null) {
            this.emptyView.applyTheme();
        }
        if (this.contentLayout != null) {
            this.contentLayout.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
        }
    }

    @Override
    public final void refreshTheme() {
        super.refreshTheme();
        applyTheme();
    }

    @Override
    public final void onClick(View v) {
        if (v == this.clearButton) {
            showEmptyContent();
        } else if (v.getId() == R.id.rtm_positive_button) {
            setFilterMode(3);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void loadView2() {
        super.loadView2();
        Context context = this.context;
        RTMFrameLayout rTMFrameLayout = new RTMFrameLayout(context);
        RTMLinearLayout rTMLinearLayout = new RTMLinearLayout(context);
        rTMLinearLayout.setOrientation(1);
        rTMLinearLayout.setFocusableInTouchMode(true);
        // The clear button is created before the search field, because the field's text listener
        // shows and hides it.
        this.clearButton = new ImageButton(context);
        this.clearButton.setBackgroundResource(R.drawable.aa_topbar_button);
        this.clearButton.setImageResource(R.drawable.btn_search_cancel);
        this.clearButton.setScaleType(ImageView.ScaleType.CENTER);
        this.clearButton.setOnClickListener(this);
        this.clearButton.setVisibility(4);
        this.searchField = new SearchEditText(context, this);
        this.searchField.setHint(R.string.GENERAL_SEARCH);
        // -1 gives the field the full width, and gridRowHeight matches the clear button's height.
        rTMLinearLayout.addView(this.searchField, new AnchoredLayoutParams(-1, DisplayDimens.gridRowHeight));
        this.separatorView = new View(context);
        rTMLinearLayout.addView(this.separatorView, -1, DisplayDimens.gridColumnScale);
        rTMFrameLayout.addView(rTMLinearLayout, -1, -2);
        AnchoredLayoutParams anchoredLayoutParams = new AnchoredLayoutParams(DisplayDimens.cellHeight, DisplayDimens.gridRowHeight);
        // Gravity 5 (Gravity.RIGHT) pins the clear button over the field's right end inside the
        // frame.
        anchoredLayoutParams.gravity = 5;
        rTMFrameLayout.addView(this.clearButton, anchoredLayoutParams);
        // Index 1 places the search row after the first child of contentLayout, and the spinner
        // goes in at index 2, just after it.
        this.contentLayout.addView(rTMFrameLayout, 1, new AnchoredLayoutParams(-1, -2));
        this.progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.view_searching, null);
        AnchoredLayoutParams anchoredLayoutParams2 = new AnchoredLayoutParams(DisplayDimens.scaleIfNotMdpi(30), DisplayDimens.scaleIfNotMdpi(30));
        anchoredLayoutParams2.setMargins(DisplayDimens.scaleIfNotMdpi(10), DisplayDimens.scaleIfNotMdpi(10), 0, 0);
        // Gravity 17 is Gravity.CENTER, and the spinner stays hidden until runSearch shows it.
        anchoredLayoutParams2.gravity = 17;
        this.progressBar.setVisibility(8);
        this.contentLayout.addView(this.progressBar, 2, anchoredLayoutParams2);
        applyTheme();
    }
}
