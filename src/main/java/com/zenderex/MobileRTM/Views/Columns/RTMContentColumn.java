/*
 * Frame layout that hosts a card stack and its shadow view and records its own horizontal scroll
 * offset. Each constructor calls initColumn, which asks createCardStack for the stack, links stack
 * and shadow, and adds both as children. The base createCardStack returns null while initColumn
 * calls methods on its result, so a usable column must override it. The add-button hooks are empty
 * here for subclasses. The remaining helpers read the stack's cards to fetch the first card's
 * screen, collect task-list screens, or scroll back to the first card's snapRight.
 */
package com.zenderex.MobileRTM.Views.Columns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;

import app.cards.CardShadowView;
import app.cards.QuintOutInterpolator;
import app.cards.RtmCard;
import app.cards.ScrollStep;
import app.ui.BaseScreen;
import app.ui.DueDateGroups;
import app.ui.LocationController;
import app.ui.SearchOverlay;
import app.ui.TaskListColumn;

import java.util.ArrayList;

public class RTMContentColumn extends FrameLayout {
    public static final QuintOutInterpolator SCROLL_INTERPOLATOR = new QuintOutInterpolator(1);
    /**
     * Set through setFilterColumnRightEdge and read by subclasses when placing the shadow.
     */
    public int filterColumnRightEdge = 0;
    public CardShadowView stackShadow = null;
    public RTMCardStack cardStack = null;
    public Scroller scroller = null;
    public boolean isScrolling = false;
    /**
     * Mirrors the last x passed to scrollTo, including scrolls driven by computeScroll in
     * subclasses.
     */
    public int contentOffsetX = 0;
    public TaskListColumn leftOverlay = null;
    public TaskListColumn rightOverlay = null;
    public DueDateGroups topOverlay = null;
    public LocationController bottomOverlay = null;
    public SearchOverlay edgeListener = null;

    public RTMContentColumn(RTMColumnActivity context) {
        super(context);
        // initColumn runs inside the superclass constructor, before subclass field initializers,
        // so a subclass field set in an override and also given an initializer would be reset
        // afterward.
        initColumn(context);
    }

    public RTMContentColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColumn(context);
    }

    public RTMCardStack createCardStack(Context context) {
        return null;
    }

    public void initColumn(Context context) {
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        scroller = new Scroller(context, SCROLL_INTERPOLATOR);

        // Must return a non-null stack, since the next line calls into it.
        cardStack = createCardStack(context);
        cardStack.setParentColumn(this);
        stackShadow = new CardShadowView(context);
        stackShadow.setState(0);
        cardStack.setStackShadow(stackShadow);

        // The stack is added before the shadow, so the frame draws the shadow over it; the shadow
        // is launchMode wide and full height.
        addView(cardStack, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(stackShadow, RTMColumnActivity.launchMode, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void updateAddButton() {}

    public void scrollFloatingButton(int deltaX, int maxXOffset) {}

    public void setAddButtonShown(boolean shown, boolean animate) {}

    public void settleStack() {
        // The base version always flings the stack, starting from its current content offset.
        cardStack.fling(1000000, cardStack.getContentOffsetX());
    }
    public int getContentOffsetX() {
        return contentOffsetX;
    }
    public Scroller getScroller() {
        return scroller;
    }

    public final BaseScreen getFirstCardTask() {
        ArrayList<RtmCard> cards = cardStack.getCards();
        // Returns null when the stack has no cards.
        if (cards.size() > 0) {
            return cards.get(0).content;
        }

        return null;
    }

    /**
     * Scrolls the stack to the first card's snapRight, which uncovers the filter column.
     */
    public final void showFilterColumn() {
        ArrayList<RtmCard> cards = cardStack.getCards();
        if (cards.size() > 0) {
            // Any running scroll is cancelled before the target is replaced, and targetScrollX is
            // set before animateTo uses it.
            cardStack.cancelScroll();
            cardStack.targetScrollX = cards.get(0).snapRight;
            cardStack.animateTo(new ScrollStep(cardStack.targetScrollX));
        }
    }

    public final ArrayList<TaskListColumn> getListCards() {
        ArrayList<RtmCard> cards = cardStack.getCards();
        ArrayList<TaskListColumn> listCards = new ArrayList<>(cards.size());

        if (cards.size() > 0) {
            // Walks from the last card to the first, so the result is in reverse card order; cards
            // whose screen is not a TaskListColumn are skipped, and no cards gives an empty list.
            for (int i = cards.size() - 1; i >= 0; i--) {
                RtmCard card = cards.get(i);
                if (card.content instanceof TaskListColumn) {
                    listCards.add((TaskListColumn)card.content);
                }
            }
        }
        return listCards;
    }

    @Override
    public void onLayout(boolean changed, int i, int i2, int i3, int i4) {
        // Only the card stack is laid out here, at the same bounds this column received; the
        // shadow and other children are left to subclasses.
        if (cardStack != null) {
            cardStack.layout(i, i2, i3, i4);
        }
    }

    @Override
    public final void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Kept in step so getContentOffsetX reports the scrolled position.
        contentOffsetX = x;
    }

    public void setCardStack(RTMCardStack cardStack) {
        this.cardStack = cardStack;
    }

    public void setFilterColumnRightEdge(int filterColumnRightEdge) {
        this.filterColumnRightEdge = filterColumnRightEdge;
    }
}
