/*
 * A single-line search field that hands its current text to SearchOverlay.runSearch when the
 * keyboard action fires or Enter or Search is released, and shows the overlay's clear button only
 * while it holds text.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.qualedex.DisplayDimens;

public final class SearchEditText extends FormEditText implements TextWatcher {
    public final SearchOverlay owner;

    public SearchEditText(Context context, SearchOverlay searchOverlay) {
        super(context);
        this.owner = searchOverlay;
        addTextChangedListener(this);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The right padding keeps typed text out from under the clear button that SearchOverlay
        // lays over the field's right edge.
        setPadding(getPaddingLeft(), getPaddingTop(), DisplayDimens.gridRowHeight, getPaddingBottom());
    }

    @Override // android.widget.TextView
    public final void onEditorAction(int actionCode) {
        // Every action except IME_ACTION_PREVIOUS starts a search; owner.searchField is this same
        // field once SearchOverlay.loadView2 has created it.
        if (actionCode != EditorInfo.IME_ACTION_PREVIOUS) {
            this.owner.runSearch(this.owner.searchField.getText().toString());
        }
    }

    @Override // android.view.View
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys other than Enter and Search get the default handling; those two start a search and
        // are consumed by returning true.
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH) {
            return super.onKeyUp(keyCode, event);
        }
        this.owner.runSearch(this.owner.searchField.getText().toString());
        return true;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.owner != null) {
            // s.length() is the total length; count is only the number of characters inserted.
            this.owner.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
