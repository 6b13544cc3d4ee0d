package app.vellera;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import layout.AnchoredLayoutParams;
import app.qualedex.DisplayDimens;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * Bar of symbol buttons that insert smart add syntax
 */

public final class SymbolBar extends RTMLinearLayout implements View.OnClickListener {

	public static final int BUTTON_SIZE = DisplayDimens.fabMargin;
	public static final int BUTTON_SPACING = DisplayDimens.scaleIfNotMdpi(8);
	public final ArrayList buttons;
	public int bottomInset;
	public boolean singleRow;
	public int cellSize;
	public int rowSize;
	public int totalWidth;
	public WeakReference<QualeDexView> parentBar;

	/**
	 * The button order is relied on elsewhere. setSeenSymbols indexes by position, where index 2
	 * is priority and index 3 is the list/tag button, and onLayout wraps after index 3.
	 */
	public SymbolBar(Context context) {
		super(context);

		this.buttons = new ArrayList();
		this.bottomInset = 0;
		this.singleRow = true;
		this.cellSize = 0;
		this.rowSize = 0;
		this.totalWidth = 0;
		this.parentBar = null;

		// create symbol iconbuttons
		addSymbol(context, R.id.symbol_due, R.drawable.img_qualedex_calendar, "^");
		addSymbol(context, R.id.symbol_start, R.drawable.ic_qualedex_start, "~");
		addSymbol(context, R.id.symbol_prio, R.drawable.img_qualedex_prio, "!");
		addSymbol(context, R.id.symbol_listtag, R.drawable.img_qualedex_listtags, "#");
		addSymbol(context, R.id.symbol_repeat, R.drawable.img_qualedex_repeat, "*");
		addSymbol(context, R.id.symbol_loc, R.drawable.img_qualedex_location, "@");
		addSymbol(context, R.id.symbol_estimate, R.drawable.img_qualedex_time, "=");
		addSymbol(context, R.id.symbol_contact, R.drawable.ic_qualedex_contact, "+");
	}

	// adds a button for given action
	public final void addSymbol(Context context, int index, int imageId, String symbol) {
		SymbolButton btn = new SymbolButton(context, index, imageId, symbol);
		btn.setOnClickListener(this);

		this.buttons.add(btn);
		addView(btn, new AnchoredLayoutParams(BUTTON_SIZE, BUTTON_SIZE));
	}

	/*
	 * Events
	 */

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// get positions to use
		int left = (r - l) / 2 - this.totalWidth / 2;
		// Buttons are centred horizontally: left is half the width minus half of totalWidth.
		int availableHeight = b - t - this.bottomInset;
		// When singleRow is true, the 4x2 grid sits BUTTON_SPACING above the bottom inset. When it
		// is false, one row of 8 is centred vertically.
		int top = this.singleRow ? availableHeight - this.rowSize - BUTTON_SPACING : availableHeight / 2 - this.rowSize / 2;

		// layout buttons
		int x = left;
		int y = top;

