/*
 * Runnable that performs one of four actions on an RTMColumnActivity, chosen by the integer given
 * at construction. 0 starts the application session, 1 snaps the pinned card stack back to its
 * first card, 2 opens the upgrade activity modally, and any other value processes the dialog
 * queue.
 */
package app.ui;

import android.content.Intent;

import app.cards.RtmCard;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;

import java.util.ArrayList;

public final class ColumnTask implements Runnable {
    public final int action;
    public final RTMColumnActivity owner;

    public ColumnTask(RTMColumnActivity activity, int i) {
        this.action = i;
        this.owner = activity;
    }

    @Override
    public final void run() {
        RTMColumnActivity rTMColumnActivity = this.owner;
        switch (this.action) {
            case 0:
                try {
                    rTMColumnActivity.app.startSession(false);
                } catch (Exception e) {
                    // A failure to start the session is logged here rather than propagated to
                    // whoever runs the task.
                    AppUtils.logException("RTMColumnActivity", "init() threw exception", e);
                }
                return;
            case 1: {
                RTMCardStack rTMCardStack = rTMColumnActivity.contentColumn.cardStack;
                // This acts only when the stack is pinned, scrolled to zero or to the left of it,
                // and holds at least one card. Any running scroll is cancelled first so it cannot
                // override the new offset, which is set to the first card's snapLeft.
                if (rTMCardStack.pinnedMode && rTMCardStack.contentOffsetX <= 0) {
                    ArrayList arrayList = rTMCardStack.cards;
                    if (arrayList.size() > 0) {
                        rTMCardStack.cancelScroll();
                        rTMCardStack.targetScrollX = ((RtmCard) arrayList.get(0)).snapLeft;
                        rTMCardStack.setContentOffsetX(rTMCardStack.targetScrollX);
                    }
                }
                return;
            }
            case 2: {
                int i = RTMColumnActivity.columnWidth;
                rTMColumnActivity.startModalActivity(new Intent(rTMColumnActivity, RTMGoProActivity.class));
                return;
            }
            default: {
                int i = RTMColumnActivity.columnWidth;
                rTMColumnActivity.processDialogQueue();
                return;
            }
        }
    }
}
