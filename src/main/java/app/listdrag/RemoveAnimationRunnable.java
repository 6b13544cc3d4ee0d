/*
 * Posted task that reports one holder's removal as finished to the animator, without running any
 * animation of its own.
 */
package app.listdrag;

import androidx.recyclerview.widget.RecyclerView;

public final class RemoveAnimationRunnable
        implements Runnable
{
    public final FadeMoveItemAnimator animator;
    public final RecyclerView.ViewHolder holder;

    public RemoveAnimationRunnable(FadeMoveItemAnimator animator, RecyclerView.ViewHolder holder)
    {
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        this.animator.dispatchRemoveFinished(this.holder);
    }
}
