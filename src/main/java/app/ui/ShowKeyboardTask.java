/*
 * Focuses the overlay's count field with the cursor after any prefilled digits, then asks the
 * input method to show the soft keyboard; it is posted shortly after the panel becomes visible.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardTask implements Runnable {
    public final IntervalPickerOverlay host;

    public ShowKeyboardTask(IntervalPickerOverlay iPO) {
        this.host = iPO;
    }

    @Override
    public final void run() {
        FormEditText searchEditText = this.host.input;
        searchEditText.setSelection(searchEditText.length());
        this.host.input.requestFocus();
        ((InputMethodManager) this.host.owner.context.getSystemService("input_method")).showSoftInput(this.host.input, 1);
    }
}
