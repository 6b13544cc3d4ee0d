/*
 * Runs one queued batch of added rows: each holder's view fades its alpha to 1 over the animator's
 * add duration, and an AddAnimatorListener reports the start and end. Each holder goes into the
 * animator's addAnimations before its fade starts. Once all fades are started, the batch is
 * emptied and dropped from additionLists.
 */
package app.listdrag;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class AddAnimationRunnable
        implements Runnable
{
    public final FadeMoveItemAnimator animator;
    public final ArrayList pendingHolders;

    public AddAnimationRunnable(FadeMoveItemAnimator animator, ArrayList pendingHolders)
    {
        this.animator = animator;
        this.pendingHolders = pendingHolders;
    }

    @Override
    public final void run()
    {
        ArrayList pendingHolders = this.pendingHolders;
        for (Iterator it = pendingHolders.iterator(); it.hasNext(); )
        {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) it.next();
            FadeMoveItemAnimator anim = this.animator;
            View targetView = holder.itemView;
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(targetView);
            // Recorded before start(), so the holder is already tracked when the listener's end
            // callback removes it.
            anim.addAnimations.add(holder);
            viewPropertyAnimatorCompat.alpha(1.0f).setDuration(anim.getAddDuration()).setListener(new AddAnimatorListener(anim, holder, viewPropertyAnimatorCompat)).start();
        }

        pendingHolders.clear();
        FadeMoveItemAnimator anim = this.animator;
        anim.additionLists.remove(pendingHolders);
    }
}
