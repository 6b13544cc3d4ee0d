/*
 * Content column using a mini card stack, with a floating add button added on top. initColumn
 * creates the button, makes a tap open the edit activity modally, and subscribes to
 * "AppToastChanged"; saveState handles that alert by lifting the button above the toast or
 * lowering it back. onLayout derives the button's resting spot (baseX, baseY) from its margins and
 * the window insets. scrollFloatingButton and the toast handler offset the button from that spot
 * through dragOffsetX and dragOffsetY. computeScroll drives this column's own Scroller, and
 * updateAddButton and setAddButtonShown record the button's visibility in isAddButtonShown.
 */
package com.zenderex.MobileRTM.Views.Columns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;
import com.zenderex.MobileRTM.Views.Cards.RTMMiniCardStack;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import app.cards.RtmCard;
import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.task.menu.FabView;
import app.ui.BaseScreen;
import app.ui.QualeDexController;
import app.ui.UndoToastView;

public class RTMMiniContentColumn extends RTMContentColumn implements StateSaver {
    public FabView floatingAddButton;
    /**
     * Horizontal shift from baseX set by scrollFloatingButton and reapplied on every changed
     * layout.
     */
    public int dragOffsetX = 0;
    /**
     * Minus UndoToastView.heightPx while a toast is showing, otherwise 0.
     */
    public int dragOffsetY = 0;
    /**
     * Resting top-left of the button, recomputed in onLayout before the drag offsets are added.
     */
    public int baseX = 0;
    public int baseY = 0;
    /**
     * Holds the inverse of the button's enabled state from the previous updateAddButton call.
     */
    public boolean wasAddEnabled = false;
    /**
     * Set true when hideAnimated is called and false when showAnimated is called; it starts false.
     */
    public boolean isAddButtonShown = false;

    static {
        float density = DisplayDimens.screenDensity;
    }

    public RTMMiniContentColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTMMiniContentColumn(RTMColumnActivity context) {
        super(context);
        setId(R.id.rtm_content_column);
    }

    @Override
    public final void updateAddButton() {
        // With no active card, the button is hidden once and isAddButtonShown stays true after
        // that.
        RtmCard card = cardStack.getActiveCard();
        if (card != null) {
            BaseScreen cardContent = card.content;

            // A screen that reports content also hides the button.
            boolean isActivePage = cardContent != null && cardContent.hasContent();

            // After a call that left the button disabled, the flag is forced true, so if the
            // button is now enabled and visible-worthy the branch below calls showAnimated.
            if (wasAddEnabled) {
                isAddButtonShown = true;
            }

            // set whether this page can add
            floatingAddButton.setEnabled(cardContent != null && cardContent.isEditable());
            floatingAddButton.setContentDescription(cardContent != null ? cardContent.getTitle() : null);

            boolean enabled = floatingAddButton.isEnabled();
            wasAddEnabled = !enabled;

            boolean hide = isActivePage || !enabled;
            boolean shown = isAddButtonShown;
            // Acts only when the flag differs from hide; for example, an editable screen without
            // content gives hide false, and if the flag is true it is cleared and the button is
            // shown.
            if (shown != hide) {
                if (hide) {
                    if (!shown) {
                        isAddButtonShown = true;
                        floatingAddButton.hideAnimated(true);
                    }
                } else {
                    if (shown) {
                        isAddButtonShown = false;
                        floatingAddButton.showAnimated(true);
                    }
                }
            }
        } else {
            if (isAddButtonShown == false) {
                isAddButtonShown = true;
                floatingAddButton.hideAnimated(true);
            }
        }
    }

