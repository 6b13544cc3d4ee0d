/*
 * Runs the add-task form. createView builds a white root, onContentReady puts a QualeDexView
 * editor inside it, and applyTheme and refresh restyle that editor once it exists. Picking a token
 * type calls onItemClicked, which opens an editor activity or a time picker overlay. Their answers
 * come back through onActivityResult or onResult and become tokens inserted at the current token.
 * Notifications arrive in saveState, which either re-parses the input or inserts a list, tag,
 * place or contact token. onBackRequested turns the tokenized text into a new task at most once
 * and then closes the form.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import display.LocalWindowInsets;
import app.listdrag.QualeDexList;
import app.model.Contact;
import app.model.Place;
import app.model.TaskList;
import app.overlay.OverlayResultCallback;
import app.settings.DeferredAction;
import app.qualedex.AppUtils;
import app.qualedex.SharedExecutors;
import app.qualedex.QualeDex;
import app.vellera.QualeDexListener;
import app.vellera.QualeDexView;
import app.vellera.SuggestionList;
import time.Timestamp;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMTimePickerOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.HashMap;

/**
 * Hosts a QualeDexView and turns picker results and notifications into tokens in its input. It
 * observes "AppQualeDexNeedsParse" from construction until onViewDestroyed.
 */
public final class QualeDexController extends FormController implements QualeDexListener, OverlayResultCallback
{
    /**
     * addSubtask comes from the "value" flag and changes the title and the editor. repeatLocked
     * comes from "lockRepeat" and is copied into the editor's includeLists. submitted blocks a
     * second submission.
     */
    public boolean addSubtask = false, repeatLocked = false, submitted;
    public String senderId = null;
    public QualeDexView editor = null;
    public PickerLinearLayout picker;
    /**
     * Main-thread handler that delays the action posted on resume.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public QualeDexController(RTMEditControllerActivity activity, Bundle b)
    {
        super(activity, b);
        this.submitted = false;
        if (b != null) {
            this.addSubtask = b.getBoolean("value", false);
            this.repeatLocked = b.getBoolean("lockRepeat", false);
            this.senderId = b.getString("senderId");
        }
        final SharedExecutors pool = SharedExecutors.pool;
        pool.addObserver(this, "AppQualeDexNeedsParse");
    }

    @Override
    public final String getTitle()
    {
        if (this.addSubtask) {
            return RTMApplication.instance.getString(R.string.SMART_ADD_ADD_SUBTASK);
        }
        return RTMApplication.instance.getString(R.string.TASKS_ADD_TASK);
    }

    @Override
    public final void onResume()
    {
        // The deferred action runs 150 ms after resume rather than at once.
        final DeferredAction action = new DeferredAction(10, this);
        final Handler handler = this.handler;
        handler.postDelayed(action, 150L);
    }

    @Override
    public final void createView()
    {
        final RTMFrameLayout rootView = new RTMFrameLayout(this.context);
        rootView.setBackgroundColor(Color.WHITE);
        this.viewAttached = true;
        this.rootView = rootView;
        rootView.setIsCardEmbed(false);
        (this.picker = new PickerLinearLayout(this.context)).setOrientation(1);
        rootView.addView(this.picker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The editor must be built before applyTheme, which does nothing while editor is null.
        this.onContentReady(picker);
        this.applyTheme();
    }

    @Override
    public final void onActivityResult(final int n, final int n2, final Intent intent)
    {
        // Only successful results (-1 is RESULT_OK) that carry data become tokens.
        if (n2 == -1 && intent != null)
        {
            final RTMApplication application = this.application;
            int n3 = 0;
            String s = null;
            // Request codes map to token types: 100 gives a formatted time estimate, 101 a name,
            // and 102 a due date built from epoch milliseconds and the time-due flag. Any other
            // code leaves s null and inserts nothing. For example, code 101 with name "Weekly"
            // inserts a codeFive token reading Weekly.
            if (n == 100) {
                n3 = AppUtils.codeSeven;
                s = application.formatInterval(intent.getIntExtra("timeEstimate", 0));
            }
            else {
                if (n == 101) {
                    n3 = AppUtils.codeFive;
                    s = intent.getStringExtra("name");
                }
                else if (n == 102) {
                    n3 = AppUtils.codeZero;
                    s = application.formatDueDate(new Timestamp(intent.getLongExtra("dueDate", 0L)), intent.getBooleanExtra("isTimeDue", false), true);
                }
            }
            if (s != null) {
                this.editor.insertToken(0, n3, s, QualeDex.currentToken(), null);
            }
        }
    }

    @Override
    public final void onBackRequested()
    {
        // Repeated back requests add the task only once.
        if (this.submitted) {
            return;
        }
        this.submitted = true;
        final QualeDexView editor = this.editor;
        // Tokens are encoded into the text, and line breaks become spaces so the task name stays
        // on one line.
        final Bundle makeBundle = AppUtils.makeBundle("name", editor.encodeTokens(editor.input.getText().toString()).replaceAll("\\n", " "), "senderId", this.senderId);
        final String lastTokenValue = editor.lastTokenValue;
        // listId goes into the logged bundle only when a token value exists, but the task values
        // always carry it, even when it is null.
        if (lastTokenValue != null) {
            makeBundle.putString("listId", lastTokenValue);
        }
        // The typed text becomes a task, as the widget's quick add does.
        final HashMap values = new HashMap();
        values.put("name", makeBundle.getString("name"));
        values.put("listId", lastTokenValue);
        QualeDex.addTask(values, null, 0, true);
        RTMApplication.logEvent(makeBundle, "AppTaskAdd");
        this.closeForm();
    }

    @Override
    public final void refresh()
    {
        this.applyTheme();
        final QualeDexView editor = this.editor;
        if (editor != null) {
            final SuggestionList suggestionPanel = editor.suggestionPanel;
            if (suggestionPanel != null) {
                final QualeDexList recycler = suggestionPanel.recycler;
                if (recycler != null) {
                    // Restyles the suggestion list, reloads its divider and rebinds its rows; each
                    // step is skipped while its part is not built.
                    recycler.applySelectionStyle();
                    recycler.divider.loadDrawable(RTMApplication.instance);
                }
                final RecyclerView.Adapter adapter = suggestionPanel.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onInsetsChanged(final LocalWindowInsets stage2) {
        final QualeDexView editor = this.editor;
        if (editor != null) {
            // Only the bottom inset is passed on to the editor.
            editor.setBottomInset(stage2.bottom);
        }
    }

    @Override
    public final void applyTheme()
    {
        final QualeDexView editor = this.editor;
        if (editor != null) {
            editor.applyTheme();
        }
    }

    @Override
    public final void onResult(final RTMOverlayController rtmOverlayController, final HashMap hashMap, final boolean b)
    {
        // The overlay is dismissed before the result is checked, so a cancelled picker (null map)
        // still closes.
        this.getOverlayController().dismissOverlay(rtmOverlayController, b);
        if (hashMap == null) {
            return;
        }
        // Re-packs the picked date as request 102 so the due-date token goes through the same path
        // as an activity result. The map is expected to hold both dueDate and isTimeDue.
        final android.content.Intent intent = new android.content.Intent();
        intent.putExtra("dueDate", (Long)hashMap.get("dueDate"));
        intent.putExtra("isTimeDue", (Boolean)hashMap.get("isTimeDue"));
        this.onActivityResult(102, -1, intent);
        final Context instance = RTMColumnActivity.getInstance();
        final QualeDexView editor = this.editor;
        if (editor != null && instance != null) {
            final View input = editor.input;
            // Focus returns to the input and the keyboard is shown again (flag 2 is SHOW_FORCED),
            // since onItemClicked hid it before opening the overlay.
            if (input != null) {
                input.requestFocus();
                ((InputMethodManager)instance.getSystemService("input_method")).showSoftInput(input, 2);
            }
        }
    }

    @Override
    public final void onItemClicked(final int t, final Bundle bundle)
    {
        final Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
        int n;
        // Due-date types with a bundle hide the keyboard, open the time picker overlay in place
        // and return early. Without a bundle they launch DueDateController with request 102.
        if (t == AppUtils.codeZero || t == AppUtils.codeOne) {
            intent.putExtra("initClass", DueDateController.class);
            if (bundle != null) {
                final Context context = this.context;
                ((InputMethodManager)context.getSystemService("input_method")).hideSoftInputFromWindow(this.editor.input.getWindowToken(), 0);
                final RTMTimePickerOverlay rtmTimePickerOverlay = new RTMTimePickerOverlay(context, this, bundle);
                this.getOverlayController().enqueueOverlay(rtmTimePickerOverlay);
                return;
            }
            n = 102;
        }
        else if (t == AppUtils.codeThree) {
            intent.putExtra("initClass", ListEditController.class);
            n = 8;
        }
        else if (t == AppUtils.codeFour) {
            intent.putExtra("initClass", TagEditController.class);
            n = 9;
        }
        else if (t == AppUtils.codeEight) {
            intent.putExtra("initClass", ContactForm.class);
            n = 10;
        }
        else if (t == AppUtils.codeSix) {
            intent.putExtra("initClass", LocationEditor.class);
            n = 11;
        }
        else if (t == AppUtils.codeFive) {
            intent.putExtra("initClass", RepeatRuleEditor.class);
            n = 101;
        }
        else if (t == AppUtils.codeSeven) {
            intent.putExtra("initClass", TimePickerOverlay.class);
            n = 100;
            intent.putExtra("initBundle", AppUtils.makeBundle("pickerType", Integer.valueOf(1)));
        }
        else {
            // Unknown types still launch the activity, with request code 0 and no editor class.
            n = 0;
        }
        // List, tag, contact and location editors (codes 8 to 11) are prefilled with the current
        // token minus its first character. The token must therefore be at least one character
        // long; a five-character token passes its last four.
        switch (n) {
            case 8:
            case 9:
            case 10:
            case 11: {
                intent.putExtra("initBundle", AppUtils.makeBundle("name", QualeDex.currentToken().substring(1)));
                break;
            }
            default:
                break;
        }
        // Every launch is marked with owner 2 and started for a result, so its answer returns
        // through onActivityResult.
        intent.putExtra("owner", 2);
        ((RTMEditControllerActivity)this.getActivity2()).startActivityForResult(intent, n);
    }

    @Override
    public final void saveState(final Bundle bundle, final String s)
    {
        // Serves as the handler for "AppQualeDexNeedsParse" notifications and ignores them until
        // the editor exists.
        if (s.equals("AppQualeDexNeedsParse") && this.editor != null) {
            if (bundle == null) {
                final QualeDexView editor = this.editor;
                // No bundle means the current input text is parsed again.
                editor.update(editor.input.getText());
            }
            else {
                // "value" picks the token type and "sID" the id: 13 gives a list name from
                // listCacheA, 14 the id itself as a tag, 15 a place name and 21 a contact name.
                // Lookups are dereferenced directly, so the id must exist in its cache. Any other
                // value inserts nothing. For example, value 14 with sID "home" inserts a codeFour
                // token reading home.
                final int int1 = bundle.getInt("value");
                final String string = bundle.getString("sID");
                final RTMApplication application = this.application;
                String g = null;
                int n = 0;
                if (int1 == 13) {
                    g = ((TaskList)application.listCacheA.get(string)).getName();
                    n = AppUtils.codeThree;
                }
                else if (int1 == 14) {
                    n = AppUtils.codeFour;
                    g = string;
                }
                else if (int1 == 15) {
                    g = ((Place)application.filters.get(string)).name;
                    n = AppUtils.codeSix;
                }
                else if (int1 == 21) {
                    g = ((Contact)application.contactsById.get(string)).getName();
                    n = AppUtils.codeEight;
                }
                if (g != null) {
                    // The id travels with the token here, unlike tokens from activity results,
                    // which pass null.
                    this.editor.insertToken(0, n, g, QualeDex.currentToken(), string);
                }
            }
        }
    }

    @Override
    public final void onContentReady(final RTMViewGroup rtmViewGroup)
    {
        (this.editor = new QualeDexView(this.context)).setDelegate(this);
        final QualeDexView editor = this.editor;
        editor.includeSubtasks = this.addSubtask;
        editor.includeLists = this.repeatLocked;
        rtmViewGroup.addView(editor);
    }

    @Override
    public final void onViewDestroyed()
    {
        final SharedExecutors pool = SharedExecutors.pool;
        // Balances the observer registration made in the constructor.
        pool.removeObserver(this, "AppQualeDexNeedsParse");
    }
}
