/*
 * Widget quick-add activity that builds a QualeDexView during setup and waits for query-completion
 * notifications before it enables typing. Editors for due date, list, tag, contact, location,
 * repeat and estimate run as separate activities keyed by request code. Results for 100 to 102
 * come back through onActivityResult and are inserted as tokens. Overlay time-picker results are
 * sent down the same path as request 102. The contentReady flag lets showContent do its loading at
 * most once, and logged-out setup sets the flag early so showContent leaves input disabled.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMTimePickerOverlay;
import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;
import app.qualedex.QualeDex;

import app.ui.TagEditController;
import app.ui.ContactForm;
import app.ui.DueDateController;
import app.ui.ListEditController;
import app.ui.LocationEditor;
import app.ui.TimePickerOverlay;
import app.ui.RepeatRuleEditor;

import app.vellera.QualeDexListener;
import app.vellera.QualeDexEditText;
import app.vellera.QualeDexView;

import java.util.HashMap;

import app.overlay.OverlayResultCallback;

import app.rtm.ThemeColor;

import app.model.Contact;
import app.model.TaskList;
import app.model.Place;

import time.Timestamp;

import app.theme2.ThemeManager;

/**
 * Quick-add screen for the home-screen widget. Typed text goes through QualeDexView token parsing
 * and becomes one task; submitting finishes the activity. When not logged in, input stays disabled
 * and submitting only shows a toast.
 */
public class RTMQualeDexWidgetActivity extends RTMActivity implements QualeDexListener, OverlayResultCallback, OnApplyWindowInsetsListener {
    /**
     * Same object as qualeDexView.input, cached in setupContentView; it stays null until then,
     * which is why onResult checks it.
     */
    public QualeDexEditText inputView = null;
    public QualeDexView qualeDexView = null;
    /**
     * Set in onCreate before super.onCreate, so setupContentView here and in subclasses already
     * sees the final value.
     */
    public boolean isLoggedIn = false;
    public QualeDexView lastQualeDexView = null;
    /**
     * Input type that showContent restores; the default 1 is used only when showLoadingTable never
     * ran to overwrite it.
     */
    public int savedInputType = 1;

    @Override
    public final void registerEvents(SharedExecutors eventRegistrar) {
        super.registerEvents(eventRegistrar);

        // Must match the two removals in unregisterEvents; both events are handled in
        // onNotification.
        eventRegistrar.addObserver(this, "AppCompleteQueries");
        eventRegistrar.addObserver(this, "AppQualeDexNeedsParse");
    }

    public final void onRefresh() {
        showContent();
    }

