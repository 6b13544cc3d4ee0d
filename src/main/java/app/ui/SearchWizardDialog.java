/*
 * Presents a search form with has-words and doesn't-have fields, a notes checkbox and a button for
 * adding extra criteria, and turns it into a query when the user backs out. onContentReady builds
 * the form, onClick opens a criteria editor for a result, and onActivityResult inserts each
 * returned criterion as an editable field above the add button. onBackRequested joins the word
 * clauses from buildCriteria, optional note clauses and every non-blank extra criterion into one
 * query string, opens it as a page when it is non-empty, and closes the form.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import app.datasource.FlaggedItem;
import app.datasource.SidebarItem;
import layout.AnchoredLayoutParams;
import app.qualedex.DisplayDimens;
import text.StringUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.ArrayList;

public final class SearchWizardDialog extends FormController {
    public CheckBox notesCheckBox;
    /**
     * Holds one field per criterion returned from the editor, read in insertion order when the
     * query is built.
     */
    public final ArrayList criteriaViews = new ArrayList<>();
    public FormEditText hasWordsField;
    public FormEditText doesntHaveField;
    /**
     * Kept so the add button can be re-added with the same params after each new criterion field.
     */
    public AnchoredLayoutParams addButtonParams;
    public Button addCriteriaButton;

    public SearchWizardDialog(RTMEditControllerActivity activity, Bundle bundle) {
        super(activity, bundle);
    }

    // Builds a clause matching each space-separated word of the input against the given field.
    public static String buildCriteria(String input, String prefix, boolean useAnd) {
        // Null input, or input made only of spaces, yields null, which callers treat as no clause.
        String result = null;
        if (input != null && !input.trim().isEmpty()) {
            // Example: "foo bar" with prefix name gives "(name:foo AND name:bar)", and with useAnd
            // true gives "(NOT name:foo AND NOT name:bar)"; a single word "foo" gives "name:foo"
            // with no parentheses.
            String[] tokens = input.trim().split(" +");
            if (tokens.length > 1) {
                result = "(";
            } else {
                result = "";
            }
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i];
                // useAnd negates each token; the joiner between tokens is AND either way.
                if (useAnd) {
                    result = result + "NOT ";
                }
                result = result + prefix + ":" + token;
                if (i != tokens.length - 1) {
                    result = result + " AND ";
                }
            }

            if (tokens.length > 1) {
                result = result + ")";
            }
        }
        return result;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one passed to startActivityForResult in onClick.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                String criteria = data.getStringExtra("criteria");
                RTMLinearLayout layout = this.formLayout;
                FormEditText view = new FormEditText(this.context);
                view.setInputType(InputType.TYPE_CLASS_TEXT);
                view.setText(criteria);
                this.criteriaViews.add(view);
                // Removing and re-adding the button keeps it as the form's last child, so each new
                // criterion field appears directly above it.
                layout.removeView(this.addCriteriaButton);
                layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addView(this.addCriteriaButton, this.addButtonParams);
            }
        }
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.DIALOG_SEARCH_WIZARD_TITLE);
    }

    @Override
    public final void onBackRequested() {
        String name = this.hasWordsField.getText().toString();
        String noName = this.doesntHaveField.getText().toString();
        String hasWords = buildCriteria(name, "name", false);
        String doesntHave = buildCriteria(noName, "name", true);
        // The query is built as name clauses, then optional note clauses, then extra criteria;
        // each non-empty stage ends in a space, which the loop below relies on.
        String prefix = "";

        if (hasWords != null) {
            prefix = hasWords;
        }

        if (doesntHave != null) {
            if (hasWords != null) {
                prefix = prefix.concat(" ");
            }
            prefix = prefix + doesntHave;
        }

        // With notes checked, the same words are also tested against notes and ORed in: has words
        // "foo bar" and doesn't have "baz" give "(name:foo AND name:bar) NOT name:baz OR
        // ((noteContains:foo AND noteContains:bar) NOT noteContains:baz) ".
        if (this.notesCheckBox.isChecked()) {
            if (hasWords != null || doesntHave != null) {
                prefix = prefix + " OR (";
                String notesHasWords = buildCriteria(name, "noteContains", false);
                if (notesHasWords == null) {
                    notesHasWords = "";
                }

                prefix = StringUtils.newBuilder(prefix).append(notesHasWords).toString();
                String notesDoesntHave = buildCriteria(noName, "noteContains", true);
                if (notesDoesntHave == null) {
                    notesDoesntHave = "";
                } else if (!notesHasWords.isEmpty()) {
                    prefix = prefix.concat(" ");
                }

                prefix = StringUtils.newBuilder(prefix).append(notesDoesntHave).toString();
                prefix = prefix + ") ";
            }
        } else if (hasWords != null || doesntHave != null) {
            prefix = prefix + " ";
        }

        // Blank extra fields are skipped; others are trimmed and appended, preceded by "AND "
        // whenever something came before, e.g. "name:foo " plus "due:today" gives "name:foo AND
        // due:today ".
        for (Object v : this.criteriaViews) {
            String arg = ((FormEditText) v).getText().toString().trim();
            if (!prefix.isEmpty() && !arg.isEmpty()) {
                prefix = prefix.concat("AND ");
            }
            if (!arg.isEmpty()) {
                prefix = prefix + arg + " ";
            }
        }

        // An all-blank form opens nothing, but the form is closed either way.
        if (!prefix.isEmpty()) {
            SidebarItem item = new FlaggedItem();
            item.query = prefix;
            RTMColumnActivity.getInstance().openPage(item, 3);
        }

        this.closeForm();
    }

    @Override
    public final void onContentReady(RTMViewGroup group) {
        // Children are added in order: header and has-words field, header and doesn't-have field,
        // the notes checkbox, then the add button, which onActivityResult keeps last.
        Context l = this.context;
        String name = l.getString(R.string.INTERFACE_SEARCH_HAS_THE_WORDS);
        RTMLinearLayout layout = (RTMLinearLayout) group;
        RuledSectionHeaderView sectionHeader = new RuledSectionHeaderView(this.context);
        sectionHeader.setLabelText(name);
        layout.addView(sectionHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context ctx = this.context;
        this.hasWordsField = new FormEditText(ctx);
        this.hasWordsField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        this.hasWordsField.setDesiredPositionInForm(0);
        group.addView(this.hasWordsField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String doesntHave = l.getString(R.string.INTERFACE_SEARCH_DOESNT_HAVE);
        layout = (RTMLinearLayout) group;
        sectionHeader = new RuledSectionHeaderView(this.context);
        sectionHeader.setLabelText(doesntHave);
        layout.addView(sectionHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.doesntHaveField = new FormEditText(ctx);
        this.doesntHaveField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        this.doesntHaveField.setDesiredPositionInForm(1);
        group.addView(this.doesntHaveField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.notesCheckBox = new CheckBox(ctx);
        this.notesCheckBox.setText(R.string.INTERFACE_SEARCH_SEARCH_NOTES);
        AnchoredLayoutParams params = new AnchoredLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayDimens.avatarMargin);
        params.setMargins(0, DisplayDimens.scaleToPx(8.5F), 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        group.addView(this.notesCheckBox, params);
        this.addCriteriaButton = new Button(ctx);
        this.addCriteriaButton.setText(R.string.INTERFACE_SEARCH_ADD_CRITERIA);
        this.addCriteriaButton.setGravity(Gravity.CENTER);
        this.addCriteriaButton.setBackgroundResource(R.drawable.btn_box_blue);
        this.addCriteriaButton.setTextColor(Color.WHITE);
        this.addCriteriaButton.setTypeface(Typeface.DEFAULT_BOLD);
        // The dialog itself handles the click in onClick.
        this.addCriteriaButton.setOnClickListener(this);
        this.addCriteriaButton.setMinimumWidth(DisplayDimens.scaleIfNotMdpi(144));
        int padding = DisplayDimens.scaleIfNotMdpi(8);
        this.addCriteriaButton.setPadding(padding, 0, padding, 0);
        this.addButtonParams = new AnchoredLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayDimens.avatarMargin);
        this.addButtonParams.setMargins(0, DisplayDimens.scaleToPx(8.5F), 0, 0);
        this.addButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        group.addView(this.addCriteriaButton, this.addButtonParams);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.addCriteriaButton) {
            // Opens the edit controller hosting SearchCriteriaEditor through the initClass extra;
            // its result comes back to onActivityResult carrying the criteria extra.
            Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", SearchCriteriaEditor.class);
            RTMEditControllerActivity activity = (RTMEditControllerActivity) this.getActivity2();
            activity.startActivityForResult(intent, 1);
        }
    }
}
