/*
 * A horizontally scrolling ViewGroup that keeps an ordered list of RtmCard views, each followed by
 * its shadow view, and places them itself from the scroll offset rather than in onLayout.
 * measureCards gives every card its geometry (offset, lockX, snapLeft, snapRight, cardType) in one
 * of two schemes chosen by pinnedMode: overlapping cards when pinned, full-width cards otherwise.
 * scrollTo then lays out and hides cards and shadows from that geometry and records the offset in
 * contentOffsetX. Motion runs through a Scroller: fling, scrollToCard, showController and the
 * reset methods set targetScrollX and either start one run or fill scrollQueue with ScrollStep
 * legs, which computeScroll plays in order before calling updateActiveCard. showController appends
 * or reuses cards, but waits in pendingControllers until the first changed layout and in
 * pendingShow while an animation runs.
 */
package com.zenderex.MobileRTM.Views.Cards;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;

import app.qualedex.DisplayDimens;
import app.ui.BaseScreen;
import app.ui.TaskListColumn;

import app.cards.CardShadowView;
import app.cards.CardStackTask;
import app.cards.QuintOutInterpolator;
import app.cards.RtmCard;
import app.cards.ScrollStep;

import app.layouts.OtherColumnsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import util.ListUtils;

/**
 * Children are added in pairs, each card followed by its own shadow, so with the default child
 * drawing order a shadow draws over its card and the next card draws over that shadow.
 */
public class RTMCardStack extends ViewGroup {

    /**
     * Pixel sizes whose literals are the unscaled values; the static block below replaces each
     * with DisplayDimens.scaleIfNotMdpi of the same number once, when the class is initialized,
     * and does not run again.
     */
    public static int defaultCardWidth = 78;
    /**
     * Base of the pull-back padding in fling, scaled by fling power and limited by maxPeekOffset;
     * with peekDistance 40 and a fling power of 0.5 the padding is max(-20, -20) = -20.
     */
    public static int peekDistance = 40;
    public static int maxPeekOffset = 20;
    /**
     * Minimum drag distance, from startX to the settled offset, that a pinned leftward fling needs
     * before it may push past the target card's lockX.
     */
    public static int pushThreshold = 90;

    static {
        defaultCardWidth = DisplayDimens.scaleIfNotMdpi(78);
        peekDistance = DisplayDimens.scaleIfNotMdpi(40);
        maxPeekOffset = DisplayDimens.scaleIfNotMdpi(20);
        pushThreshold = DisplayDimens.scaleIfNotMdpi(90);
    }

    /**
     * One interpolator shared by every instance; init hands it to each new Scroller, so all card
     * runs ease the same way.
     */
    public static final QuintOutInterpolator interpolator = new QuintOutInterpolator(0);

    /**
     * Written only by the non-pinned pass of measureCards, as measured width minus
     * RTMColumnActivity.columnWidth.
     */
    public int cardStackExtraDragOffset = 0;
    /**
     * In pinned mode the first card's lockX and snapLeft and the start of the running x for later
     * cards: defaultCardWidth normally, a scaled 156 in wide layout.
     */
    public int pinnedWidth = 0;

    /**
     * Copy of pinnedWidth that scrollTo uses to shift the shadow visibility span in pinned mode.
     */
    public int shadowPinnedWidth = 0;
    /**
     * True from construction and from each attach until the first onLayout call with changed set;
     * while true, showController queues controllers instead of showing them.
     */
    public boolean layoutPending = true;
    /**
     * Forces the next onMeasure to run measureCards even when the size has not changed;
     * onAttachedToWindow sets it again.
     */
    public boolean sizeChanged = true;
    public int scrollState = 0;   // 0 = idle, 2 = settling
    /**
     * Kept equal to lastCard.lockX by setLastCard, or 0 without a last card; non-pinned scrollTo
     * clamps locked cards to it and fling uses it as the far limit.
     */
    public int contentWidth = 0;
    public RtmCard lastCard = null;

    /**
     * Cards in stack order; after measureCards each card's cardType equals its index, which
     * showController and scrollToCard rely on when they index by cardType. init puts the first
     * card here and the shown callers never remove index 0.
     */
    public final ArrayList cards = new ArrayList(1);
    /**
     * Card width and height come from measureCards and are reused by addCard and scrollTo, so they
     * reflect the last measure pass.
     */
    public int cardWidth = 0;
    public int cardHeight = 0;
    /**
     * True while a Scroller run is in progress; computeScroll does nothing while it is false, so
     * queued steps only advance during a run.
     */
    public boolean animating;
    /**
     * Offset the current motion will finish at; fling sets it to the last queued step, and
     * onLayout jumps straight to it when a layout interrupts a run.
     */
    public int targetScrollX = 0;
    /**
     * How far a pinned card's snapLeft lies beyond its snapRight; always 0 in non-pinned mode.
     */
    public int cardOverlap = 0;
    /**
     * Mirrors the last x passed to scrollTo; most decisions read this rather than getScrollX.
     */
    public int contentOffsetX = 0;
    public RTMContentColumn parentColumn;
    /**
     * Only read by isExpandedLayout.
     */
    public boolean alwaysExpanded = false;
    public boolean wideLayout = false;
    public Scroller scroller;
    /**
     * ScrollStep legs still to play; computeScroll removes the head each time a run ends, and
     * cancelScroll empties it.
     */
    public final ArrayList scrollQueue = new ArrayList();

    public CardShadowView stackShadow = null;
    public OtherColumnsView otherColumnsContainer = null;
    /**
     * Posts CardStackTask work onto the main thread after layout.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Task code 0, posted by onLayout when a layout interrupts a running animation.
     */
    public final CardStackTask layoutRunnable = new CardStackTask(this, 0);
    /**
     * Index of the card found by updateActiveCard; activeAtLeft tells whether it matched on its
     * snapLeft (true) or snapRight (false), and onLayout restores the offset from that edge.
     */
    public int activeIndex = 0;
    public boolean activeAtLeft = true;
    /**
     * Index last recorded by updateActiveCard; starts at -1 so the first settle always records
     * one.
     */
    public int lastActiveIndex = -1;
    /**
     * Together with layoutPending, makes the first changed layout start at the first card's
     * snapRight instead of the active card.
     */
    public boolean needsCardRelayout = false;
    /**
     * Size from the previous onMeasure; a difference from the new size triggers measureCards.
     */
    public int lastMeasuredWidth = -1;
    public int lastMeasuredHeight = -1;
    /**
     * Refreshed from DisplayDimens.isTablet in init and at the start of every onMeasure.
     */
    public boolean pinnedMode = false;
    /**
     * While true, scrollTo relayouts every card and resets every card and shadow visibility
     * instead of only those that changed; callers set it around a jump and clear it straight
     * after.
     */
    public boolean programmaticScroll = false;
    /**
     * Set by the activity when it starts without saved state.
     */
    public boolean initialLaunch = false;
    /**
     * Controller waiting for a running animation to end; updateActiveCard replays it through
     * showController with the index kept in layoutState.
     */
    public BaseScreen pendingShow = null;
    /**
     * Controllers queued before the first layout; onLayout posts task code 1 when this list is
     * non-null, code 2 otherwise.
     */
    public ArrayList pendingControllers = null;

