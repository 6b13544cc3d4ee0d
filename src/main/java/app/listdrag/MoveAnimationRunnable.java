/*
 * Runs one queued batch of moves: for each MoveInfo, the holder's view is animated back to zero
 * translation on each axis whose from/to delta is nonzero, over the animator's move duration. The
 * holder is recorded in the animator's changeAnimations list, and a MoveAnimatorListener receives
 * both deltas. Afterwards the batch is emptied and dropped from moveLists.
 */
package app.listdrag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class MoveAnimationRunnable
        implements Runnable
{
    public final FadeMoveItemAnimator animator;
    public final ArrayList pending;

    public MoveAnimationRunnable(FadeMoveItemAnimator animator, ArrayList pending)
    {
        this.animator = animator;
        this.pending = pending;
    }

    @Override
    public final void run()
    {
        ArrayList pending = this.pending;
        for (Iterator it = pending.iterator(); it.hasNext(); )
        {
            MoveInfo info = (MoveInfo) it.next();
            FadeMoveItemAnimator anim = this.animator;
            RecyclerView.ViewHolder holder = info.holder;
            View view = holder.itemView;
            // Deltas are target minus source: fromY 120 and toY 40 give deltaY -80, which is
            // nonzero, so translationY is animated to 0.
            int deltaX = info.toX - info.fromX;
            int deltaY = info.toY - info.fromY;
            if (deltaX != 0)
                ViewCompat.animate(view).translationX(0f);
            if (deltaY != 0)
                ViewCompat.animate(view).translationY(0f);
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view);
            anim.changeAnimations.add(holder);
            viewPropertyAnimatorCompat.setDuration(anim.getMoveDuration()).setListener(new MoveAnimatorListener(anim, holder, deltaX, deltaY, viewPropertyAnimatorCompat)).start();
        }

        pending.clear();
        FadeMoveItemAnimator anim = this.animator;
        anim.moveLists.remove(pending);
    }
}
