/*
 * Text field for smart add input that switches its input type depending on whether the cursor sits
 * at the end of a tag chip. It also makes paste insert plain text, so spans from copied text do
 * not enter the field. Selection changes drive setMultiLine, which resets the input type only when
 * the mode actually changes.
 */
package app.vellera;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui3.SearchEditText;

public final class QualeDexEditText extends SearchEditText {

	/**
	 * True selects the auto-correcting sentence input type; false selects the filter variation
	 * without auto-correct.
	 */
	public boolean multiLine;

	public QualeDexEditText(Context context) {
		super(context);

		// config
		multiLine = true;

		// layout
		setPadding(DisplayDimens.actionIconSize, DisplayDimens.dp8, DisplayDimens.actionIconSize, DisplayDimens.dp7);

		// setup text field
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

		setScrollContainer(true);
		setMinimumHeight(DisplayDimens.bubbleSize);
		setLineSpacing(0.0f, 1.2f);
		// Up to three lines are shown; with horizontal scrolling off, longer text wraps and the
		// view scrolls vertically.
		setMaxLines(3);
		setGravity(Gravity.CENTER_VERTICAL);
		setHorizontallyScrolling(false);
		boolean syncFeature = AppUtils.hasSyncFeature;
		// No-extract keeps editing in this view instead of a full-screen editor; Done sets the
		// keyboard's action button.
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		setDrawBottomDivider(false);
	}

	public final void setMultiLine(boolean b) {
		// The guard stops setInputType from running on every cursor move, since each call restarts
		// the keyboard's input.
		if (b != this.multiLine) {
			this.multiLine = b;
			if (b) {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			}
			else {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			}
		}
	}

	@Override
	public final void onSelectionChanged(final int selStart, final int selEnd) {
		final Spanned text = getText();

		// Only a collapsed cursor is checked; range selections leave the mode unchanged.
		if (selStart == selEnd) {
			final TagSpan[] spans = text.getSpans(selStart, selEnd, TagSpan.class);
			// Example: with a chip over 0..5 and the cursor at 5, the chip ends at the cursor, so
			// auto-correct is turned off. With the cursor at 3 the chip does not end there, so
			// multi-line mode returns. Only the first span returned is checked.
			if (spans.length > 0 && selEnd == text.getSpanEnd(spans[0])) {
				setMultiLine(false);
			}
			else {
				setMultiLine(true);
			}
		}
	}

	@Override
	public final boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {

			// From Marshmallow the framework has its own plain-text paste, so the id is swapped
			// and the clipboard is left untouched.
			if (AppUtils.isMarshmallow) {
				// change paste action to paste as plain text, for propagated spans in android M+
				id = android.R.id.pasteAsPlainText;
			}
			else {
				// strip spans from the clipboard contents before pasting
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = clipboard.getPrimaryClip();
				if (clip != null) {
					// Each item replaces the primary clip, so with several items the clipboard
					// ends up holding only the last item's text.
					for (int i = 0; i < clip.getItemCount(); i++) {

						// modify text
						CharSequence htmlText = clip.getItemAt(i).coerceToText(getContext());

						if (htmlText instanceof Spanned) {
							htmlText = htmlText.toString();
						}

						if (htmlText != null) {
							// set clipboard data to plain text
							Context ctx = getContext();
							ClipData newClip = ClipData.newPlainText("rebase_copy", htmlText);
							ClipboardManager clipboard2 = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard2.setPrimaryClip(newClip);
						}
					}
				}
			}
		}

		// The framework pastes using the possibly swapped id, reading the clipboard as updated
		// above.
		return super.onTextContextMenuItem(id);
	}
}
