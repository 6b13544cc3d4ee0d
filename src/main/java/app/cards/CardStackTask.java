package app.cards;

import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;

import app.ui.BaseScreen;

import java.util.Iterator;

public final class CardStackTask implements Runnable {
    public final int mode;
    public final RTMCardStack stack;

    public CardStackTask(RTMCardStack stack, int mode) {
        this.mode = mode;
        this.stack = stack;
    }

    /**
     * Mode 0 refreshes the active card. Mode 1 adds the queued screens as cards, snaps to the last
     * card and restores hidden cards. Other modes only restore hidden cards.
     */
    @Override
    public final void run() {
        RTMCardStack stack = this.stack;
        switch (mode) {
            case 0:
                stack.updateActiveCard();
                return;
            case 1:
                if (stack.pendingControllers != null) {
                    Iterator it = stack.pendingControllers.iterator();
                    while (it.hasNext()) {
                        stack.addCard((BaseScreen) it.next());
                    }
                }
                // The queue is cleared after adding, so a second run of this task cannot add the
                // same screens again.
                stack.pendingControllers = null;
                RtmCard lastCard = stack.lastCard;
                if (lastCard != null) {
                    stack.setContentOffsetX(lastCard.snapLeft);
                }
                stack.restoreHiddenCards();
                return;
            default:
                QuintOutInterpolator interpolator = RTMCardStack.interpolator;
                stack.restoreHiddenCards();
                return;
        }
    }
}