    @Override
    public final void scrollFloatingButton(int deltaX, int maxXOffset) {
        // A negative deltaX pushes the button right by that amount, a deltaX past maxXOffset pulls
        // it left by the excess, and an in-range delta restores it to baseX; for example, -30
        // gives +30, and 260 with a max of 200 gives -60.
        int buttonWidth = floatingAddButton.getWidth();
        int buttonHeight = floatingAddButton.getHeight();
        int curXOffset = floatingAddButton.getLeft();

        if (deltaX < 0) {
            dragOffsetX = -1 * deltaX;
        } else if (deltaX > maxXOffset) {
            dragOffsetX = maxXOffset - deltaX;
        } else if (curXOffset != baseX) {
            dragOffsetX = 0;
        } else {
            // Already at baseX and in range, so no layout is needed.
            return;
        }

        int buttonX = baseX + dragOffsetX;
        int buttonY = baseY + dragOffsetY;
        // dragOffsetY is reapplied so a toast lift survives the drag.
        floatingAddButton.layout(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
    }

    @Override
    public final void computeScroll() {
        // Runs only while isScrolling is set; scrollTo also updates contentOffsetX, and invalidate
        // requests another frame so this keeps stepping.
        if (isScrolling) {
            if (!scroller.isFinished()) {
                if (scroller.computeScrollOffset()) {
                    int x = getScrollX();
                    int newX = scroller.getCurrX();
                    if (x != newX) {
                        scrollTo(newX, 0);
                    }
                    invalidate();
                    cardStack.updateOtherColumnsVisibility(true);
                }
            } else {
                // Once the scroller finishes, other columns stay visible only if the column is
                // left off its zero offset.
                scroller.abortAnimation();
                isScrolling = false;
                cardStack.updateOtherColumnsVisibility(contentOffsetX != 0);
            }
        }
    }

    @Override
    public final void setAddButtonShown(boolean show, boolean animate) {
        // A true argument calls hideAnimated and a false one calls showAnimated; each acts only
        // when the flag changes, so a repeat call with the same argument does nothing.
        if (show) {
            if (!isAddButtonShown) {
                isAddButtonShown = true;
                floatingAddButton.hideAnimated(animate);
            }
        } else if (isAddButtonShown) {
            isAddButtonShown = false;
            floatingAddButton.showAnimated(animate);
        }
    }

    @Override
    public final RTMCardStack createCardStack(Context context) {
        return new RTMMiniCardStack(context);
    }

    @Override
    public final void initColumn(Context context) {
        super.initColumn(context);
        floatingAddButton = new FabView(context, 1, 1);
        // Opens the quick-add screen.
        floatingAddButton.setOnClickListener(view -> {
            Intent intent = new Intent(context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", QualeDexController.class);
            RTMColumnActivity.getInstance().startModalActivity(intent);
        });
        addView(floatingAddButton, floatingAddButton.getRTMLayoutParams());
        // saveState filters on this alert name.
        SharedExecutors.pool.addObserver(this, "AppToastChanged");
    }

    @Override
    public final void settleStack() {
        // At an exact card boundary (for example, offset 640 with 320 px cards), a dirty active
        // screen stops the fling; cardWidth must be nonzero for the modulo.
        if (cardStack.contentOffsetX % cardStack.cardWidth == 0) {
            RtmCard card = cardStack.getActiveCard();
            if (card != null) {
                BaseScreen screen = card.content;
                if (screen != null && screen.isDirty()) {
                    return;
                }
            }
        }

        RTMCardStack stack = cardStack;
        stack.fling(1000000, stack.getContentOffsetX());
    }

    public FabView getFloatingAddButton() {
        return floatingAddButton;
    }

    @Override
    public final void saveState(Bundle args, String alert) {
        // Any other alert is ignored; alert must not be null.
        if (alert.equals("AppToastChanged")) {
            boolean shown = args.getBoolean("visible");
            boolean animate = args.getBoolean("animated");
            TranslateAnimation slide;

            // The slide animation runs only when the button was visible.
            boolean wasAdd = (floatingAddButton.getVisibility() == View.VISIBLE);

            if (shown) {
                // a toast is showing, move the add button above it
                int top = UndoToastView.heightPx;
                // For example, with heightPx 48 the button's top moves to baseY - 48, and the
                // slide starts 48 px lower and eases to its new spot, so it rises into place.
                dragOffsetY = -top;

                int addLeft = floatingAddButton.getLeft();
                int addTop = baseY - top;
                int addRight = floatingAddButton.getRight();
                floatingAddButton.layout(addLeft, addTop, addRight, addTop + floatingAddButton.getMeasuredHeight());

                if (animate && wasAdd) {
                    slide = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, top, Animation.ABSOLUTE, 0);
                    slide.setDuration(250);
                    floatingAddButton.startAnimation(slide);
                }
            } else {
                // no more toast is showing, move the add button back down
                dragOffsetY = 0;

                int addLeft = floatingAddButton.getLeft();
                int addTop = baseY;
                int addRight = floatingAddButton.getRight();
                floatingAddButton.layout(addLeft, addTop, addRight, addTop + floatingAddButton.getMeasuredHeight());
                if (animate && wasAdd == true) {
                    // The slide starts heightPx above the lowered spot and moves down to it.
                    slide = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, -UndoToastView.heightPx, Animation.ABSOLUTE, 0);
                    slide.setDuration(250);
                    floatingAddButton.startAnimation(slide);
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout positions the card stack first.
        super.onLayout(changed, l, t, r, b);

        if (stackShadow != null && changed) {
            // Place our shadow view just left of our region.
            View shadow = stackShadow;
            // The shadow starts defaultLaunchMode left of this column's left edge and is
            // launchMode wide.
            int left = l - RTMColumnActivity.defaultLaunchMode;
            int right = left + RTMColumnActivity.launchMode;
            shadow.layout(left, t, right, b);
        }

        if (floatingAddButton != null && changed) {
            ViewGroup.MarginLayoutParams lp = floatingAddButton.getRTMLayoutParams();
            int actualWidth = lp.width;
            int actualHeight = lp.height;
            // For example, with r 1080, a 168 px button, a 48 px right margin and a zero inset,
            // the left edge is 864.
            int actualLeft = r - actualWidth - lp.rightMargin - RTMWindowInsetsLayout.getWindowInsets().right;
            int actualTop = b - actualHeight - lp.bottomMargin - RTMWindowInsetsLayout.getWindowInsets().bottom;
            baseX = actualLeft;
            baseY = actualTop;
            // Drag offsets are added after base is saved, so a relayout keeps any toast lift or
            // horizontal shift in place.
            actualLeft += dragOffsetX;
            actualTop += dragOffsetY;
            floatingAddButton.layout(actualLeft, actualTop, actualLeft + actualWidth, actualTop + actualHeight);
        }
    }
}
