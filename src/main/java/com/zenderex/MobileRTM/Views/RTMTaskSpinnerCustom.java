/*
 * Offers a value either as a spinner or as a free-text field in one RelativeLayout, and creates
 * each child only when it is first needed. onItemSelected switches between them: position 0 shows
 * the spinner, and any other position shows the text field and hides the spinner. Both children
 * take their ids, hint, prompt and anchor from the public int fields, which must be set before
 * they are first created. createAdapter, formatValue and onSubmit return fixed values here and are
 * not final, so the spinner items, the initial field text and the submit action come from
 * overrides.
 */
package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.spinner.ItemArrayAdapter;

import app.ui.FormEditText;
import app.ui.MinWidthView;
import app.ui.RTMSpinner;

public class RTMTaskSpinnerCustom extends RelativeLayout
        implements View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener {
    public MinWidthView valueHolder = null;
    public RTMSpinner spinner = null;
    public FormEditText editText = null; //edit box shown when the custom choice is selected

    //interface
    public int spinnerId = 0;
    public int editTextId = 0;
    public int editHint = 0;
    public int spinnerPrompt = 0;
    public int rightOfId = 0;
    //inner workings
    public String originalValue = null;
    public int defaultSpinnerIndex = 0;
    public int mode = -1; //1 = spinner shown, 2 = text field shown
    public boolean valueInBasic = false;
    public boolean initialSpinnerVisible = true;
    
    /**
     * * * * * * * * * * * CONSTRUCTORS
     */
    public RTMTaskSpinnerCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTMTaskSpinnerCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * * * * * * * * * * * CLICK LISTENER
     */
    @Override
    public final void onClick(View view) {
        //this is intentionally empty
    }

    /**
     * * * * * * * * * * * SPINNER
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View v, int position, long i) {
        // mode stays -1 until the first selection; any position other than 0 counts as the custom
        // choice.
        mode = position == 0 ? 1 : 2;

        if (mode == 1) {
            //make sure the spinner exists.
            createSpinner();

            spinner.setVisibility(VISIBLE);

            if (editText != null)
                editText.setVisibility(GONE);
        } else {
            if (spinner != null)
                spinner.setVisibility(GONE);

            //make sure the editText exists.
            if (editText == null) {
                createTextField();
            }

            editText.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        //this is intentionally empty
    }

    public final void createTextField() {
        if (editText == null) {
            final FormEditText toReturn = new FormEditText(getContext());

            editText = toReturn;
            toReturn.setOnEditorActionListener(this);
            toReturn.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The id comes from editTextId, so that field must be set before the first call; later
            // changes to it do not reach an existing field.
            toReturn.setId(editTextId);

            toReturn.setHint(editHint);

            if (originalValue != null) {
                // The field starts from formatValue(originalValue), so its initial text depends on
                // the formatValue override; with no original value it starts empty.
                toReturn.setText(formatValue(originalValue));
            } else {
                toReturn.setText("");
            }

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Both children are MATCH_PARENT wide and placed left of the view whose id is
            // rightOfId, so they overlap and onItemSelected keeps only one visible.
            params.addRule(RelativeLayout.LEFT_OF, rightOfId);

            addView(toReturn, params);
        }
    }

    public final void createSpinner() {
        if (spinner == null) {
            final RTMSpinner toReturn = new RTMSpinner(getContext());
            spinner = toReturn;

            toReturn.setId(spinnerId);
            toReturn.setPromptId(spinnerPrompt);
            toReturn.setAdapter(createAdapter());
            // The adapter is set before the selection so that defaultSpinnerIndex indexes into its
            // items.
            toReturn.setSelection(defaultSpinnerIndex);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, rightOfId);

            addView(toReturn, params);
        }
    }

    public Bundle getRestoreBundle() {
        final Bundle bundle = new Bundle();
        // mode and valueInBasic are always written, but originalValue, fieldValue and spinnerIndex
        // only when present, so a reader must check for them.
        bundle.putInt("mode", mode);
        bundle.putBoolean("valueInBasic", valueInBasic);

        if (originalValue != null)
            bundle.putString("originalValue", originalValue);

        if (editText != null)
            bundle.putString("fieldValue", editText.getText().toString());

        if (spinner != null)
            bundle.putInt("spinnerIndex", spinner.getSelectedItemPosition());

        return bundle;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Action 0 is IME_ACTION_UNSPECIFIED, which also covers a hardware Enter key; returning
        // false leaves the event unconsumed so default handling still runs, whatever onSubmit
        // returns.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == 0) {
            onSubmit();
        }

        return false;
    }

    public boolean onSubmit() {
        return false;
    }

    public String formatValue(String s) {
        return "";
    }

    public ItemArrayAdapter createAdapter() {
        return null;
    }
}
