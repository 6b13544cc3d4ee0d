/*
 * After each resume, focuses the NoteEditor's text view and forces the soft keyboard up, unless
 * the note is view-only or has no text view.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsCompat;

import app.ui.NoteEditor;

public class RTMEditNoteActivity extends RTMEditControllerActivity {

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		super.onApplyWindowInsets(v, insets);
		return insets;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Other controller types get no focus or keyboard handling.
		if (controller instanceof NoteEditor) {
			NoteEditor controller = (NoteEditor)this.controller;

			if (controller.viewOnly)
				return;

			View noteView = controller.textView;

			if (noteView == null)
				return;

			noteView.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null)
				imm.showSoftInput(noteView, InputMethodManager.SHOW_FORCED);
		}
	}
}