    @Override
    public final void showContent() {
        // The guard makes the adapter loads and input enabling below run once per activity,
        // however many notifications or refreshes call this.
        if (!contentReady) {
            contentReady = true;
            QualeDex.listAdapter.loadItems();
            QualeDex.tagAdapter.loadItems();
            QualeDex.locationField.loadItems();
            QualeDex.contactPicker.loadItems();
            // Undoes showLoadingTable, which saved the type, set it to 0 and disabled the field.
            inputView.setInputType(savedInputType);
            inputView.setHint(R.string.TASKS_ADD_TASK);
            inputView.setEnabled(true);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputView, 0);
        }
    }

    @Override
    public final void unregisterEvents(SharedExecutors eventRegistrar) {
        super.unregisterEvents(eventRegistrar);

        eventRegistrar.removeObserver(this, "AppCompleteQueries");
        eventRegistrar.removeObserver(this, "AppQualeDexNeedsParse");
    }

    @Override
    public void setupContentView() {
        super.setupContentView();
        app.startSession(false);
        qualeDexView = new QualeDexView(this);
        qualeDexView.setDelegate(this);
        qualeDexView.input.setWidgetStyle(true);
        this.contentContainer.addView(qualeDexView, -1, -1);
        inputView = qualeDexView.input;
        inputView.setText("");

        lastQualeDexView = qualeDexView;
        // The hint is set after showLoadingTable, so the login message replaces the loading hint;
        // contentReady then blocks showContent from enabling input.
        if (!isLoggedIn) {
            showLoadingTable();
            inputView.setHint(R.string.SYNC_ERROR_LOGIN);
            this.contentReady = true;
        }

        attachToRoot(this.contentContainer, this.contentContainer);
    }

    @Override
    public final void showLoadingTable() {
        inputView.setEnabled(false);
        inputView.setHint(R.string.GENERAL_LOADING);
        // Saved before zeroing so showContent can put it back.
        savedInputType = inputView.getInputType();
        inputView.setInputType(0);
    }

    /**
     * Empty override, so dialog requests reaching this screen do nothing.
     */
    @Override
    public final void showRTMDialog(int i) {
    }

    @Override
    public final void onResult(RTMOverlayController  timePicker, HashMap map, boolean z) {
        // The overlay is dismissed whatever the result; with a null map nothing is inserted.
        dismissOverlay(timePicker, z);

        if (map != null) {

            Intent intent = new Intent();
            intent.putExtra("dueDate", (Long) map.get("dueDate"));
            intent.putExtra("isTimeDue", (Boolean) map.get("isTimeDue"));
            // Repackages the overlay values as a RESULT_OK (-1) reply to request 102, so
            // onActivityResult's single token-insertion path handles both the overlay and the full
            // due-date editor.
            onActivityResult(102, -1, intent);

            if (inputView != null) {
                inputView.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputView, 2);
            }
        }
    }

    @Override
    public final void onBarChanged(QualeDexView qualeDexView) {

        if (isLoggedIn) {
            // Tokens are encoded back into the text and newlines flattened, e.g. "call\nmom"
            // becomes "call mom", so the task name is one line.
            String ds = qualeDexView.encodeTokens(qualeDexView.input.getText().toString()).replaceAll("\\n", " ");

            HashMap hm = new HashMap();
            hm.put("name", ds);

            // When set, lastTokenValue goes in as listId; otherwise the task is added without one.
            String listID = qualeDexView.lastTokenValue;
            if (listID != null) {
                hm.put("listId", listID);
            }

            QualeDex.addTask(hm, null, -1, true);

            // Finishing right after adding is what closes the widget screen on submit.
            finish();

        } else {
            Toast.makeText(app, R.string.SYNC_ERROR_LOGIN, 0).show();
        }
    }

    @Override
    public final void onItemClicked(int i, Bundle bundle) {

        Intent intent = new Intent(this, RTMEditControllerActivity.class);
        int requestCode = 0;

        // Two codes share the due-date path. With a bundle, the time picker opens as an overlay in
        // this window and replies through onResult. Without one, the full editor activity starts
        // with request 102.
        if (i == AppUtils.codeZero.intValue() || i == AppUtils.codeOne.intValue()) {
            intent.putExtra("initClass", DueDateController.class);
            if (bundle != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(qualeDexView.input.getWindowToken(), 0);
                RTMTimePickerOverlay timePicker = new RTMTimePickerOverlay(this, this, bundle);
                enqueueOverlay(timePicker);
                return;
            } else {
                requestCode = 102;
            }

        } else if (i == AppUtils.codeThree.intValue()) {
            intent.putExtra("initClass", ListEditController.class);
            requestCode = 8;
        } else if (i == AppUtils.codeFour.intValue()) {
            intent.putExtra("initClass", TagEditController.class);
            requestCode = 9;
        } else if (i == AppUtils.codeEight.intValue()) {
            intent.putExtra("initClass", ContactForm.class);
            requestCode = 10;
        } else if (i == AppUtils.codeSix.intValue()) {
            intent.putExtra("initClass", LocationEditor.class);
            requestCode = 11;
        } else if (i == AppUtils.codeFive.intValue()) {
            intent.putExtra("initClass", RepeatRuleEditor.class);
            requestCode = 101;
        } else if (i == AppUtils.codeSeven.intValue()) {
            intent.putExtra("initClass", TimePickerOverlay.class);
            intent.putExtra("initBundle", AppUtils.makeBundle("pickerType", 1));
            requestCode = 100;
        }

        // Requests 8 to 11 are answered through super.onActivityResult, because this class's
        // override handles only 100 to 102.
        switch (requestCode) {
            case 8:
            case 9:
            case 10:
            case 11:
                // Pre-fill the editor with the typed token, minus its leading marker character
                intent.putExtra("initBundle", AppUtils.makeBundle("name", QualeDex.currentToken().substring(1)));
                break;
        }

        intent.putExtra("owner", 2);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onNotification(Bundle bundle, String sEvent) {
        int value;
        String sID;

        if (sEvent.equals("AppCompleteQueries")) {
            // Content is shown only when every bit of 154 is set in completeQueries; a bundle with
            // only some of them is ignored.
            if (bundle != null && (bundle.getInt("completeQueries") & 154) == 154) {
                showContent();
            }
        } else if (sEvent.equals("AppQualeDexNeedsParse")) {
            // A null bundle only reparses the current text.
            if (bundle == null) {
                qualeDexView.update(qualeDexView.input.getText());
                return;
            }

            value = bundle.getInt("value");
            sID = bundle.getString("sID");

            String name = null;

            int icon = 0;
            // Each value picks a lookup map and the icon code that onItemClicked uses for the
            // matching editor. Value 14 uses sID itself as the name, and any other value leaves
            // name null so nothing is inserted.
            if (value == 13) {
                name = ((TaskList) app.listsById.get(sID)).getName();
                icon = AppUtils.codeThree;
            } else if (value == 14) {
                name = sID;
                icon = AppUtils.codeFour;
            } else if (value == 15) {
                name = ((Place) app.locationsById.get(sID)).name;
                icon = AppUtils.codeSix;
            } else if (value == 21) {
                name = ((Contact) app.contactsById.get(sID)).getName();
                icon = AppUtils.codeEight;
            }

            if (name != null)
                qualeDexView.insertToken(0, icon, name, QualeDex.currentToken(), sID);

        } else {
            super.onNotification(bundle, sEvent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String token = null;

        // Only 100 to 102 are handled here. For them a cancelled or data-less reply is dropped
        // without calling super, and every other code goes to super.
        switch (requestCode) {
            case 100:
            case 101:
            case 102:
                if (resultCode == -1 && data != null) {
                    int icon = 0;

                    switch (requestCode) {
                        case 100:
                            icon = AppUtils.codeSeven;
                            token = app.formatInterval(data.getIntExtra("timeEstimate", 0));
                            break;

                        case 101:
                            icon = AppUtils.codeFive;
                            token = data.getStringExtra("name");
                            break;

                        case 102:
                            icon = AppUtils.codeZero;

                            // Missing extras default to timestamp 0 and isTimeDue false.
                            long timestamp = data.getLongExtra("dueDate", 0);
                            Timestamp ts = new Timestamp(timestamp);
                            boolean isTimeDue = data.getBooleanExtra("isTimeDue", false);
                            token = app.formatDate(ts, isTimeDue, true);
                            break;
                    }

                    if (token != null) {
                        qualeDexView.insertToken(0, icon, token, QualeDex.currentToken(), null);
                    }

                    return;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Insets are applied by hand only on API 35 and above; on older versions only the default
        // dispatch below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Insets ins = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            // Bottom padding uses the union of navigation bar and IME insets, so the content sits
            // above the keyboard while it is open.
            view.setPadding(0, ins.top, 0, windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime()).bottom);

            view.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormNavigationBarBackground));
        }
        // Returning the default dispatch passes the insets on to child views.
        return ViewCompat.onApplyWindowInsets(view, windowInsets);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Computed before super.onCreate, which builds the content view that reads this flag.
        isLoggedIn = RTMLauncher.canLaunchMainScreen();
        if (!isLoggedIn)
            initEnabled = false;

        initDone = true;

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), this);

        super.onCreate(bundle);
    }

    @Override
    public final void onPause() {
        super.onPause();

        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden on every pause using the decor view's window token, so it does
        // not stay open over the next screen.
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested on every resume; the keyboard itself is shown only by showContent and
        // onResult.
        inputView.requestFocus();
    }
}
