/*
 * Builds a vertical search bar from an input field, a thin separator, a symbol bar and a
 * suggestion list, and keeps the last two in step with what is typed. beforeTextChanged notes
 * whether a deletion is happening at the end of a TagSpan token, and onTextChanged acts on that
 * note, either removing the whole token or switching multi-line mode. Both paths end in update,
 * which rewrites token spans into quoted markers with encodeTokens, runs QualeDex.parse, and
 * pushes the result to the suggestion list and the seen-symbol state to the symbol bar.
 * insertToken turns a typed fragment into a coloured token. suppressTextChange is raised around
 * edits the view makes itself so the two text callbacks skip them.
 */
package app.vellera;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.rtm.ThemeColor;
import app.list.CellListAdapter;
import app.model.TagProperty;
import app.qualedex.AppUtils;
import app.qualedex.ColorPalettes;
import app.qualedex.DisplayDimens;
import app.qualedex.QualeDex;
import app.qualedex.ThemeColors;
import app.theme2.ThemeManager;
import app.ui3.SearchListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class QualeDexView extends RTMLinearLayout implements SearchListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance; update sets it to whether the last parse produced
     * any header or item.
     */
    public static boolean hasResults;
    public final RTMApplication app;
    public QualeDexEditText input = null;
    public SymbolBar symbolBar = null;
    public SuggestionList suggestionPanel = null;
    public final View separator;
    public int bottomInset = 0;
    /**
     * Held weakly so the bar does not keep the listener alive; a cleared or unset reference means
     * no one is notified.
     */
    public WeakReference<QualeDexListener> delegate = null;
    public boolean includeSubtasks = false;
    public boolean includeLists = false;
    /**
     * Raised around edits the view makes itself so beforeTextChanged and onTextChanged ignore
     * them; it must be lowered again afterwards, or later typing would not be processed.
     */
    public boolean suppressTextChange = false;
    /**
     * Set by beforeTextChanged when a deletion starts with the caret right at the end of a token,
     * and read by onTextChanged to delete that token whole.
     */
    public boolean cursorOnToken = false;
    /**
     * Reset to true before each change and cleared when a token ends one character before the
     * caret; it decides whether the input is switched to multi-line.
     */
    public boolean canCompleteToken = false;
    /**
     * Prefix of the last codeThree token in text order, recomputed from null by every encodeTokens
     * call.
     */
    public String lastTokenValue = null;

    /**
     * Calls onBarChanged on the delegate only while the weak reference still yields a listener;
     * with no delegate set, submitting does nothing.
     */
    @Override
    public final void onSubmit() {
        Reference refs = this.delegate;
        QualeDexListener listener = refs != null ? (QualeDexListener) refs.get() : null;
        if (listener != null) {
            this.input.getText().toString();
            Reference delegateref = this.delegate;
            QualeDexListener delegate = delegateref != null ? (QualeDexListener) delegateref.get() : null;
            //noinspection DataFlowIssue
            delegate.onBarChanged(this);
        }
    }

    /**
     * Returns the text with every TagSpan wrapped in quotes so the parser can see token
     * boundaries. Span positions are read from the input's own text, not from the argument, so the
     * argument must hold the same characters. Example: in "buy #work " with a plain token over
     * 4..9, the result is buy #"work" with the trailing space kept.
     */
    public final String encodeTokens(CharSequence text) {
        String encoded = text.toString();
        Editable editable = this.input.getText();
        TagSpan[] tags = editable.getSpans(0, editable.length(), TagSpan.class);
        int offset = 0;
        this.lastTokenValue = null;
        ArrayList<TagSpan> doubleList = new ArrayList<>(Arrays.asList(tags));
        // Spans are handled in text order.
        Collections.sort(doubleList, (a, b) -> Integer.compare(editable.getSpanStart(a), editable.getSpanStart(b)));
        for (TagSpan tag : doubleList) {
            // Each earlier token has already added two characters, so offset moves the span bounds
            // into the rewritten string.
            int pos1 = offset + editable.getSpanStart(tag);
            int pos2 = offset + editable.getSpanEnd(tag);
            // The token's first character is dropped and replaced by a marker symbol plus an
            // opening quote; with the closing quote this still nets two extra characters.
            if (tag.type == AppUtils.codeFour.intValue()) {
                encoded = encoded.substring(0, pos1) + "☁\"" +
                        encoded.substring(pos1 + 1, pos2) + "\"" +
                        encoded.substring(pos2, encoded.length());
            } else if (tag.type == AppUtils.codeThree) {
                encoded = encoded.substring(0, pos1) + "☀\"" +
                        encoded.substring(pos1 + 1, pos2) + "\"" +
                        encoded.substring(pos2, encoded.length());
                // A later codeThree token overwrites an earlier one here, so the last one in the
                // text wins.
                this.lastTokenValue = tag.prefix;
            } else {
                // Other tokens keep their first character and get the opening quote right after
                // it.
                encoded = encoded.substring(0, pos1 + 1) +
                        '\"' + encoded.substring(pos1 + 1, pos2) + '\"' +
                        encoded.substring(pos2, encoded.length());
            }
            // every token gains two characters, which shifts the later span positions
            offset += 2;
        }
        return encoded;
    }

    /**
     * Replaces everything from the last occurrence of tokenText to the end of the input with the
     * first character of that match, tokenPrefix and a space, and marks all but the space as a
     * TagSpan. If tokenText is null or not found, nothing changes.
     */
    public final void insertToken(int tokenColor, int tokenType, String tokenPrefix, String tokenText, String tokenKey) {
        final int bgColor;
        final int fgColor;
        int ofAt;

        Editable editable = this.input.getText();
        String text = this.input.getText().toString();
        if (tokenText != null) {
            ofAt = text.lastIndexOf(tokenText);
        } else {
            ofAt = -1;
        }

        if (ofAt >= 0) {
            char atSymbol = text.charAt(ofAt);
            boolean isLabel = tokenType == AppUtils.codeFour;
            // Token width leaves room for two action icons beside the input.
            int width = this.getWidth() - DisplayDimens.actionIconSize * 2;
            final int edgeColor;

            if (isLabel)  {
                // Label tokens take their colours from the cached TagProperty for this prefix,
                // made opaque, and fall back to fixed colours when none is cached.
                TagProperty prop = (TagProperty) this.app.secondaryCache.get(tokenPrefix);
                if (prop != null) {
                    bgColor = ColorPalettes.toOpaque(prop.bgColour);
                    fgColor = ColorPalettes.toOpaque(prop.fgColour);
                    edgeColor = -7960954;
                }
                else {
                    bgColor = -9198783;
                    fgColor = -2036779;
                    edgeColor = -7960954;
                }
            } else if (tokenType == AppUtils.codeTwo) {
                // tokenColor values 0, 1 and 2 each pick their own background; any other value
                // shares one default.
                if (tokenColor == 0) {
                    bgColor = -633600;
                } else if (tokenColor == 1) {
                    bgColor = -16752449;
                } else if (tokenColor == 2) {
                    bgColor = -13264129;
                } else {
                    bgColor = -4737097;
                }
                fgColor = -1;
                edgeColor = ThemeColors.withAlpha(-1, 0.7f);
            } else {
                bgColor = -1379334;
                fgColor = -12819780;
                edgeColor = -7960954;
            }
            // Its length is where the caret goes, just after the new space. Example: "buy #wo"
            // with tokenText "#wo" and prefix "work" gives ofAt 4, text "buy #work " and caret 10.
            String textWithAt = text.substring(0, ofAt + 1).concat(tokenPrefix).concat(" ");
            this.suppressTextChange = true;
            editable = editable.delete(ofAt, editable.length());
            editable = editable.append(atSymbol);
            editable = editable.append(tokenPrefix);
            editable = editable.append(' ');
            TagSpan token = new TagSpan(tokenPrefix, bgColor, fgColor, edgeColor, width, tokenType, tokenKey);
            // The span covers the symbol and prefix but not the trailing space, 4..9 in the
            // example above.
            editable.setSpan(token, ofAt, editable.length() - 1, 33);
            this.input.setText(editable, TextView.BufferType.SPANNABLE);
            this.input.setSelection(textWithAt.length());
            QualeDexEditText inputView = this.input;
            // Lowered once the view's own edit is done so that later typing is handled again.
            this.suppressTextChange = false;
            String encoded = this.encodeTokens(inputView.getText());
            // Only the seen-symbol list read right after the parse feeds the symbol bar here, and
            // the suggestion list is emptied.
            QualeDex.parse(encoded, this.includeSubtasks, this.includeLists);
            ArrayList<Boolean> symbols = QualeDex.seenSymbols;
            this.symbolBar.setSeenSymbols(symbols);
            symbolBar.setVisibility(VISIBLE);
            this.suggestionPanel.setItems(null);
            this.input.requestFocus();
        }
    }

    public void setDelegate(QualeDexListener listener) {
        this.delegate = new WeakReference<>(listener);
    }

    /**
     * The caret is moved to the end only for non-empty text; null or empty text leaves it where
     * setText put it.
     */
    public void setText(String text) {
        this.input.setText(text);
        if (text != null && text.length() > 0) {
            this.input.setSelection(this.input.getText().length());
        }
    }

    /**
     * Re-parses the encoded input and refreshes both panels; onTextChanged calls it after each
     * edit the user makes.
     */
    public final void update(CharSequence text) {
        String encoded = encodeTokens(text);
        CellListAdapter list = QualeDex.parse(encoded, this.includeSubtasks, this.includeLists);
        // Results count as found when the parser returned an adapter with at least one header or
        // item; a null adapter counts as none.
        boolean found = (list == null || (list.getHeaderCount() <= 0 && list.getItemCount() <= 0)) ? false : true;
        hasResults = found;

        // The symbol bar shows only while there is text but no result; it is hidden both for an
        // empty input and for any query with matches.
        boolean shouldHideBar = found || encoded.length() <= 0;

        symbolBar.setVisibility(shouldHideBar ? GONE : VISIBLE);

        symbolBar.setSeenSymbols(QualeDex.seenSymbols);

        String.valueOf(QualeDex.lastPrefix);

        suggestionPanel.setItems(list);
    }

    /**
     * Runs before each edit to classify it for onTextChanged; only a deletion with a collapsed
     * caret inspects tokens, and any other change switches the input to multi-line.
     */
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        this.cursorOnToken = false;
        this.canCompleteToken = true;
        if (this.symbolBar != null && !this.suppressTextChange) {
            Editable editable = this.input.getText();
            // count greater than after means characters are being removed, such as one backspace
            // with count 1 and after 0.
            if (count > after) {
                Spanned sp = editable;
                int selStart = Selection.getSelectionStart(sp);
                int selEnd = Selection.getSelectionEnd(sp);
                if (selStart == selEnd) {
                    TagSpan[] spans = (TagSpan[]) sp.getSpans(selStart, selEnd, TagSpan.class);
                    for (TagSpan s : spans) {
                        // Example: with a token over 4..9 in "buy #work ", a backspace at caret 9
                        // sets cursorOnToken.
                        if (selEnd == sp.getSpanEnd(s)) {
                            this.cursorOnToken = true;
                        }
                    }
                    // Looks one character back: with the caret at 10, just after the space, the
                    // token ending at 9 clears canCompleteToken and the input becomes single-line.
                    selStart--;
                    selEnd--;
                    spans = (TagSpan[]) sp.getSpans(selStart, selEnd, TagSpan.class);
                    TagSpan[] prevSpans = spans;
                    for (TagSpan s : prevSpans) {
                        if (selEnd == sp.getSpanEnd(s)) {
                            this.canCompleteToken = false;
                        }
                    }
                    this.input.setMultiLine(this.canCompleteToken);
                }
            } else {
                this.input.setMultiLine(true);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (!(this.delegate == null || (QualeDexListener)this.delegate.get() == null)) {
            return;
        }
    }

    /**
     * Shrinks the input when the offered height is small: one line under the first threshold,
     * which includes bottomInset, two lines under the second, otherwise three. Example: bubbleSize
     * 48, itemPadding 8, fabMargin 16 and inset 0 give thresholds 72 and 84.8, so heights 70, 80
     * and 100 yield 1, 2 and 3 lines.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertClip;
        boolean horizClip;
        int defH;
        if (this.getChildCount() > 0) {
            defH = View.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
            if (defH <= bottomInset + DisplayDimens.bubbleSize + DisplayDimens.itemPadding + DisplayDimens.fabMargin) {
                vertClip = true;
            } else {
                vertClip = false;
            }
            float check = (float) defH;
            if (check <= (float) DisplayDimens.bubbleSize +
                    (float) DisplayDimens.itemPadding + (DisplayDimens.fabMargin * 1.8f)) {
                horizClip = true;
            } else {
                horizClip = false;
            }
            if (!vertClip && !horizClip) {
                this.input.setMinimumHeight(DisplayDimens.bubbleSize);
                this.input.setMaxLines(3);
            } else {
                this.input.setMinimumHeight((int) ((float) DisplayDimens.bubbleSize * 0.75f));
                this.input.setMaxLines(vertClip ? 1 : 2);
            }
        }

        // The input's new limits are set before the parent measures its children so they apply in
        // this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Acts on the flags from beforeTextChanged and then refreshes results with update, unless the
     * change was made by the view itself.
     */
    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        if (this.symbolBar != null && !this.suppressTextChange) {
            Editable sp = this.input.getText();
            int selStart = Selection.getSelectionStart(sp);
            int selEnd = Selection.getSelectionEnd(sp);
            // A deletion at a token's end removes the whole token: "buy #work" with the caret at 9
            // loses "k", the shrunk span still ends at the caret, so its text is cut to leave "buy
            // " and the caret goes to the end.
            if (this.cursorOnToken && text.length() > 0) {
                TagSpan[] spans = (TagSpan[])sp.getSpans(selStart, selEnd, TagSpan.class);
                TagSpan[] prevSpans = spans;
                for (TagSpan s : prevSpans) {
                    if (selEnd == sp.getSpanEnd(s)) {
                        // Suppression keeps these callbacks from acting on the replacement and
                        // setText that follow.
                        this.suppressTextChange = true;
                        sp.replace(sp.getSpanStart(s), sp.getSpanEnd(s), "");
                        sp.removeSpan(s);
                        this.input.setText((CharSequence)sp);
                        this.input.setSelection(sp.length());
                        this.suppressTextChange = false;
                        // update then works on the text with the token removed.
                        text = sp;
                    }
                }
            } else if (this.canCompleteToken) {
                this.input.setMultiLine(true);
                this.input.setSelection(selStart, selEnd);
            } else {
                this.input.setMultiLine(false);
            }

            this.update(text);
        }
    }

    /**
     * Colours the bar, the input, each SymbolButton in the symbol bar and the separator from the
     * current theme; the input, symbol bar and separator are each skipped when null.
     */
    public final void applyTheme() {
        this.setBackgroundColor(ThemeManager.colorFor(ThemeColor.qualeDexBackground));
        QualeDexEditText inputView = this.input;
        if (inputView != null) {
            inputView.setTextColor(ThemeManager.colorFor(ThemeColor.editFormTextColour));
            inputView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));
            inputView.setHintTextColor(ThemeManager.colorFor(ThemeColor.editFormPlaceholderColour));
        }

        ViewGroup bar = symbolBar;
        if (bar != null) {
            int count = bar.getChildCount();
            int i = 0;
            while (i < count) {
                View v = bar.getChildAt(i);
                if (v instanceof SymbolButton) {
                    ((SymbolButton) v).updateTint();
                }
                ++i;
            }
        }

        View sep = this.separator;
        if (sep != null) {
            sep.setBackgroundColor(ThemeManager.colorFor(ThemeColor.qualeDexSeparator));
        }
    }

    /**
     * Pads the bottom of the suggestion list, passes the inset to the symbol bar and requests
     * layout so onMeasure re-checks its first threshold with the new value.
     */
    public void setBottomInset(int inset) {
        bottomInset = inset;
        suggestionPanel.setPadding(0, 0, 0, inset);
        symbolBar.setBottomWindowInset(inset);
        requestLayout();
    }

    /**
     * Children are added in order: input, separator (gridColumnScale high), symbol bar and
     * suggestion list, each given this bar as its parent; the last two start hidden.
     */
    public QualeDexView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setOnClickListener(this);
        app = RTMApplication.instance;

        input = new QualeDexEditText(context);
        input.setId(R.id.rtm_taskname);
        this.separator = new View(context);
        SymbolBar symBar = new SymbolBar(context);
        this.symbolBar = symBar;
        SuggestionList suglist = new SuggestionList(context);
        this.suggestionPanel = suglist;
        this.input.setParentBar(this);
        symBar.setParentBar(this);
        suglist.setParentBar(this);
        symBar.setVisibility(View.GONE);
        suglist.setVisibility(View.GONE);
        this.addView(this.input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.addView(this.separator, ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayDimens.gridColumnScale);

        this.addView(symBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(suglist, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Theme colours are applied last, once the input, symbol bar and separator all exist.
        this.applyTheme();
    }
}
