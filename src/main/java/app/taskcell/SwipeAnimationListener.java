package app.taskcell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.settings.DeferredAction;

/**
 * Ends a dismiss slide of a SwipeDismissRow: the row is reset and its callback told the direction
 * in a posted step.
 */
public final class SwipeAnimationListener extends AnimatorListenerAdapter {
    public final SwipeDismissRow owner;
    public final boolean toRight;

    public SwipeAnimationListener(SwipeDismissRow owner, boolean toRight) {
        this.owner = owner;
        this.toRight = toRight;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Kind 1 has no case of its own in DeferredAction, so it runs the swipe step.
        owner.post(new DeferredAction(1, this));
    }
}
