package app.listdrag;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
  * Item animator that slides removed items out, fades added items in and translates
  * moved items back into place. Change animations are skipped unless enabled.
  */
public final class FadeMoveItemAnimator
        extends SimpleItemAnimator
{
    /**
     * 0 scales removed items down and finishes them after a delay; any other value queues a slide
     * to the right.
     */
    public int removeMode = 1;
    /**
     * When false, changes are reported finished at once and nothing is animated.
     */
    public boolean useChangeAnimation = false;

    // List for each animation
    public final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> pendingAdds     = new ArrayList<>();
    public final ArrayList<MoveInfo> pendingMoves                   = new ArrayList<>();
    public final ArrayList<ChangeInfo> pendingChanges               = new ArrayList<>();

    // These lists hold pending animations the RecyclerView is working on.
    // The multi layer arrays are used when a given animation is started
    // before another animation finishes.  An example of this is when an item
    // is removed which is also paired with a layout motion animation of another
    // item.
    public final ArrayList<ArrayList<MoveInfo>> moveLists                      = new ArrayList<>();
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> additionLists   = new ArrayList<>();
    public final ArrayList<ArrayList<ChangeInfo>> changeLists                  = new ArrayList<>();

    // These lists contain the view holders whose animations are running.
    public final ArrayList<RecyclerView.ViewHolder> addAnimations       = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> changeAnimations    = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> removeAnimations    = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> moveAnimations      = new ArrayList<>();

    /** Handler for running delayed code in the UI thread. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final boolean animateMove(
            RecyclerView.ViewHolder holder,
            int fromX,
            int fromY,
            int toX,
            int toY)
    {
        final View view = holder.itemView;
        // Adding the current translation starts an interrupted move from where the view is drawn
        // now. Example: layout x 0 with translation 30 gives fromX 30; with toX 100, deltaX is 70
        // and the view is shifted by -70.
        fromX += ViewCompat.getTranslationX(view);
        fromY += ViewCompat.getTranslationY(holder.itemView);
        // This comes after reading the translation, because ending a pending move resets the
        // translation to 0.
        endAnimation(holder);
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Nothing to move: the move is reported finished and false tells RecyclerView that
        // runPendingAnimations has nothing to run for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            // The offset draws the view at its old spot until the move animation runs.
            ViewCompat.setTranslationX(view, -deltaX);
        }
        if (deltaY != 0) {
            ViewCompat.setTranslationY(view, -deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public final boolean animateRemove(final RecyclerView.ViewHolder holder) {
        if (removeMode == 0)
        {
            // scale the item down and remove it during the animation
            ViewCompat.setTranslationX(holder.itemView, 0);
            // Only the height shrinks, from full to zero, while the width stays the same.
            Animation scaler = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            // The scale runs for twice the delay below, so the view is about half way down when
            // RemoveAnimationRunnable runs. Example: a remove duration of 120 ms gives a 240 ms
            // scale and a 120 ms delay.
            scaler.setDuration(getRemoveDuration() * 2L);
            holder.itemView.setAnimation(scaler);

            // Delay getting rid of it to give the animation time to run
            mainHandler.postDelayed(new RemoveAnimationRunnable(this, holder), getRemoveDuration());
            // False because nothing is queued for runPendingAnimations in this mode.
            return false;
        }
        else
        {
            // Slide item right to remove it during the animation
            endAnimation(holder);
            pendingRemovals.add(holder);
            return true;
        }
    }

    @Override
    public final boolean animateAdd(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The view stays invisible until its fade-in starts, which may wait for removals, moves
        // and changes.
        ViewCompat.setAlpha(holder.itemView, 0);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public final boolean animateChange(
            final RecyclerView.ViewHolder oldHolder,
            final RecyclerView.ViewHolder newHolder,
            final int fromLeft,
            final int fromTop,
            final int toLeft,
            final int toTop)
    {
        if (useChangeAnimation)
        {
            // Translation and alpha are read before endAnimation, because ending a change resets
            // them to 0 and 1. They are restored below so the old view stays where it was drawn.
            final float prevTranslationX = ViewCompat.getTranslationX(oldHolder.itemView);
            final float prevTranslationY = ViewCompat.getTranslationY(oldHolder.itemView);
            final float prevAlpha = ViewCompat.getAlpha(oldHolder.itemView);
            endAnimation(oldHolder);
            // The deltas are taken from the drawn position, not the layout position. Example:
            // fromTop 0, toTop 80 and a translation of 20 give deltaY 60.
            int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
            int deltaY = (int) (toTop - fromTop - prevTranslationY);

            // Recover prev translation/alpha
            ViewCompat.setTranslationX(oldHolder.itemView, prevTranslationX);
            ViewCompat.setTranslationY(oldHolder.itemView, prevTranslationY);
            ViewCompat.setAlpha(oldHolder.itemView, prevAlpha);
            // newHolder may be null.
            if (null != newHolder && null != newHolder.itemView) {
                endAnimation(newHolder);

                // Disappear Item
                ViewCompat.setTranslationX(newHolder.itemView, -deltaX);
                ViewCompat.setTranslationY(newHolder.itemView, -deltaY);
                ViewCompat.setAlpha(newHolder.itemView, 0);
            }

            pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
            return true;

        }
        else
        {
            // Do not animate this change instead skip it.
            dispatchChangeFinished(oldHolder, true);
            if (newHolder != null && newHolder != oldHolder) {
                dispatchChangeFinished(newHolder, false);
            }
            dispatchIfFinished();
            return false;

        }
    }

    @Override
    public final void runPendingAnimations()
    {
        // These flags are read before the lists are cleared, because the later stages use them to
        // pick their delays.
        final boolean removalsPending   = !pendingRemovals.isEmpty();
        final boolean movesPending      = !pendingMoves.isEmpty();
        final boolean changesPending    = !pendingChanges.isEmpty();
        final boolean additionsPending  = !pendingAdds.isEmpty();
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            // nothing to animate
            return;
        }

        // First, remove stuff
        for (final RecyclerView.ViewHolder holder : pendingRemovals) {
            final View view = holder.itemView;
            final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
            // The holder is added before the animation starts, so isRunning stays true until it is
            // taken off this list.
            removeAnimations.add(holder);
            // The view slides right by its own measured width, which takes it fully out of its own
            // bounds.
            animation.setDuration(getRemoveDuration())
                     .translationXBy(view.getMeasuredWidth())
                     .setListener(new RemoveAnimatorListener(this, holder, animation))
                     .start();
        }
        pendingRemovals.clear();

        // Next, move stuff
        if (movesPending) {
            // Make a copy of the pending information and clear the working
            // list so other animations can be added for this position.
            final ArrayList<MoveInfo> movesToAnimate = new ArrayList<>();
            movesToAnimate.addAll(pendingMoves);
            moveLists.add(movesToAnimate);
            pendingMoves.clear();

            // This is the designated animation runnable for this work
            final Runnable mover = new MoveAnimationRunnable(this, movesToAnimate);

            // If removals are running, delay until they end
            if (removalsPending) {
                // postOnAnimationDelayed needs a view, so the first holder's view carries the
                // delay. movesPending guarantees the list is not empty.
                final RecyclerView.ViewHolder holder = movesToAnimate.get(0).holder;
                ViewCompat.postOnAnimationDelayed(holder.itemView, mover, getRemoveDuration());
            } else {
                mover.run();
            }
        }

        // Next, animate changes if there were any pending.
        if (changesPending) {
            final ArrayList<ChangeInfo> changesToAnimate = new ArrayList<>();
            changesToAnimate.addAll(pendingChanges);
            changeLists.add(changesToAnimate);
            pendingChanges.clear();

            // Changes are not animated: each one is ended in place, then the batch is dropped.
            final Runnable changer = () -> {
                for (final ChangeInfo change : changesToAnimate) {
                    if (change.oldHolder != null) endChangeFor(change, change.oldHolder);
                    if (change.newHolder != null) endChangeFor(change, change.newHolder);
                }
                changesToAnimate.clear();
                changeLists.remove(changesToAnimate);
                dispatchIfFinished();
            };

            // If removals are running, delay until they end
            if (removalsPending) {
                RecyclerView.ViewHolder holder = changesToAnimate.get(0).oldHolder;
                ViewCompat.postOnAnimationDelayed(holder.itemView, changer, getRemoveDuration());
            } else {
                changer.run();
            }
        }

        // Finally, animate additions if there were any pending.
        if (additionsPending) {
            // Make a copy of the pending information and clear the working
            // list so other animations can be added for this position.
            final ArrayList<RecyclerView.ViewHolder> addsToAnimate = new ArrayList<>();
            addsToAnimate.addAll(pendingAdds);
            additionLists.add(addsToAnimate);
            pendingAdds.clear();

            // This is the designated animation runnable for this work
            final AddAnimationRunnable addAnimator = new AddAnimationRunnable(this, addsToAnimate);

            if (removalsPending || movesPending || changesPending) {
                // If removals are pending wait for them to finish. Same goes
                // for moves and changes, too.
                final long removalDuration = removalsPending ? getRemoveDuration() : 0;
                final long moveDuration = movesPending ? getMoveDuration() : 0;
                final long changeDuration = changesPending ? getChangeDuration() : 0;
                // Moves and changes start together after removals, so adds wait for the removals
                // plus the longer of the two. Example: remove 120, move 250, no change gives 370
                // ms.
                final long totalDelay = removalDuration + Math.max(moveDuration, changeDuration);
                final RecyclerView.ViewHolder holder = addsToAnimate.get(0);
                ViewCompat.postOnAnimationDelayed(holder.itemView, addAnimator, totalDelay);
            } else {
                addAnimator.run();
            }
        }
    }

    /**
     * Returns true in case this ItemAnimator is currently running one or more animations for any ViewHolder.
     */
    @Override
    public final boolean isRunning() {
        // Queued work and copied batches count as running, so dispatchIfFinished does not report
        // the end while anything is waiting.
        return (!pendingAdds.isEmpty()      ||
                !pendingChanges.isEmpty()   ||
                !pendingMoves.isEmpty()     ||
                !pendingRemovals.isEmpty()  ||
                !changeAnimations.isEmpty() ||
                !removeAnimations.isEmpty() ||
                !addAnimations.isEmpty()    ||
                !moveAnimations.isEmpty()   ||
                !moveLists.isEmpty()        ||
                !additionLists.isEmpty()    ||
                !changeLists.isEmpty());
    }

    @Override
    public final void endAnimation(final RecyclerView.ViewHolder item) {
        final View view = item.itemView;
        // this will trigger end callback which should set properties to their target values.
        ViewCompat.animate(view).cancel();

        // Finish any pending move of this item
        final List<MoveInfo> moves = pendingMoves;
        // Walking backwards keeps the indexes still to visit valid when an entry is removed.
        for (int j = moves.size() - 1; j >= 0; j--) {
            final MoveInfo moveInfo = moves.get(j);
            if (moveInfo.holder == item) {
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(item);
                moves.remove(j);
            }
        }

        // Is there an animation changing items contents pending for this item?
        removeChangeFor(pendingChanges, item);

        // Finish a pending removal of the item
        if (pendingRemovals.remove(item)) {
            // Reset it
            ViewCompat.setTranslationX(view, 0);
            // Stop the animation
            view.setAnimation(null);

            // Notify that this is done
            dispatchRemoveFinished(item);
        }

        // Finish a pending addition of the item
        if (pendingAdds.remove(item)) {
            // Reset it
            ViewCompat.setAlpha(view, 1);
            // Notify that this is done
            dispatchAddFinished(item);
        }

        // Look for animations in progress
        for (int i = changeLists.size() - 1; i >= 0; i--) {
            // Change batches that have already started are searched too. A batch is dropped once
            // it is empty.
            final ArrayList<ChangeInfo> changeList = changeLists.get(i);
            removeChangeFor(changeList, item);
            if (changeList.isEmpty())
                changeLists.remove(i);
        }
        for (int i = moveLists.size() - 1; i >= 0; --i) {
            final List<MoveInfo> moveList = moveLists.get(i);
            for (int j = moveList.size() - 1; j >= 0; j--) {
                final MoveInfo moveInfo = moveList.get(j);
                if (moveInfo.holder == item) {
                    ViewCompat.setTranslationY(view, 0);
                    ViewCompat.setTranslationX(view, 0);
                    dispatchMoveFinished(item);
                    moveList.remove(j);
                    if (moveList.isEmpty())
                        moveLists.remove(i);
                    // Only the first entry for this holder in each batch is finished. Stopping
                    // here also avoids using a batch after it has been dropped.
                    break;
                }
            }
        }
        for (int i = additionLists.size() - 1; i >= 0; i--) {
            final List<RecyclerView.ViewHolder> additionList = additionLists.get(i);
            if (additionList.remove(item)) {
                ViewCompat.setAlpha(view, 1);
                dispatchAddFinished(item);
                if (additionList.isEmpty())
                    additionLists.remove(i);
            }
        }

        // The item should now be back to normal
        removeAnimations.remove(item);
        // The holder is taken off every running list, whether or not it was on it.
        addAnimations.remove(item);
        moveAnimations.remove(item);
        changeAnimations.remove(item);

        // Once this holder is cleared, listeners are told if nothing else is running.
        dispatchIfFinished();
    }

    @Override
    public final void endAnimations() {

        // First, for any items that haven't even started yet, make sure we put
        // them back to their untouched state and finish their animation
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            final MoveInfo moveInfo = pendingMoves.get(i);
            final View view = moveInfo.holder.itemView;
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            dispatchMoveFinished(moveInfo.holder);

            pendingMoves.remove(i);
        }

        // Next, for items that have been removed but haven't been reset yet
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            final RecyclerView.ViewHolder item = pendingRemovals.get(i);
            // A queued slide changes no view property until it starts, so only the finish is
            // reported.
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }

        // And then for items that have been added and the animation hasn't reset
        for (int i = pendingAdds.size() - 1; i >= 0; --i) {
            final RecyclerView.ViewHolder item = pendingAdds.get(i);
            ViewCompat.setAlpha(item.itemView, 1);
            dispatchAddFinished(item);
            pendingAdds.remove(i);
        }

        // Now, if there were plans for any changes affecting existing items,
        // put it to rest. Then empty the list.
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            final ChangeInfo change = pendingChanges.get(i);
            // Each non-null side of a pending change is finished and reset.
            if (change.oldHolder != null) {
                endChangeFor(change, change.oldHolder);
            }
            if (change.newHolder != null) {
                endChangeFor(change, change.newHolder);
            }
        }
        pendingChanges.clear();

        // If nothing has started, the method returns here without calling
        // dispatchAnimationsFinished.
        if (!isRunning()) return;

        // Finally, clean up and finish all running animations.
        for (int i = moveLists.size() - 1; i >= 0; --i) {
            final List<MoveInfo> moveList = moveLists.get(i);
            for (int j = moveList.size() - 1; j >= 0; --j) {
                final MoveInfo moveInfo = moveList.get(j);
                final View view = moveInfo.holder.itemView;
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(moveInfo.holder);
                moveList.remove(j);
                // Batches are dropped by object, since the outer index is not used for removal
                // here.
                if (moveList.isEmpty())
                    moveLists.remove(moveList);
            }
        }
        for (int i = additionLists.size() - 1; i >= 0; --i) {
            final List<RecyclerView.ViewHolder> additionList = additionLists.get(i);
            for (int j = additionList.size() - 1; j >= 0; --j) {
                final RecyclerView.ViewHolder item = additionList.get(j);
                final View view = item.itemView;
                ViewCompat.setAlpha(view, 1);
                dispatchAddFinished(item);
                additionList.remove(j);
                if (additionList.isEmpty())
                    additionLists.remove(additionList);
            }
        }
        for (int i = changeLists.size() - 1; i >= 0; --i) {
            final List<ChangeInfo> changeList = changeLists.get(i);
            for (int j = changeList.size() - 1; j >= 0; --j) {
                final ChangeInfo change = changeList.get(j);
                if (change.oldHolder != null) {
                    endChangeFor(change, change.oldHolder);
                }
                if (change.newHolder != null) {
                    endChangeFor(change, change.newHolder);
                }
                if (changeList.isEmpty())
                    changeLists.remove(changeList);
            }
        }
        // Cancelling the running animators triggers their end callbacks.
        cancelAll(removeAnimations);
        cancelAll(changeAnimations);
        cancelAll(addAnimations);
        cancelAll(moveAnimations);
        // Listeners are told about the end once every list has been worked through.
        dispatchAnimationsFinished();
    }

    /** Finishes the item animations for this pass once nothing is running. */
    public final void dispatchIfFinished() {
        if (!isRunning())
            dispatchAnimationsFinished();
    }

    /** Finishes any in-flight change animations for an item and drops changes left without holders. */
    public final void removeChangeFor(final ArrayList<ChangeInfo> changeList, final RecyclerView.ViewHolder item)
    {
        for (int i = changeList.size() - 1; i >= 0; i--) {
            final ChangeInfo change = changeList.get(i);
            // An entry is dropped only when both holders are cleared, because one side may still
            // be animating.
            if (endChangeFor(change, item) && change.oldHolder == null && change.newHolder == null) {
                changeList.remove(change);
            }
        }
    }

    /** Stop the change animator for the designated view. */
    public final boolean endChangeFor(final ChangeInfo change, final RecyclerView.ViewHolder item)
    {
        boolean oldItem = false;

        // For such pairs, whether by removing old or a new, we need to make
        // sure we dispatch the right events.
        if ((change.newHolder == item) && (change.oldHolder == item)) {
            change.newHolder = null;
        } else if (change.newHolder == item) {
            change.newHolder = null;
        } else if (change.oldHolder == item) {
            change.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }

        // Return this view back to normal
        ViewCompat.setAlpha(item.itemView, 1);
        ViewCompat.setTranslationX(item.itemView, 0);
        ViewCompat.setTranslationY(item.itemView, 0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /** Cancels the animation of each item stored in the list. */
    public final void cancelAll(List<RecyclerView.ViewHolder> viewHolders) {
        // Walking from the end keeps the remaining indexes valid if the list shrinks during a
        // cancel.
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            final View view = viewHolders.get(i).itemView;
            ViewCompat.animate(view).cancel();
        }
    }
}