    /**
     * Appends a new card after lastCard, hosts the controller in it and returns it. The new card's
     * geometry extends the last card's by one cardWidth, matching what measureCards would give it,
     * so the earlier cards keep their positions.
     */
    public final RtmCard addCard(BaseScreen controller) {
        ArrayList list = this.cards;
        int cardIndex = list.size();
        RtmCard cardView = new RtmCard(this.getContext(), cardIndex);
        cardView.stack = this;
        list.add(cardView);
        int cardCount = list.size();
        // With one card measureCards gives the first card a single-card geometry, so adding the
        // second must rerun the whole pass to give the first card its stacked values.
        if (cardCount <= 2) {
            this.measureCards(this.getMeasuredWidth(), this.getMeasuredHeight());
        } else {
            // Pinned: the new card starts where the last one locks. With a last card at lockX 656,
            // offset 878, cardWidth 578 and overlap 98, the new card gets snapRight 656, snapLeft
            // 754, lockX 1234, offset 1456.
            if (pinnedMode) {
                RtmCard card = this.lastCard;
                cardView.snapRight = card.lockX;
                cardView.snapLeft = card.lockX + this.cardOverlap;
                cardView.lockX = card.lockX + this.cardWidth;
                cardView.offset = card.offset + this.cardWidth;

                int cardWidthSpec = View.MeasureSpec.makeMeasureSpec(this.cardWidth, MeasureSpec.EXACTLY);
                int cardHeightSpec = View.MeasureSpec.makeMeasureSpec(this.cardHeight, MeasureSpec.EXACTLY);
                int shadowWidthSpec = View.MeasureSpec.makeMeasureSpec(RTMColumnActivity.launchMode, MeasureSpec.EXACTLY);
                cardView.measure(cardWidthSpec, cardHeightSpec);
                cardView.shadow.measure(shadowWidthSpec, cardHeightSpec);
            } else {
                RtmCard card = this.lastCard;
                // Chained assignments: all three first take last.lockX, then lockX and snapLeft
                // both grow by cardWidth. With width 480 and last.lockX 480 the card gets
                // snapRight 480 and snapLeft = lockX = 960.
                cardView.snapLeft = cardView.lockX = cardView.snapRight = card.lockX;
                cardView.snapLeft = cardView.lockX += this.cardWidth;
                cardView.offset = card.offset + this.cardWidth;

                int fw = View.MeasureSpec.makeMeasureSpec(this.cardWidth, MeasureSpec.EXACTLY);
                int fh = View.MeasureSpec.makeMeasureSpec(this.cardHeight, MeasureSpec.EXACTLY);
                int smw2 = View.MeasureSpec.makeMeasureSpec(RTMColumnActivity.launchMode, MeasureSpec.EXACTLY);
                cardView.measure(fw, fh);
                cardView.shadow.measure(smw2, fh);
            }
        }

        // Updates contentWidth to the new card's lockX before the views are added.
        this.setLastCard(cardView);
        this.addView(cardView);
        this.addView(cardView.shadow);
        // Content is set after the card and its shadow are in the hierarchy.
        cardView.setContent(controller);
        return cardView;
    }

    /**
     * Settles state after motion stops. A waiting pendingShow wins and is replayed instead.
     * Otherwise every visible card's content gets onCardSettled, and the active card is chosen by
     * matching contentOffsetX against snapLeft or snapRight; the add button of parentColumn is
     * refreshed last.
     */
    public final void updateActiveCard() {
        BaseScreen pending = pendingShow;
        if (pending != null) {
            showController(pending, pending.layoutState);
        } else {
            int scrollX = this.contentOffsetX;
            ArrayList visibleCards = this.cards;
            int cardCount = visibleCards.size();
            for (int index = 0; index < cardCount; ++index) {
                RtmCard card = (RtmCard) this.cards.get(index);
                if (card.getVisibility() != View.GONE) {
                    if (card.content != null) {
                        card.content.onCardSettled();
                        // In non-pinned mode the first card's snapRight is -columnWidth, so this
                        // stops the first card's content once the stack has been pulled fully to
                        // that edge.
                        if (!pinnedMode && card.cardType == 0 && card.snapRight == scrollX) {
                            card.content.onStop();
                        }
                    }
                    // Later matches overwrite earlier ones, so the last matching visible card
                    // wins; at offset 0 every visible card matches. In pinned mode an offset of
                    // pinnedWidth matches card 0 on snapLeft and card 1 on snapRight, so card 1
                    // wins with activeAtLeft false.
                    if (card.snapLeft == scrollX || card.snapRight == scrollX || scrollX == 0) {
                        this.activeIndex = index;
                        this.activeAtLeft = card.snapLeft == scrollX;
                    }
                }
            }

            int cardIndex = this.activeIndex;
            // A match on a right edge means the card before it is the one in front, so that index
            // is recorded: in the example above index 0.
            if (!this.activeAtLeft) { --cardIndex; }
            if (cardIndex >= 0 && this.lastActiveIndex != cardIndex) {
                RtmCard activeCard = (RtmCard) this.cards.get(cardIndex);
                BaseScreen content = activeCard.content;
                if (this.lastActiveIndex >= 0 && this.lastActiveIndex < this.cards.size()) {
                    BaseScreen lastContent = ((RtmCard) this.cards.get(lastActiveIndex)).content;
                }
                this.lastActiveIndex = cardIndex;
            }
            RTMContentColumn column = this.parentColumn;
            // Runs on every settle that is not replaced by a pending show.
            if (column != null) { column.updateAddButton(); }
        }
    }

    /**
     * Returns the card whose range (snapRight, lockX] holds scrollX; offsets at or below 0, or a
     * stack of one card, give the first card, and an offset beyond every range gives the last
     * card. Example, non-pinned width 480: card 0 ends at 0, card 1 at 480, card 2 covers (480,
     * 960], so 700 gives card 2.
     */
    public final RtmCard getCardAt(int scrollX) {
        ArrayList visibleCards = this.cards;
        int cardCount = visibleCards.size();

        if (cardCount == 0) {
            return null;
        }

        if (scrollX > 0 && cardCount != 1) {
            Iterator cardsIterator = visibleCards.iterator();
            RtmCard card;
            do {
                if (!cardsIterator.hasNext()) {
                    return (RtmCard) this.cards.get(cardCount - 1);
                }
                card = (RtmCard) cardsIterator.next();
            } while (scrollX <= card.snapRight || scrollX > card.lockX);
            return card;
        } else {
            return (RtmCard) this.cards.get(0);
        }
    }

