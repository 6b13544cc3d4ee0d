/*
 * Listens to one row's remove animation and reports the removal as starting when it begins. On end
 * it detaches itself, resets the view's horizontal translation and reports the removal finished.
 * It then drops the holder from removeAnimations and lets the animator check whether all work is
 * done.
 */
package app.listdrag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public final class RemoveAnimatorListener
        extends ViewPropertyAnimatorListenerAdapter
{
    public final FadeMoveItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimatorCompat viewAnimator;

    public RemoveAnimatorListener(FadeMoveItemAnimator animator, RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat)
    {
        this.animator = animator;
        this.holder = holder;
        this.viewAnimator = viewPropertyAnimatorCompat;
    }

    @Override
    public final void onAnimationEnd(View view)
    {
        this.viewAnimator.setListener(null);
        // Resetting translationX keeps a recycled view from reappearing shifted sideways by where
        // the remove animation left it.
        ViewCompat.setTranslationX(view, 0.0f);
        FadeMoveItemAnimator anim = this.animator;
        RecyclerView.ViewHolder holder = this.holder;
        anim.dispatchRemoveFinished(holder);
        anim.removeAnimations.remove(holder);
        anim.dispatchIfFinished();
    }

    @Override
    public final void onAnimationStart(View view)
    {
        FadeMoveItemAnimator animator = this.animator;
        RecyclerView.ViewHolder holder = this.holder;
        animator.dispatchRemoveStarting(holder);
    }
}
