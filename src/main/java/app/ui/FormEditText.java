/*
 * Single-line, borderless text field for edit forms that takes its colours from the theme and
 * reports a stored position for form ordering. The constructor runs updateColors, and it can be
 * called again later to re-apply the theme colours.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import controls.ControlTypeProvider;
import app.widgets.Formattable;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public class FormEditText extends EditText
    implements ControlTypeProvider, Formattable
{

    public int formPosition;

    @Override
    public final void updateColors()
    {
        setTextColor(ThemeManager.colorFor(ThemeColor.editFormTextColour));
        setHintTextColor(ThemeManager.colorFor(ThemeColor.editFormPlaceholderColour));
    }

    @Override
    public final int getDesiredPositionInForm()
    {
        return formPosition;
    }

    @Override
    public Editable getText()
    {
        // Never returns null: a missing buffer is replaced by a new empty Editable, so callers can
        // call length() or toString() directly, though edits to that substitute do not reach the
        // field.
        Editable editable = super.getText();
        if (editable == null)
        {
            return Editable.Factory.getInstance().newEditable("");
        } else
        {
            return editable;
        }
    }

    public FormEditText(Context context)
    {
        super(context);
        formPosition = 0;
        // No background, 18sp text centred vertically (gravity 16), at least 64 scaled units tall,
        // with 18 scaled units of padding on each side.
        setBackgroundDrawable(null);
        setTextSize(2, 18F);
        setGravity(16);
        setMinimumHeight(DisplayDimens.scaleIfNotMdpi(64));
        setSingleLine();
        setPadding(DisplayDimens.scaleIfNotMdpi(18), 0, DisplayDimens.scaleIfNotMdpi(18), 0);
        updateColors();
    }

    /**
     * Only stores the value; getDesiredPositionInForm reports it.
     */
    public void setDesiredPositionInForm(int i)
    {
        formPosition = i;
    }
}