    /**
     * Called by the framework while drawing. While a run is active it moves the view to the
     * Scroller's current position and invalidates to get another frame; when the run ends it
     * starts the next queued step, or stops and settles through updateActiveCard.
     */
    @Override
    public final void computeScroll() {
        if (!this.animating) {
            return;
        }

        Scroller scroller = this.scroller;
        // computeScrollOffset also advances the Scroller's current position, so the else branch
        // reads fresh values.
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            ArrayList scrollQueue = this.scrollQueue;
            if (scrollQueue.size() > 0) {
                scroller.abortAnimation();
                // The run before is aborted first so the next leg starts from where the view now
                // stands.
                this.animateTo((ScrollStep) scrollQueue.remove(0));
            } else {
                this.stopScrolling(true);
                this.updateActiveCard();
            }
        } else {
            int currentX = this.getScrollX();
            int currentY = this.getScrollY();
            int scrollerX = scroller.getCurrX();
            int scrollerY = scroller.getCurrY();
            if (currentX != scrollerX || currentY != scrollerY) {
                this.scrollTo(scrollerX, scrollerY);
            }
            // Invalidating requests the next frame, which calls computeScroll again and keeps the
            // run going.
            this.invalidate();
        }
    }

    /**
     * Scrolls so the given card comes to rest, animated over 300 ms once
     * RTMColumnActivity.contentReady is set and as a jump before that.
     */
    public final void scrollToCard(RtmCard card) {
        OtherColumnsView otherColumnsContainer = this.otherColumnsContainer;
        // While the other-columns container's state is true the stack does not move; the
        // activity's columns are scrolled instead when it reports columnSnapped.
        if (otherColumnsContainer != null && otherColumnsContainer.state) {
            RTMColumnActivity activity = RTMColumnActivity.getInstance();
            if (activity != null && activity.columnSnapped) {
                activity.animateColumnsScroll(-201);
            }
            return;
        }

        RtmCard lastCard = this.lastCard;
        // Nothing happens without a last card; in non-pinned mode only the first card can be a
        // target.
        if (lastCard == null || !this.pinnedMode && card.cardType != 0) return;

        // The card after the target, capped at the last card, so for the last card this is the
        // card itself.
        RtmCard peekCard = (RtmCard) this.cards.get(Math.min(lastCard.cardType, card.cardType + 1));
        int scrollX = this.contentOffsetX;
        // No motion when the offset already sits on the card's lockX or snapLeft, or on the next
        // card's snapRight.
        boolean alreadyAtTarget = card.lockX == scrollX
                || card.snapLeft == scrollX
                || (peekCard != card && peekCard.snapRight == scrollX);

        // The first card already rests at its right edge on tablets.
        boolean firstCardResting = card.cardType == 0
                && (DisplayDimens.isTablet7 || DisplayDimens.isTablet && !this.wideLayout)
                && card.snapRight == scrollX;

        if (!alreadyAtTarget && !firstCardResting) {
            int destScrollX;
            // Only an offset already inside the next card's range (snapRight, lockX] keeps that
            // card's snapRight as the destination; any other offset goes to the target's snapLeft.
            if (peekCard != card) {
                destScrollX = peekCard.snapRight;
                if (scrollX <= destScrollX || scrollX > peekCard.lockX) {
                    destScrollX = card.snapLeft;
                }
            } else {
                destScrollX = card.snapLeft;
            }

            this.targetScrollX = destScrollX;
            // Queued legs from an earlier fling are dropped so computeScroll does not continue
            // them after this run.
            this.cancelScroll();

            if (RTMColumnActivity.contentReady) {
                int targetX = this.targetScrollX;
                int scrollXPos = this.getScrollX();
                int scrollYPos = this.getScrollY();

                int dx = targetX - scrollXPos;
                int dy = 0 - scrollYPos;
                if (dx == 0 && dy == 0) {
                    this.stopScrolling(true);
                    this.setScrollState(0);
                } else {
                    this.animating = true;
                    this.setScrollState(2);
                    this.scroller.startScroll(scrollXPos, scrollYPos, dx, dy, 300);
                    this.invalidate();
                }
            } else {
                // This jump also stops any run and calls updateActiveCard, which the animated path
                // gets from computeScroll when its run ends.
                this.setContentOffsetX(this.targetScrollX);
            }
        }
    }

    /**
     * Keeps the other-columns container visible in pinned mode. In non-pinned mode it is hidden
     * only when the offset is zero or more, scrollTo did not clamp a card this pass, and the
     * container's state is false; otherwise it is shown.
     */
    public final void updateOtherColumnsVisibility(boolean stackClamped) {
        View container = this.otherColumnsContainer;
        if (container == null) {
            return;
        }

        if (pinnedMode) {
            if (container.getVisibility() != View.VISIBLE) {
                this.otherColumnsContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        int currentVisibility = container.getVisibility();

        if (this.contentOffsetX >= 0 && !stackClamped) {
            OtherColumnsView otherColumns = this.otherColumnsContainer;
            if (!otherColumns.state) {
                // 8 is View.GONE and 0, below, is View.VISIBLE; visibility is only set when it
                // changes.
                if (currentVisibility != 8) {
                    otherColumns.setVisibility(View.GONE);
                }
                return;
            }
        }

        if (currentVisibility != 0) {
            this.otherColumnsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends any run. With snapToTarget true the view jumps to where the aborted Scroller ends, as
     * abortAnimation moves it to its final position; with false it stays where the last frame left
     * it. The scroll state is reset only when a run was active, but animating is always cleared.
     */
    public final void stopScrolling(boolean snapToTarget) {
        if (this.animating) {
            this.scroller.abortAnimation();
            if (snapToTarget) {
                int currentX = this.getScrollX();
                int currentY = this.getScrollY();
                int scrollerX = this.scroller.getCurrX();
                int scrollerY = this.scroller.getCurrY();
                if (currentX != scrollerX || currentY != scrollerY) {
                    this.scrollTo(scrollerX, scrollerY);
                }
            }
            this.setScrollState(0);
        }
        this.animating = false;
    }

    /**
     * Turns the end of a drag into one or more ScrollStep legs and starts the first; computeScroll
     * plays the rest. startX is where the drag began, contentOffsetX where it ends, and a negative
     * velocity moves toward later cards, that is larger offsets.
     */
    public final void fling(int velocity, int startX) {
        // True when the stack is exactly as wide as DisplayDimens.smallestWidthPx; it only changes
        // the overshoot size in one pinned case.
        boolean narrowLayout = this.getMeasuredWidth() == DisplayDimens.smallestWidthPx;
        boolean pinnedMode = this.pinnedMode;
        ArrayList cards = this.cards;
        ArrayList scrollQueue = this.scrollQueue;

        buildSteps:
        {
            if (pinnedMode) {
                this.cancelScroll();
                this.targetScrollX = 0;
                int endX = this.contentOffsetX;

                // A velocity of exactly 1000000 skips the physics and goes to the snapRight of the
                // card under the offset, or of the card before it when the offset has not reached
                // that card's snapLeft.
                if (velocity == 1000000) {
                    RtmCard currentCard = this.getCardAt(endX);
                    RtmCard intermediateCard = currentCard;
                    if (endX < currentCard.snapLeft) {
                        int previousCardType = Math.max(0, currentCard.cardType - 1);
                        intermediateCard = (RtmCard) cards.get(previousCardType);
                    }

                    scrollQueue.add(new ScrollStep(intermediateCard.snapRight, 300));
                } else {
                    boolean goingLeft = velocity < 0;
                    int speed = Math.abs(velocity);
                    boolean insignificantMovement = speed <= 200;
                    int lastCardSnapLeft = this.lastCard.snapLeft;
                    int distance = Math.abs(endX - startX);
                    // Fling power is speed / 15000, capped at 1, and predicts the landing offset.
                    // Example: speed 7500, cardWidth 600, moving left gives power 0.5 and
                    // predictedScrollX = endX + 300.
                    float flingPower = Math.min(speed / 15000.0F, 1.0F);
                    int endDirection = goingLeft ? this.cardWidth : -this.cardWidth;
                    int predictedScrollX = Math.round(endDirection * flingPower) + endX;
                    if (predictedScrollX > 0 && cards.size() != 1) {
                        // Landing still inside the stack, before the last card's snapLeft.
                        if (predictedScrollX < lastCardSnapLeft && endX <= lastCardSnapLeft) {
                            // stopCard is the card under the drag start, startCard the card under
                            // the drag end and velocityCard the card under the predicted landing.
                            RtmCard stopCard = this.getCardAt(startX);
                            RtmCard startCard = this.getCardAt(endX);
                            RtmCard velocityCard = this.getCardAt(predictedScrollX);
                            int bounceWidth = DisplayDimens.scaleIfNotMdpi(90);
                            boolean wideLayout = this.wideLayout;
                            // Wide layout halves the push past a target.
                            int pushWidth = wideLayout ? bounceWidth / 2 : bounceWidth;

                            if (goingLeft) {
                                if (insignificantMovement) {
                                    int snapLeft = startCard.snapLeft;
                                    int lockX = startCard.lockX;
                                    // A slow leftward release snaps to the nearer of startCard's
                                    // snapLeft and lockX, ties going to lockX. Example: snapLeft
                                    // 200, lockX 700, endX 400 gives 700 - 400 = 300 against 400 -
                                    // 200 = 200, so 200.
                                    int nearestX = lockX - endX <= endX - snapLeft ? lockX : snapLeft;
                                    scrollQueue.add(new ScrollStep(nearestX, 250));
                                } else {
                                    RtmCard targetCard = stopCard;
                                    int cardIndex = stopCard.cardType;
                                    // When the fling stays on the drag's start card the target
                                    // becomes the next card (capped at the last card), except for
                                    // the first card in wide layout; a fling that crosses into
                                    // another card targets that card.
                                    if (cardIndex == velocityCard.cardType) {
                                        if (!wideLayout || cardIndex != 0) {
                                            targetCard = (RtmCard) cards.get(Math.min(this.lastCard.cardType, cardIndex + 1));
                                        }
                                    } else {
                                        targetCard = velocityCard;
                                    }

                                    if (targetCard == null) {
                                        scrollQueue.add(new ScrollStep(startCard.snapLeft, 300));
                                    } else {
                                        int targetSnapLeft = targetCard.snapLeft;
                                        // Not yet at the target's snapLeft: overshoot it, then
                                        // settle back on it.
                                        if (endX < targetSnapLeft) {
                                            if (predictedScrollX > targetSnapLeft) {
                                                // The overshoot grows and the leg shortens with
                                                // power: power 0.5 and pushWidth 90 give snapLeft +
                                                // 45 over 350 - 150 = 200 ms.
                                                scrollQueue.add(new ScrollStep(targetSnapLeft + (int) (pushWidth * flingPower), 350 - (int) (flingPower * 300.0F)));
                                                scrollQueue.add(new ScrollStep(targetCard.snapLeft, 300));
                                            } else {
                                                scrollQueue.add(new ScrollStep(targetSnapLeft + (narrowLayout ? bounceWidth / 2 : pushWidth), 300));
                                                scrollQueue.add(new ScrollStep(targetCard.snapLeft, 200));
                                            }
                                        } else if (distance >= pushThreshold && endX - targetSnapLeft >= DisplayDimens.scaleIfNotMdpi(100)) {
                                            scrollQueue.add(new ScrollStep(targetCard.lockX + pushWidth, 300));
                                            scrollQueue.add(new ScrollStep(targetCard.lockX, 250));
                                        } else {
                                            // Otherwise a 1 px nudge on the current offset before
                                            // settling, so the first leg still starts a run.
                                            scrollQueue.add(new ScrollStep(endX + 1, 150));
                                            scrollQueue.add(new ScrollStep(targetCard.snapLeft, 250));
                                        }
                                    }
                                }
                            } else {
                                // Moving back by exactly one card while beyond that card's
                                // snapLeft: undershoot by half a bounce, then settle on its
                                // snapLeft.
                                if (stopCard.cardType - velocityCard.cardType == 1) {
                                    int velocitySnapLeft = velocityCard.snapLeft;
                                    if (endX > velocitySnapLeft) {
                                        scrollQueue.add(new ScrollStep(velocitySnapLeft - bounceWidth / 2, 300));
                                        scrollQueue.add(new ScrollStep(velocityCard.snapLeft, 250));
                                        break buildSteps;
                                    }
                                }
                                // Outside wide layout, or for a slow release, an offset within
                                // cardOverlap of the landing card's snapRight goes straight to it
                                // without a bounce.
                                if (!wideLayout || insignificantMovement) {
                                    int velocitySnapRight = velocityCard.snapRight;
                                    if (endX - velocitySnapRight <= this.cardOverlap) {
                                        scrollQueue.add(new ScrollStep(velocitySnapRight, 300));
                                        break buildSteps;
                                    }
                                }
                                scrollQueue.add(new ScrollStep(velocityCard.snapRight - bounceWidth / 2, 300));
                                scrollQueue.add(new ScrollStep(velocityCard.snapRight, 250));
                            }
                        } else {
                            // Landing at or past the last card's snapLeft: pushValue is the
                            // snapLeft of the card ListUtils.getFromEnd returns, and every path
                            // here ends on it.
                            RtmCard paddingCard = (RtmCard) ListUtils.getFromEnd(cards, 1);
                            int pushValue = paddingCard.snapLeft;

                            // Overshoot capped one pixel beyond contentWidth; doubleShift is true
                            // when that passes the last card's snapLeft by more than a scaled 20.
                            int finalBounceState = Math.min(predictedScrollX, this.contentWidth) + 1;
                            boolean doubleShift = finalBounceState - lastCardSnapLeft > DisplayDimens.scaleIfNotMdpi(20);
                            int maxPadding = maxPeekOffset;
                            int peekWidth = peekDistance;

                            if (insignificantMovement) {
                                // Padding is -round(peekDistance * power) limited to
                                // -maxPeekOffset. Example: speed 200 and peekDistance 40 give 40 *
                                // 200 / 15000 = 0.53, and Math.round(-0.53) = -1, so the leg ends
                                // 1 px short of pushValue.
                                int padding = doubleShift ? Math.max(Math.round(-peekWidth * flingPower), -maxPadding) : 0;
                                scrollQueue.add(new ScrollStep(padding + pushValue, 250));
                                if (doubleShift) {
                                    scrollQueue.add(new ScrollStep(pushValue, 280));
                                }
                            } else {
                                // The overshoot leg takes 150 ms when the drag already ends on the
                                // last card and 300 ms otherwise.
                                int duration = this.getCardAt(endX).cardType != cards.size() - 1 ? 300 : 150;
                                scrollQueue.add(new ScrollStep(finalBounceState, duration));
                                if (doubleShift) {
                                    scrollQueue.add(new ScrollStep(Math.max(Math.round(-peekWidth * flingPower), -maxPadding) + pushValue, 200));
                                    scrollQueue.add(new ScrollStep(pushValue, 300));
                                } else {
                                    // Single leg with the duration ScrollStep uses when none is
                                    // given.
                                    scrollQueue.add(new ScrollStep(pushValue));
                                }
                            }
                        }
                    } else {
                        // Landing at or before 0, or a stack of one card, settles on the first
                        // card with a bounce of a scaled 40.
                        RtmCard firstCard = (RtmCard) cards.get(0);
                        int pushValue = DisplayDimens.scaleIfNotMdpi(40);
                        if (insignificantMovement) {
                            // A slow release at or before 0 bounces forward to the push distance
                            // and back to 0.
                            if (endX <= 0) {
                                scrollQueue.add(new ScrollStep(pushValue, 200));
                                scrollQueue.add(new ScrollStep(0, 200));
                            } else {
                                int firstSnapLeft = firstCard.snapLeft;
                                if (endX > firstSnapLeft) {
                                    scrollQueue.add(new ScrollStep(firstSnapLeft - pushValue, 200));
                                    scrollQueue.add(new ScrollStep(firstCard.snapLeft, 200));
                                } else {
                                    scrollQueue.add(new ScrollStep(firstSnapLeft, 200));
                                }
                            }
                        } else if (goingLeft) {
                            // Fast left: overshoot by the push distance, but at least to snapLeft
                            // plus the push, then settle on snapLeft.
                            int overshootX = endX + pushValue;
                            if (overshootX < firstCard.snapLeft) {
                                scrollQueue.add(new ScrollStep(firstCard.snapLeft + pushValue, 200));
                            } else {
                                scrollQueue.add(new ScrollStep(overshootX, 200));
                            }

                            scrollQueue.add(new ScrollStep(firstCard.snapLeft, 250));
                        } else {
                            // Fast right: undershoot by the push distance, but at least to
                            // snapRight minus the push, then settle on snapRight.
                            int overshootX = endX - pushValue;
                            if (overshootX > firstCard.snapRight) {
                                scrollQueue.add(new ScrollStep(firstCard.snapRight - pushValue, 200));
                            } else {
                                scrollQueue.add(new ScrollStep(overshootX, 200));
                            }

                            scrollQueue.add(new ScrollStep(firstCard.snapRight, 250));
                        }
                    }
                }
            } else {
                // Non-pinned: one leg to a single snap point chosen from the end offset and
                // velocity.
                scrollQueue.clear();
                int endX = this.contentOffsetX;
                boolean goingLeft = velocity < 0;
                boolean instantSnap = velocity == 1000000;
                boolean wasSlow = Math.abs(velocity) <= 110;
                int effectiveWidth = this.contentWidth - this.cardOverlap;
                RtmCard snapCard = this.getCardAt(endX);
                int halfWidth = this.cardWidth / 2;

                int destScrollX;
                if (endX > 0 && cards.size() != 1) {
                    // At or past the last card's lockX a normal fling always lands on the last
                    // card.
                    if (endX >= effectiveWidth && !instantSnap) {
                        destScrollX = this.lastCard.snapLeft;
                    } else {
                        if (instantSnap && endX < snapCard.snapLeft) {
                            int previousCardType = Math.max(0, snapCard.cardType - 1);
                            snapCard = (RtmCard) cards.get(previousCardType);
                        }

                        int edgeX = goingLeft ? snapCard.snapLeft : snapCard.snapRight;
                        // A slow rightward release keeps the card's snapLeft unless that is more
                        // than half a card away. Example: width 480, card range (480, 960], endX
                        // 600: 960 - 600 = 360 > 240, so it goes to 480; from endX 800 it stays at
                        // 960.
                        if (wasSlow && !goingLeft) {
                            destScrollX = snapCard.snapLeft;
                            if (destScrollX - endX > halfWidth) {
                                destScrollX = edgeX;
                            }
                        } else {
                            destScrollX = edgeX;
                        }
                    }
                } else {
                    // Here the card is the first one, whose snapRight is -columnWidth and snapLeft
                    // 0.
                    int snapRight = snapCard.snapRight;
                    destScrollX = snapCard.snapLeft;
                    if (wasSlow) {
                        // Slow releases fall to snapRight when moving left within 25 px above it,
                        // or moving right at least half a card below snapLeft.
                        if (goingLeft ? endX < snapRight + 25 : endX <= destScrollX - halfWidth) {
                            destScrollX = snapRight;
                        }
                    } else if (goingLeft) {
                        destScrollX = 0;
                    } else {
                        destScrollX = snapRight;
                    }
                }

                scrollQueue.add(new ScrollStep(destScrollX));
            }
        }

        // targetScrollX takes the last leg's offset so layout and settling know the final rest
        // point; only the first leg starts here.
        if (scrollQueue.size() > 0) {
            this.targetScrollX = ((ScrollStep) ListUtils.getFromEnd(scrollQueue, 1)).deltaX;
            this.animateTo((ScrollStep) scrollQueue.remove(0));
        }
    }

    public RTMCardStack(Context context) {
        super(context);
        this.init(context);
    }

    public RTMCardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Shared by both constructors: creates the Scroller and the first card with its shadow, so the
     * stack never starts empty.
     */
    public void init(Context context) {
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.setId(R.id.rtm_cardstack);
        // Clears the will-not-draw flag a ViewGroup gets by default.
        this.setWillNotDraw(false);
        this.pinnedMode = DisplayDimens.isTablet;
        this.scroller = new Scroller(context, interpolator);
        ArrayList list = this.cards;
        list.clear();
        RtmCard cardView = new RtmCard(context, 0);
        cardView.stack = this;
        list.add(cardView);
        this.addView(cardView);
        this.addView(cardView.shadow);
        this.setLastCard(cardView);
    }

    /**
     * contentWidth follows the last card's lockX so fling and scrollTo see the current end of the
     * stack.
     */
    public void setLastCard(RtmCard inputCard) {
        this.lastCard = inputCard;
        this.contentWidth = inputCard != null ? inputCard.lockX : 0;
    }

    public OtherColumnsView getOtherColumnsContainer() {
        return this.otherColumnsContainer;
    }

    public void setOtherColumnsContainer(OtherColumnsView inputContainer) {
        this.otherColumnsContainer = inputContainer;
    }

    public void setStackShadow(CardShadowView shadowView) {
        this.stackShadow = shadowView;
    }

    public void setParentColumn(RTMContentColumn inputColumn) {
        this.parentColumn = inputColumn;
    }

    public int getContentOffsetX() {
        return this.contentOffsetX;
    }

    /**
     * True while the first card is the active one.
     */
    public final boolean isAtRoot() {
        return this.activeIndex == 0;
    }

    /**
     * Drops every card after the first and scrolls back to it.
     */
    public final void popToRoot() {
        if (this.cards.size() > 1) {
            this.cancelScroll();
            this.removeCards(this.cards.size() - 1, 1);
            // Remeasuring with one card gives the first card its single-card geometry.
            this.measureCards(this.getMeasuredWidth(), this.getMeasuredHeight());
            // In non-pinned mode measureCards only updates lastCard for cards after the first, so
            // it is reset here.
            this.setLastCard((RtmCard) this.cards.get(0));
        }
        this.scrollToCard((RtmCard) this.cards.get(0));
    }

    /**
     * Returns null when activeIndex lies outside the list.
     */
    public RtmCard getActiveCard() {
        int cardIndex = this.activeIndex;
        if (cardIndex >= 0 && cardIndex < this.cards.size()) {
            return (RtmCard) this.cards.get(this.activeIndex);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RtmCard> getCards() {
        return this.cards;
    }

    public int getCardStackExtraDragOffset() {
        return this.cardStackExtraDragOffset;
    }

    /**
     * Reattaching forces a fresh card measure and makes the next changed layout restore the offset
     * and post pending work again.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.layoutPending = true;
        this.sizeChanged = true;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ArrayList cards = this.cards;
        if (!changed) {
            Iterator cardsIterator = cards.iterator();

            while (cardsIterator.hasNext()) {
                RtmCard card = (RtmCard) cardsIterator.next();
                if (card.getVisibility() == View.VISIBLE && card.content != null) {
                    // Content of every visible card must be a TaskListColumn here, or the cast
                    // throws.
                    TaskListColumn taskList = (TaskListColumn) card.content;
                    if (taskList.contentView.isLayoutRequested()) {
                        taskList.relayoutContent();
                        taskList.listView.updateOverlay();
                    }
                }
            }
        } else {
            // With a size change the offset is rebuilt in priority order: the first card's
            // snapRight on a pending first relayout, the target of an interrupted run, then the
            // active card's remembered edge, else 0.
            boolean relayoutFirst = this.layoutPending && this.needsCardRelayout && cards.size() > 0;
            boolean interrupted = false;
            if (this.animating && this.targetScrollX != this.contentOffsetX) {
                interrupted = true;
            }

            int activeIndex = this.activeIndex;
            boolean hasActive = activeIndex >= 0 && activeIndex < cards.size();
            int scrollX = 0;
            if (relayoutFirst || interrupted || hasActive) {
                if (relayoutFirst) {
                    scrollX = ((RtmCard) cards.get(0)).snapRight;
                } else if (interrupted) {
                    scrollX = this.targetScrollX;
                    // The run is dropped without jumping, its queue cleared, and task code 0 is
                    // posted; the view goes straight to targetScrollX below.
                    if (this.animating) {
                        this.scroller.abortAnimation();
                        this.scrollState = 0;
                    }

                    this.animating = false;
                    this.scrollQueue.clear();
                    this.handler.post(this.layoutRunnable);
                } else if (hasActive) {
                    RtmCard activeCard = (RtmCard) cards.get(this.activeIndex);
                    if (this.activeAtLeft) {
                        scrollX = activeCard.snapLeft;
                    } else {
                        scrollX = activeCard.snapRight;
                    }
                }
            }

            // Forcing programmaticScroll makes scrollTo lay out every card and shadow with the new
            // geometry.
            this.programmaticScroll = true;
            this.scrollTo(scrollX, 0);
            this.programmaticScroll = false;
            this.layoutPending = false;
            if (this.pendingControllers != null) {
                this.handler.post(new CardStackTask(this, 1));
            } else {
                this.handler.post(new CardStackTask(this, 2));
            }
        }
    }

    @Override
    public final void onMeasure(int inputWidth, int inputHeight) {
        this.pinnedMode = DisplayDimens.isTablet;
        // Takes the size the parent offers, with no minimum, and only remeasures cards when that
        // size differs from the last one or sizeChanged was set.
        int widthValue = getDefaultSize(0, inputWidth);
        int heightValue = getDefaultSize(0, inputHeight);
        this.setMeasuredDimension(widthValue, heightValue);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        boolean changed = this.sizeChanged || width != this.lastMeasuredWidth || height != this.lastMeasuredHeight;
        this.sizeChanged = changed;
        if (this.sizeChanged) {
            this.measureCards(width, height);
        }

        this.sizeChanged = false;
        this.lastMeasuredWidth = width;
        this.lastMeasuredHeight = height;
    }

    /**
     * Gives every card its size and geometry for the given stack size; scrollTo and fling work
     * entirely from these values.
     */
    public final void measureCards(int width, int height) {
        boolean pinnedMode = this.pinnedMode;
        ArrayList cards = this.cards;
        if (pinnedMode) {
            int lockX = RTMColumnActivity.columnWidth;
            // The local lockX starts at RTMColumnActivity.columnWidth, the screen x of the first
            // card, and grows by cardWidth per card to give each offset.
            int availableWidth = width - lockX;
            this.cardWidth = availableWidth;
            this.cardHeight = height;
            int defaultWidth = defaultCardWidth;
            this.pinnedWidth = defaultWidth;
            this.wideLayout = false;
            int requestedWidth = DisplayDimens.smallestWidthPx - DisplayDimens.gridSpanCount;
            int maxWideWidth = DisplayDimens.smallestWidthPx + DisplayDimens.gridSpanCount;
            // Wide layout applies when the width is within gridSpanCount of smallestWidthPx and
            // the device is not isTablet7; it widens cards by defaultCardWidth and uses a scaled
            // 156 as pinned width.
            if (width >= requestedWidth && width <= maxWideWidth) {
                if (!DisplayDimens.isTablet7) {
                    this.wideLayout = true;
                    this.cardWidth = availableWidth + defaultWidth;
                    this.pinnedWidth = DisplayDimens.scaleIfNotMdpi(156);
                }
            } else {
                int baseWidth = DisplayDimens.smallestWidthPx - lockX;
                // Outside that range the card width is baseWidth plus the larger of defaultWidth
                // and the excess. Example: width 1280, smallestWidthPx 800, columnWidth 300,
                // default 78: available 980, base 500, 980 + 78 - 1000 = 58, so 78 + 500 = 578.
                this.cardWidth = Math.max(availableWidth + defaultWidth - (baseWidth + baseWidth), defaultWidth) + baseWidth;
            }

            int cardWidth = this.cardWidth;
            int snapRight = this.pinnedWidth;
            // Equals 2 * cardWidth - width + columnWidth - pinnedWidth; with the numbers above
            // 1156 - 1280 + 300 - 78 = 98.
            this.cardOverlap = cardWidth - (width - (lockX - snapRight) - cardWidth);
            this.shadowPinnedWidth = snapRight;
            int cardHeight = this.cardHeight;
            // Each shadow is measured RTMColumnActivity.launchMode wide and card high.
            int width3 = View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY);
            int height3 = View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY);
            int shadowWidthSpec = View.MeasureSpec.makeMeasureSpec(RTMColumnActivity.launchMode, View.MeasureSpec.EXACTLY);
            int shadowHeightSpec = View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY);
            int cardCount = cards.size();
            int xPos;
            // A lone card gets a lockX of a scaled 4000, so it is effectively never locked, and
            // rests at 0 or at defaultWidth in wide layout.
            if (cardCount == 1) {
                RtmCard cardView = (RtmCard) cards.get(0);
                cardView.measure(width3, height3);
                cardView.shadow.measure(shadowWidthSpec, shadowHeightSpec);
                cardView.lockX = DisplayDimens.scaleIfNotMdpi(4000);
                cardView.snapLeft = !this.wideLayout ? 0 : defaultWidth;
                cardView.snapRight = 0;
                cardView.offset = lockX;
                cardView.cardType = 0;

                this.setLastCard(cardView);
            } else {
                xPos = this.pinnedWidth;
                RtmCard cardView = (RtmCard) cards.get(0);
                cardView.measure(width3, height3);
                cardView.shadow.measure(shadowWidthSpec, shadowHeightSpec);
                cardView.lockX = xPos;
                cardView.snapLeft = xPos;
                cardView.snapRight = 0;
                cardView.offset = lockX;
                cardView.cardType = 0;

                // Each later card snaps right on the previous lockX, left one overlap further,
                // locks one cardWidth on. Example: with pinnedWidth 78, card 1 gets snapRight 78,
                // snapLeft 176, lockX 656, offset 878.
                for (int index = 1; index < cardCount; ++index) {
                    RtmCard nextCard = (RtmCard) cards.get(index);
                    nextCard.measure(width3, height3);
                    nextCard.shadow.measure(shadowWidthSpec, shadowHeightSpec);
                    nextCard.snapRight = xPos;
                    nextCard.snapLeft = this.cardOverlap + xPos;
                    int step = this.cardWidth;
                    lockX += step;
                    xPos += step;
                    nextCard.lockX = xPos;
                    nextCard.offset = lockX;
                    nextCard.cardType = index;

                    this.setLastCard(nextCard);
                }
            }
        } else {
            this.cardWidth = width;
            this.cardHeight = height;
            int cardWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int cardHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            int shadowWidthSpec = View.MeasureSpec.makeMeasureSpec(RTMColumnActivity.launchMode, View.MeasureSpec.EXACTLY);
            int shadowHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            // First card snapRight is -(width - extraOffset) = -columnWidth; later cards have no
            // overlap, so snapLeft, lockX and offset coincide. Example: width 480, columnWidth 300
            // gives card 0 snapRight -300, card 1 range 0 to 480, card 2 480 to 960.
            int extraOffset = this.cardStackExtraDragOffset = width - RTMColumnActivity.columnWidth;
            this.cardOverlap = 0;
            int cardCount = cards.size();
            int xPos = 0;
            for (int index = 0; index < cardCount; ++index) {
                RtmCard mainCard = (RtmCard) cards.get(index);
                mainCard.measure(cardWidthSpec, cardHeightSpec);
                mainCard.shadow.measure(shadowWidthSpec, shadowHeightSpec);
                if (index == 0) {
                    mainCard.offset = 0;
                    mainCard.lockX = xPos;
                    mainCard.snapLeft = xPos;
                    mainCard.snapRight = (width - extraOffset) * -1;
                    mainCard.cardType = 0;
                } else {
                    mainCard.snapRight = xPos;
                    xPos += width;
                    mainCard.lockX = xPos;
                    mainCard.snapLeft = xPos;
                    mainCard.cardType = index;
                    mainCard.offset = xPos;

                    this.setLastCard(mainCard);
                }
            }
        }
    }

    /**
     * Starts one Scroller run from the current offset to the step's deltaX, always bringing y to
     * 0; when already there it only resets the run state.
     */
    public final void animateTo(ScrollStep step) {
        int currentX = this.getScrollX();
        int currentY = this.getScrollY();
        int dx = step.deltaX - currentX;
        int dy = 0 - currentY;
        if (dx == 0 && dy == 0) {
            this.stopScrolling(true);
            this.setScrollState(0);
        } else {
            this.animating = true;
            this.setScrollState(2);
            this.scroller.startScroll(currentX, currentY, dx, dy, step.duration);
            this.invalidate();
        }
    }

    /**
     * Relays out the content of each card currently hidden as GONE.
     */
    public final void restoreHiddenCards() {
        for (Object card : this.cards) {
            RtmCard cardView = (RtmCard) card;
            if (cardView.getVisibility() == View.GONE && cardView.content != null) {
                cardView.content.relayoutContent();
            }
        }
    }

    /**
     * Shows the controller in the card after cardIndex: a new card when cardIndex is the last
     * card, otherwise the existing next card, with every card after it removed.
     */
    public final void showController(BaseScreen controller, int cardIndex) {
        if (cardIndex < 0) {
            return;
        }
        // Defer until the first layout has happened.
        if (this.layoutPending) {
            if (this.pendingControllers == null) {
                this.pendingControllers = new ArrayList<>();
            }
            controller.layoutState = cardIndex;
            this.pendingControllers.add(controller);
            return;
        }
        // Defer until the running scroll animation has finished.
        if (this.animating) {
            controller.layoutState = cardIndex;
            this.pendingShow = controller;
            return;
        }

        // Appending the card extends the stack and then scrolls to the new card's snapLeft.
        if (cardIndex == this.lastCard.cardType) {
            int snapLeft = this.addCard(controller).snapLeft;
            this.targetScrollX = snapLeft;
            if (RTMColumnActivity.contentReady) {
                int currentX = this.getScrollX();
                int currentY = this.getScrollY();
                int dx = snapLeft - currentX;
                int dy = 0 - currentY;
                if (dx == 0 && dy == 0) {
                    this.stopScrolling(true);
                    this.setScrollState(0);
                } else {
                    this.animating = true;
                    this.setScrollState(2);
                    this.scroller.startScroll(currentX, currentY, dx, dy, 300);
                    this.invalidate();
                }
            } else {
                this.setContentOffsetX(snapLeft);
            }
        } else {
            ArrayList list = this.cards;
            // Example: 4 cards and cardIndex 1 reuse card 2 and remove card 3, since removeCards
            // runs from index 3 down to 3; this relies on cardType matching the index.
            RtmCard card = (RtmCard) list.get(cardIndex + 1);
            this.setLastCard(card);
            card.setContent(controller);
            this.removeCards(list.size() - 1, card.cardType + 1);
            int snapLeft = card.snapLeft;
            if (this.contentOffsetX != snapLeft) {
                this.targetScrollX = snapLeft;
                if (RTMColumnActivity.contentReady) {
                    int currentX = this.getScrollX();
                    int currentY = this.getScrollY();
                    int dx = snapLeft - currentX;
                    int dy = 0 - currentY;
                    if (dx == 0 && dy == 0) {
                        this.stopScrolling(true);
                        this.setScrollState(0);
                    } else {
                        this.animating = true;
                        this.setScrollState(2);
                        this.scroller.startScroll(currentX, currentY, dx, dy, 300);
                        this.invalidate();
                    }
                } else {
                    this.setContentOffsetX(snapLeft);
                }
            }
        }
        // scrollTo may have hidden the last card, so it is shown again; clearing pendingShow ends
        // any replay from updateActiveCard.
        this.lastCard.setVisibility(View.VISIBLE);
        this.pendingShow = null;
    }

    /**
     * Removes cards from startIndex down to endIndex, both included. Walking backwards keeps the
     * remaining indexes valid, and startIndex < endIndex removes nothing. Each content gets
     * onRemoving, then onFinish, and an empty contentRef before its views go.
     */
    public final void removeCards(int startIndex, int endIndex) {
        ArrayList list = this.cards;
        for (int index = startIndex; index >= endIndex; --index) {
            RtmCard card = (RtmCard) list.remove(index);
            if (card.content != null) {
                card.content.onRemoving();
                card.content.onFinish();

                BaseScreen screen = card.content;
                // The content's reference is replaced with an empty WeakReference after its
                // removal callbacks.
                screen.contentRef = new WeakReference<>(null);
            }

            this.removeView(card.shadow);
            this.removeView(card);
        }
    }

    /**
     * Only a negative offset, as reached in non-pinned mode at the first card's snapRight, is
     * animated back to 0 over 300 ms; queued legs are dropped first.
     */
    public final void snapBackToStart() {
        if (this.contentOffsetX < 0) {
            this.cancelScroll();
            this.targetScrollX = 0;
            int currentX = this.getScrollX();
            int currentY = this.getScrollY();
            int dx = 0 - currentX;
            int dy = 0 - currentY;
            if (dx == 0 && dy == 0) {
                this.stopScrolling(true);
                this.setScrollState(0);
            } else {
                this.animating = true;
                this.setScrollState(2);
                this.scroller.startScroll(currentX, currentY, dx, dy, 300);
                this.invalidate();
            }
        }
    }

    public final boolean isExpandedLayout() {
        // True when alwaysExpanded is set, or in multi-window mode outside pinned mode.
        return this.alwaysExpanded || (RTMColumnActivity.inMultiWindowMode && !this.pinnedMode);
    }

    /**
     * Returns the stack to offset 0. Pinned mode runs three legs: to a scaled -30 over 300 ms,
     * then +30 and 0 from the queue over 200 ms each; non-pinned mode makes one 300 ms run
     * straight to 0.
     */
    public final void resetScroll() {
        if (pinnedMode) {
            if (contentOffsetX != 0) {
                cancelScroll();
                targetScrollX = 0;
                ArrayList scrollQueue = this.scrollQueue;
                int overshootX = DisplayDimens.scaleIfNotMdpi(30);
                scrollQueue.add(new ScrollStep(overshootX, 200));
                scrollQueue.add(new ScrollStep(0, 200));
                int targetX = -DisplayDimens.scaleIfNotMdpi(30);
                int currentX = getScrollX();
                int currentY = getScrollY();
                int dx = targetX - currentX;
                int dy = 0 - currentY;
                if (dx == 0 && dy == 0) {
                    stopScrolling(true);
                    setScrollState(0);
                } else {
                    animating = true;
                    setScrollState(2);
                    scroller.startScroll(currentX, currentY, dx, dy, 300);
                    invalidate();
                }
            }
        } else if (contentOffsetX != 0) {
            int targetX = 0;
            targetScrollX = targetX;
            int currentX = getScrollX();
            int currentY = getScrollY();
            int dx = targetX - currentX;
            int dy = 0 - currentY;
            if (dx == 0 && dy == 0) {
                stopScrolling(true);
                setScrollState(0);
            } else {
                animating = true;
                setScrollState(2);
                scroller.startScroll(currentX, currentY, dx, dy, 300);
                invalidate();
            }
        }
    }

    /**
     * Pinned: at or before 0. Non-pinned: at or before the first card's snapRight, except that a
     * snapRight of 0 at offset 0 counts as not at the edge. Example: snapRight -300 and offset
     * -300 give true.
     */
    public final boolean isAtLeftEdge() {
        if (this.pinnedMode) {
            return this.contentOffsetX <= 0;
        }

        ArrayList cards = this.cards;
        if (cards.size() >= 1) {
            int firstSnapRight = ((RtmCard) cards.get(0)).snapRight;
            if (firstSnapRight == 0 && this.contentOffsetX == 0) {
                return false;
            }
            return this.contentOffsetX <= firstSnapRight;
        }
        return false;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Stops without jumping to the run's end and drops all queued legs.
     */
    public final void cancelScroll() {
        this.stopScrolling(false);
        this.scrollQueue.clear();
    }

    @Override
    public final void scrollTo(int x, int y) {
        // Lays out the cards and their shadows for the new offset.
        super.scrollTo(x, y);
        // Recorded before the card loop so the state reads the new offset right after layout.
        this.contentOffsetX = x;
        int maxRightX = this.getMeasuredWidth() + x;
        ArrayList stackCards = this.cards;
        int totalCards = stackCards.size();
        int stackShadowDepth = 0;
        boolean snappedToLeftEdge = false;

        for (int i = 0; i < totalCards; ++i) {
            RtmCard card = (RtmCard) stackCards.get(i);
            View shadow = card.shadow;
            boolean wasCardInvisible = card.getVisibility() == View.GONE;
            int cardLockX = card.lockX;
            int cardLeftX;
            int cardRightX;
            boolean isCardInvisible;
            // Past its lockX a card is locked: its left moves with the offset, so on screen it
            // stays at offset - lockX. Example: pinned card 0 with lockX 78 and offset 300 at x =
            // 176 gets left 398, that is screen x 222.
            if (x >= cardLockX) {
                cardLeftX = x - cardLockX + card.offset;
                isCardInvisible = this.pinnedMode ? (x >= cardLockX + this.cardWidth) : (cardLeftX >= cardLockX + this.cardWidth);
                if (this.programmaticScroll || isCardInvisible != wasCardInvisible) {
                    card.setVisibility(isCardInvisible ? View.GONE : View.VISIBLE);
                }

                // Counts locked cards, hidden ones included, for the stack shadow state below.
                ++stackShadowDepth;
                if (!isCardInvisible) {
                    // In non-pinned mode a locked card is never placed beyond contentWidth;
                    // clamping resets the depth and tells updateOtherColumnsVisibility that a card
                    // was clamped.
                    if (!this.pinnedMode && cardLeftX > this.contentWidth) {
                        stackShadowDepth = 0;
                        cardLeftX = this.contentWidth;
                        snappedToLeftEdge = true;
                    }

                    card.currentLeft = cardLeftX;
                    cardRightX = cardLeftX + this.cardWidth;
                    card.layout(cardLeftX, 0, cardRightX, card.getMeasuredHeight());
                }
            } else {
                // An unlocked card sits at its own offset and is relaid only when that moved; it
                // is hidden when wholly left of the offset or wholly beyond the view's right edge.
                cardLeftX = card.offset;
                cardRightX = cardLeftX + this.cardWidth;
                if (this.programmaticScroll || card.currentLeft != cardLeftX) {
                    card.currentLeft = cardLeftX;
                    card.layout(cardLeftX, 0, cardRightX, card.getMeasuredHeight());
                }

                isCardInvisible = x >= cardRightX || maxRightX <= cardLeftX;
                if (this.programmaticScroll || isCardInvisible != wasCardInvisible) {
                    card.setVisibility(isCardInvisible ? View.GONE : View.VISIBLE);
                }
            }

            // The shadow is placed shadowInset left of the card, launchMode wide, but its
            // visibility is tested on a launchMode-wide span ending at the card's left edge,
            // shifted further left by columnWidth - shadowPinnedWidth in pinned mode.
            cardLeftX = card.getLeft() - RTMColumnActivity.launchMode;
            if (this.pinnedMode) {
                cardLeftX -= RTMColumnActivity.columnWidth - this.shadowPinnedWidth;
            }

            cardRightX = cardLeftX + RTMColumnActivity.launchMode;
            int shadowX = card.getLeft() - RTMColumnActivity.shadowInset;
            shadow.layout(shadowX, 0, RTMColumnActivity.launchMode + shadowX, shadow.getMeasuredHeight());
            boolean isShadowInvisible = x >= cardRightX || maxRightX <= cardLeftX;
            boolean wasShadowInvisible = shadow.getVisibility() == View.GONE;
            if (this.programmaticScroll || isShadowInvisible != wasShadowInvisible) {
                shadow.setVisibility(isShadowInvisible ? View.GONE : View.VISIBLE);
            }
        }

        if (this.stackShadow != null) {
            // Locked-card count maps to shadow state 0, 1, 2, or 3 for three or more; state 0
            // hides the stack shadow, and nothing changes while the state stays the same.
            if (this.pinnedMode) {
                int shadowState = 0;
                if (stackShadowDepth != 0) {
                    if (stackShadowDepth != 1) {
                        if (stackShadowDepth == 2) {
                            shadowState = 2;
                        } else {
                            shadowState = 3;
                        }
                    } else {
                        shadowState = 1;
                    }
                }

                if (shadowState != this.stackShadow.state) {
                    this.stackShadow.setVisibility(shadowState == 0 ? View.GONE : View.VISIBLE);
                    this.stackShadow.setState(shadowState);
                }
            } else {
                this.stackShadow.setVisibility(View.GONE);
            }

            // The floating button only follows the offset when a stack shadow has been set.
            if (this.parentColumn != null) {
                this.parentColumn.scrollFloatingButton(this.contentOffsetX, this.contentWidth);
            }
        }

        this.updateOtherColumnsVisibility(snappedToLeftEdge);
    }

    @Override
    public final void onScrollChanged(int oldx, int oldy, int newx, int newy) {
    }

    /**
     * Jumps to an offset without animation: every card is relaid, any run is stopped in place, and
     * the active card is settled at once.
     */
    public void setContentOffsetX(int x) {
        this.programmaticScroll = true;
        this.scrollTo(x, 0);
        this.programmaticScroll = false;
        this.stopScrolling(false);
        this.updateActiveCard();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // no super call — onDraw is a no-op
    }

    /**
     * Only records 0 (idle) or 2 (settling); repeated states return early.
     */
    public void setScrollState(int newState) {
        if (this.scrollState == newState) {
            return;
        }

        this.scrollState = newState;
    }
}
