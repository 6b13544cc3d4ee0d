/*
 * Listens to one row's add fade, which AddAnimationRunnable creates. It reports the add as
 * starting when the fade begins. On end it reports the add finished, drops the holder from
 * addAnimations and lets the animator check whether all work is done.
 */
package app.listdrag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public final class AddAnimatorListener
        extends ViewPropertyAnimatorListenerAdapter
{
    public final FadeMoveItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimatorCompat viewAnimator;

    public AddAnimatorListener(FadeMoveItemAnimator animator, RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat)
    {
        this.animator = animator;
        this.holder = holder;
        this.viewAnimator = viewPropertyAnimatorCompat;
    }

    @Override
    public final void onAnimationCancel(View view)
    {
        // A cancelled fade is snapped to full opacity so the row is not left partly transparent.
        ViewCompat.setAlpha(view, 1.0f);
    }

    @Override
    public final void onAnimationEnd(View view)
    {
        // ViewCompat.animate hands back the view's shared animator, so this listener is detached
        // before later animations on the same view reuse it.
        this.viewAnimator.setListener(null);
        FadeMoveItemAnimator animator = this.animator;
        RecyclerView.ViewHolder holder = this.holder;
        animator.dispatchAddFinished(holder);
        animator.addAnimations.remove(holder);
        animator.dispatchIfFinished();
    }

    @Override
    public final void onAnimationStart(View view)
    {
        FadeMoveItemAnimator animator = this.animator;
        RecyclerView.ViewHolder holder = this.holder;
        animator.dispatchAddStarting(holder);
    }
}