		for (int f = 0; f < getChildCount(); f++) {
			View btn = getChildAt(f);
			btn.layout(x, y, x + this.cellSize, y + this.cellSize);

			// 4 on first line if needed, then move to new line
			if (f == 3 && singleRow) {
				// After the fourth button the layout moves down a row and back to the left edge.
				y += this.cellSize + BUTTON_SPACING;
				x = left;
			}
			else {
				// next position right
				x += this.cellSize + BUTTON_SPACING;
			}
		}
	}

	// we want 4x2 grid of buttons only, so set size here
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Computes cellSize, rowSize, totalWidth and singleRow for onLayout.
		int cnt = getChildCount();

		if (cnt > 0) {
			this.singleRow = true;

			// set cell size to default
			int rawHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			int rawWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			this.cellSize = BUTTON_SIZE;
			this.rowSize = BUTTON_SIZE * 2 + BUTTON_SPACING;
			// Two BUTTON_SPACINGs plus dp3 and the bottom inset are reserved out of the measured
			// height.
			int availableHeight = rawHeight - (BUTTON_SPACING * 2 + DisplayDimens.dp3) - this.bottomInset;

			// check if we need to wrap for landscape
			int rowCount = 4;

			// If the 4x2 grid is too tall, cells shrink to half the available height. For example,
			// an available height of 80 gives cells of 40, kept only if 40 > 0.6 × BUTTON_SIZE.
			// Otherwise the bar switches to one row of 8.
			if (rowSize > availableHeight) {
				// align cell to available height
				int cellSize = availableHeight / 2;

				// if still above 60% of spec'd, use the smaller size
				if (cellSize > BUTTON_SIZE * 0.6f) {
					// totalWidth follows this. For example, 4 cells of 48 with spacing 8 give 4 ×
					// 48 + 3 × 8 = 216.
					this.cellSize = cellSize;
					this.rowSize = cellSize * 2 + BUTTON_SPACING;
				}
				else {
					this.singleRow = false;
					rowCount = 8;

					// try to shrink buttons down to fit 8 in, if needed
					if (BUTTON_SIZE > rawHeight) {
						// Buttons shrink only if BUTTON_SIZE is taller than the whole bar. Eight
						// cells are fitted across the width minus dp4 and 7 gaps, then reduced in
						// steps of 2 until none is taller than the bar.
						cellSize = (rawWidth - DisplayDimens.dp4 - BUTTON_SPACING * 7) / 8;

						while (cellSize > rawHeight) {
							cellSize -= 2;
						}
					}
					else {
						cellSize = BUTTON_SIZE;
					}

					this.cellSize = cellSize;
					this.rowSize = cellSize;
				}
			}

			// cell margins and total width, so they can be centered
			this.totalWidth = this.cellSize * rowCount + BUTTON_SPACING * (rowCount - 1);

			// if the cell size has adapted, set LPs to match
			if (this.cellSize != BUTTON_SIZE) {
				// Layout params are replaced only when the size differs, and this must happen
				// before super.onMeasure measures the children.
				for (int f = 0; f < cnt; f++) {
					View btn = getChildAt(f);
					AnchoredLayoutParams lp = new AnchoredLayoutParams(this.cellSize, this.cellSize);
					btn.setLayoutParams(lp);
				}
			}
		}

		// this will call setMeasuredDimensions
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onClick(View view) {
		// update text field
		if (view instanceof SymbolButton && this.parentBar != null && this.parentBar.get() != null) {
			// get icon & parent
			SymbolButton icon = (SymbolButton) view;
			QualeDexView parent = this.parentBar.get();

			// smart add text
			QualeDexEditText field = parent.input;
			// An empty field starts a fresh builder. Otherwise the existing Editable is appended
			// to in place, with at most one separating space.
			Editable edit = field.getText();
			String symbol = icon.symbol;
			CharSequence text;

			// create spannable string
			if (edit == null || edit.length() == 0) {
				// start with symbol only
				text = new SpannableStringBuilder(symbol);
			}
			else if (Character.isWhitespace(edit.charAt(edit.length() - 1))) {
				// if last char is space, dont add another
				text = edit.append(symbol);
			}
			else {
				// append a space to last
				text = edit.append(' ').append(symbol);
			}

			// set suppress flag for field text update
			parent.suppressTextChange = true;
			// The suppress flag must wrap setText exactly, so QualeDexView ignores this change.
			// Suggestions are then updated by hand.
			field.setText(text, TextView.BufferType.SPANNABLE);
			field.setSelection(text.length());
			parent.suppressTextChange = false;

			// manually update filter to new text
			parent.update(text);
			field.requestFocus();
		}
	}

	/*
	 * Properties
	 */

	public void setParentBar(QualeDexView parent) {
		this.parentBar = new WeakReference<QualeDexView>(parent);
	}

	public void setBottomWindowInset(int h) {
		this.bottomInset = h;
	}

	public void setSeenSymbols(ArrayList<Boolean> state) {
		// optionally enable/disable symbol icons based on syntax
		if (state.size() == 0) {
			// An empty state list resets everything: all buttons are enabled and the priority
			// and list/tag highlights are cleared.
			for (int f = 0; f < this.buttons.size(); f++) {
				SymbolButton btn = (SymbolButton) this.buttons.get(f);
				btn.setEnabled(true);

				// if we are resetting prio or list/tag icon, be sure to remove the highlight
				if ((f == 2 || f == 3) && btn.highlighted) {
					btn.highlighted = false;
					btn.invalidate();
				}
			}
		}
		else if (state.size() >= 6) {
			// Entries map to buttons by position, and lists with 1 to 5 entries are ignored.
			for (int f = 0; f < this.buttons.size() && f < state.size(); f++) {
				SymbolButton btn = (SymbolButton) this.buttons.get(f);

				// query positional array to allow reuse of code
				boolean used = state.get(f);

				// fourth symbol toggles its highlight instead
				if (f == 3) {
					// The list/tag button is highlighted rather than disabled when its symbol has
					// been used.
					if (used != btn.highlighted) {
						btn.highlighted = used;
						btn.invalidate();
					}
				}
				else {
					btn.setEnabled(!used);
				}
			}
		}
	}
}
