/*
 * Shows a row of action buttons under a themed separator strip and passes taps on to a listener.
 * setMode picks the button set from the mode's ordinal and rebuilds both m_ActionButtons and the
 * inner container. It also registers the bar as each button's click listener, and onClick then
 * passes the tapped button's type to the delegate set by setDelegate. setSaveEnabled works only on
 * buttons the current mode created, so it has an effect only after setMode has built them.
 */
package com.zenderex.MobileRTM.Views.Bars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.qualedex.DisplayDimens;

import app.vellera.ItemSelectListener;
import app.vellera.ButtonStyledButton;
import app.vellera.ActionButtonType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.rtm.ThemeColor;

import layout.AnchoredLayoutParams;

import app.theme2.ThemeManager;

public class RTMMultiActionBar extends LinearLayout implements View.OnClickListener
{
    /**
     * Held weakly so the bar does not keep its listener alive; once the listener is collected,
     * get() returns null and taps are dropped.
     */
    public WeakReference m_WeakDelegate;

    public RTMLinearLayout m_ButtonContainer;
    public ActionButtonType m_Mode;
    public ArrayList m_ActionButtons;

    public final Paint m_Separator;

    public RTMMultiActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));

        m_Mode = ActionButtonType.NONE;
        m_Separator = new Paint();

        m_WeakDelegate = null;
        m_ActionButtons = null;
        m_ButtonContainer = null;

        m_ActionButtons = new ArrayList(2);
        m_ButtonContainer = new RTMLinearLayout(context);
        // Width -1 is MATCH_PARENT; the height is fixed at DisplayDimens.itemPadding whatever
        // buttons the container later holds.
        addView(m_ButtonContainer, -1, DisplayDimens.itemPadding);
    }

    public void setActionButtonsVisibility(int visibility)
    {
        m_ButtonContainer.setVisibility(visibility);
    }

    public void setDelegate(ItemSelectListener delegate)
    {
        if (delegate != null)
        {
            m_WeakDelegate = new WeakReference(delegate);
            return;
        }

        m_WeakDelegate = null;
    }

    @Override
    public final void onClick(View view)
    {
        if (view instanceof ButtonStyledButton)
        {
            ButtonStyledButton styledButton = (ButtonStyledButton) view;

            // The button's type is forwarded unchanged; a tap with no live delegate, or on a view
            // that is not a ButtonStyledButton, does nothing.
            if ((m_WeakDelegate != null ? (ItemSelectListener) m_WeakDelegate.get() : null) != null)
            {
                (m_WeakDelegate != null ? (ItemSelectListener) m_WeakDelegate.get() : null).onItemSelected(styledButton.type);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The colour is looked up on every draw, so a theme change shows on the next redraw; the
        // strip spans the full width along the top edge and is DisplayDimens.gridColumnScale tall.
        m_Separator.setColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
        canvas.drawRect(0.0F, 0.0F, getMeasuredWidth(), DisplayDimens.gridColumnScale, m_Separator);
    }

    public void setMode(ActionButtonType mode)
    {
        // Setting the current mode again does nothing, so existing buttons and their enabled state
        // survive; since m_Mode starts as NONE, a first call with NONE builds nothing.
        if (mode != m_Mode)
        {
            m_Mode = mode;

            RTMLinearLayout container = m_ButtonContainer;
            container.removeAllViews();

            ArrayList actionButtons = m_ActionButtons;

            if (actionButtons != null)
            {
                actionButtons.clear();
            }

            Context context = getContext();

            // Ordinal 1 gives one button of type 4, ordinal 2 gives types 3 and 2, ordinal 3 gives
            // type 5; any other ordinal leaves the bar empty.
            switch (mode.ordinal())
            {
                case 1:
                    actionButtons.add(new ButtonStyledButton(context, 4));

                    break;
                case 2:
                    actionButtons.add(new ButtonStyledButton(context, 3));
                    actionButtons.add(new ButtonStyledButton(context, 2));

                    break;
                case 3:
                    actionButtons.add(new ButtonStyledButton(context, 5));

                    break;
            }

            if (actionButtons != null)
            {
                // One params object is shared by every button and one by every separator.
                AnchoredLayoutParams buttonsParams = new AnchoredLayoutParams(1.0F, 0, -1);

                AnchoredLayoutParams sepParams = new AnchoredLayoutParams(DisplayDimens.gridColumnScale, -1);

                // With two buttons lastButton is 1, giving button 0, a separator, then button 1,
                // so no separator trails the last button.
                int lastButton = actionButtons.size() - 1;

                for (int i = 0; i <= lastButton; i++)
                {
                    ButtonStyledButton button = (ButtonStyledButton) actionButtons.get(i);
                    button.setOnClickListener(this);

                    container.addView(button, buttonsParams);

                    // thin separator between neighbouring buttons
                    if (i != lastButton)
                    {
                        View s = new View(getContext());
                        s.setBackgroundColor(-2302756);

                        container.addView(s, sepParams);
                    }
                }
            }
        }
    }

    /**
     * Overrides View.setSaveEnabled without calling super, so the view's own state-saving flag is
     * left untouched and the argument goes to a button instead.
     */
    @Override
    public void setSaveEnabled(boolean enable)
    {
        // Enables or disables the first button with type 2. Only the two-button mode,
        // ordinal 2, creates one; in other modes this does nothing.
        ButtonStyledButton save = null;
        Iterator iter = m_ActionButtons.iterator();

        while (iter.hasNext())
        {
            ButtonStyledButton btn = (ButtonStyledButton) iter.next();

            if (btn.type == 2)
            {
                save = btn;
                break;
            }
        }

        if (save != null)
        {
            save.setEnabled(enable);
        }
    }
}
