/*
 * Follows one holder's move animation for FadeMoveItemAnimator: its start and end are reported to
 * the animator, and a cancel resets the translation. On end it detaches itself, reports the move
 * finished, drops the holder from changeAnimations and asks the animator to check whether
 * everything is done.
 */
package app.listdrag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;

public final class MoveAnimatorListener
        extends ViewPropertyAnimatorListenerAdapter
{
    public final FadeMoveItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    /**
     * Only an axis with a non-zero delta is reset on cancel.
     */
    public final int deltaX;
    public final int deltaY;
    public final ViewPropertyAnimatorCompat viewAnimator;

    public MoveAnimatorListener(FadeMoveItemAnimator animator, RecyclerView.ViewHolder holder, int deltaX, int deltaY, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat)
    {
        this.animator = animator;
        this.holder = holder;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.viewAnimator = viewPropertyAnimatorCompat;
    }

    @Override
    public final void onAnimationCancel(View view)
    {
        // A cancelled move puts the view straight at its new place.
        if (this.deltaX != 0)
            ViewCompat.setTranslationX(view, 0.0f);
        if (this.deltaY != 0)
            ViewCompat.setTranslationY(view, 0.0f);
    }

    @Override
    public final void onAnimationEnd(View view)
    {
        // Detached so later animations run through the same view animator do not call this
        // listener again.
        this.viewAnimator.setListener(null);
        FadeMoveItemAnimator animator = this.animator;
        RecyclerView.ViewHolder holder = this.holder;
        animator.dispatchMoveFinished(holder);
        // MoveAnimationRunnable tracks the holder in changeAnimations.
        animator.changeAnimations.remove(holder);
        // Runs after the removal, so the finished check no longer counts this holder.
        animator.dispatchIfFinished();
    }

    @Override
    public final void onAnimationStart(View view)
    {
        this.animator.dispatchMoveStarting(this.holder);
    }
}
