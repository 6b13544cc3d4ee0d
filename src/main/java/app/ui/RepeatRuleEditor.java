/*
 * Form for typing a repeat rule as free text, shown above localised examples and a link to online
 * help. onContentReady lays out the input field, a separator, an examples title, five example
 * lines and the help link, which calls back into onLinkClicked. On back, non-blank input is parsed
 * by the application. A failed parse shows a toast and keeps the form open. A successful parse
 * rewrites the field with the formatted rule and passes the name, rule and every-flag to the
 * activity before closing. Blank input closes the form without sending a result.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import links.LinkClickListener;
import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.ArrayList;

public final class RepeatRuleEditor extends FormController implements LinkClickListener {
    public FormEditText repeatField;
    /**
     * Result of the last parse, with the rule string at index 0 and a Boolean at index 1; null
     * when the input was blank or could not be parsed.
     */
    public ArrayList parsedRepeat;

    public RepeatRuleEditor(RTMEditControllerActivity activity, Bundle bundle) {
        super(activity, bundle);
        this.parsedRepeat = null;
    }

    @Override
    public final void onContentReady(RTMViewGroup vGroup) {
        TextView moreExamplesView;
        Context context = this.context;
        this.repeatField = new FormEditText(context);
        EditFormSeparatorView editFormSeparatorView = new EditFormSeparatorView(context);
        // The field wraps its content height, and the separator is gridColumnScale tall.
        vGroup.addView(this.repeatField, -1, -2);
        vGroup.addView(editFormSeparatorView, -1, DisplayDimens.gridColumnScale);
        int titleTopPadding = DisplayDimens.dp10;
        TextView examplesTitleView = new TextView(this.context);
        examplesTitleView.setTextColor(-9671566);
        examplesTitleView.setPadding(DisplayDimens.taskNameMargin, titleTopPadding, 0, 0);
        examplesTitleView.setTextSize(14.0f);
        examplesTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        examplesTitleView.setText(R.string.LIST_OVERLAY_EXAMPLES);
        int examplesPadding = DisplayDimens.dp5;
        TextView examplesView = new TextView(this.context);
        examplesView.setTextColor(-9671566);
        examplesView.setPadding(DisplayDimens.taskNameMargin, examplesPadding, 0, examplesPadding);
        examplesView.setTextSize(14.0f);
        examplesView.setText(context.getString(R.string.TASKS_REPEAT_FORMAT_EXAMPLE_1) + "\n" + context.getString(R.string.TASKS_REPEAT_FORMAT_EXAMPLE_2) + "\n" + context.getString(R.string.TASKS_REPEAT_FORMAT_EXAMPLE_3) + "\n" + context.getString(R.string.TASKS_REPEAT_FORMAT_EXAMPLE_4) + "\n" + context.getString(R.string.TASKS_REPEAT_FORMAT_EXAMPLE_5));
        // setLines(5) sizes the view to exactly the five joined example lines.
        examplesView.setLines(5);
        moreExamplesView = new TextView(context);
        moreExamplesView.setPadding(DisplayDimens.taskNameMargin, 0, 0, 0);
        moreExamplesView.setText(R.string.TASKS_VIEW_MORE_EXAMPLES);
        moreExamplesView.setLinkTextColor(-16752449);
        moreExamplesView.setTextSize(14.0f);
        // This form is registered as the link listener, so tapping the link calls onLinkClicked.
        Linkifier.addLinks(moreExamplesView, this);
        vGroup.addView(examplesTitleView, -1, -2);
        vGroup.addView(examplesView, -1, -2);
        vGroup.addView(moreExamplesView, -1, -2);
    }

    @Override
    public final void onLinkClicked() {
        // A different help page is used on 7-inch tablets; nothing opens when there is no column
        // activity.
        String url = !DisplayDimens.isTablet7 ? "https://www.tasks.example/help/answers/basics/repeatformat.html?ip=1" : "https://www.tasks.example/services/ipad/help/repeat/";
        if (RTMColumnActivity.getInstance() != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            RTMOverlayController overlayController = RTMColumnActivity.getInstance();
            RTMColumnActivity.startViewIntent(overlayController, intent);
            overlayController.requestCode = 0;
        }
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.LIST_OVERLAY_PICK_REPEAT);
    }

    @Override
    public final void onBackRequested() {
        // Reset first so that an earlier successful parse is not sent when the field is now blank.
        this.parsedRepeat = null;
        String trim = this.repeatField.getText().toString().trim();
        if (trim.length() != 0) {
            this.parsedRepeat = RTMApplication.instance.parseLocalizedInput(trim);
            if (this.parsedRepeat == null) {
                // Returning here skips closeForm, so the form stays open for correction.
                Toast.makeText(this.context, R.string.TASKS_ERROR_REPEAT, 0).show();
                return;
            }
            // The field is rewritten with the rule formatted back from the parse, with the cursor
            // at its end, so the name sent below is this formatted text rather than what was
            // typed.
            trim = RTMApplication.instance.formatRepeatRule((String) this.parsedRepeat.get(0), (Boolean) this.parsedRepeat.get(1), true);
            this.repeatField.setText(trim);
            FormEditText formEditText = this.repeatField;
            formEditText.setSelection(trim != null ? trim.length() : 0);
        }
        if (this.parsedRepeat != null) {
            Intent intent = new Intent();
            intent.putExtra("name", this.repeatField.getText().toString());
            intent.putExtra("repeatRule", (String) this.parsedRepeat.get(0));
            intent.putExtra("repeatEvery", (Boolean) this.parsedRepeat.get(1));
            // The result reaches the hosting activity through handleIntent before the form closes.
            getActivity2().handleIntent(intent);
        }
        super.closeForm();
    }
}
