/*
 * Builds a row in code. A horizontal content layout holding the avatar, a two-line text column and
 * an optional arrow sits over the row's own background, whose separate colour shows once the
 * content slides aside. onTouch moves the content with a horizontal drag. On release it either
 * slides the content fully out, leaving SwipeAnimationListener to finish the dismiss, or animates
 * it back to 0.
 */
package app.taskcell;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.RTMListView;
import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import java.util.List;

import app.callbacks.OnRTMGestureListener;
import app.model.Contact;
import app.qualedex.DisplayDimens;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;

/**
 * A row with the first sender's avatar, a title and a subtitle. Rows that are swipeable can be
 * swiped off to either side; the callback then hears 13 for a swipe to the right and 14 for one
 * to the left, with the row's position.
 */
public final class SwipeDismissRow extends FrameLayout implements View.OnTouchListener {
    // Read from ViewConfiguration by the first adapter that builds a row.
    public static int touchSlop = -1;
    /**
     * Pixels per second, the same unit as the velocity computed with units of 1000 in onTouch.
     */
    public static int minFlingVelocity;
    public static int maxFlingVelocity;
    // Set while a row slides out, so no other row starts a swipe meanwhile.
    public static boolean dismissing;

    public final RTMApplication app;
    public final LinearLayout content;
    public final RTMNetworkImageView avatarView;
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * When set, this list is told to stop intercepting touches once a swipe begins, so it does not
     * scroll mid-drag.
     */
    public RTMListView listView;
    public OnRTMGestureListener dismissCallback;
    public int baseOffset;
    public boolean swipeable;
    /**
     * True from the moment a drag passes the slop until release. It also lets this row keep its
     * gesture while dismissing is set.
     */
    public boolean swiping;
    public float downX;
    public float downY;
    /**
     * Obtained on each down and recycled on up or cancel. Null outside a gesture, so stray move
     * and up events are ignored.
     */
    public VelocityTracker velocityTracker;

    public static void updateDismissing(boolean value) {
        dismissing = value;
    }

    /** showArrow adds a disclosure arrow at the end, for rows that open a list. */
    public SwipeDismissRow(RTMApplication app, boolean showArrow) {
        super(app);
        this.app = app;
        content = new LinearLayout(app);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setMinimumHeight(DisplayDimens.avatarSize);
        avatarView = new RTMNetworkImageView(app, ImageView.ScaleType.CENTER);
        avatarView.setPadding(DisplayDimens.taskNameMargin, 0, 0, 0);
        // In these addView calls, -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
        content.addView(avatarView, -2, -2);
        LinearLayout texts = new LinearLayout(app);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(DisplayDimens.taskNameMargin, DisplayDimens.dp8, DisplayDimens.taskNameMargin, DisplayDimens.dp8);
        titleView = new TextView(app);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.editCellHeight);
        subtitleView = new TextView(app);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.textSizeSmall);
        texts.addView(titleView, -1, -2);
        texts.addView(subtitleView, -1, -2);
        // Width 0 with weight 1 gives the text column all the space the avatar and arrow leave.
        content.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (showArrow) {
            ImageView arrow = new ImageView(app);
            arrow.setImageResource(R.drawable.ic_subtask_arrow);
            arrow.setPadding(0, 0, DisplayDimens.taskNameMargin, 0);
            content.addView(arrow, -2, -2);
        }
        addView(content, -1, -2);
    }

    /** Shows the first sender's avatar, the title and the subtitle. */
    public final void bind(List senders, String title, String subtitle, boolean swipeable) {
        this.swipeable = swipeable;
        // Only the first sender counts: its id goes through resolveContactId and then
        // contactsById. A null or empty list, or an id with no contact, hides the avatar.
        Contact contact = senders == null || senders.isEmpty() ? null : (Contact) app.contactsById.get(app.resolveContactId((String) senders.get(0)));
        if (contact == null) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setVisibility(VISIBLE);
            avatarView.loadImageForTask(contact, contact.id);
        }
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null ? GONE : VISIBLE);
    }

    public final void applyColours() {
        setBackgroundColor(ThemeManager.colorFor(ThemeColor.tasklistCheckmark));
        content.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
        titleView.setTextColor(ThemeManager.colorFor(ThemeColor.richNotifPrimary));
        subtitleView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellSecondaryTextColor));
    }

    /** Shifts the content sideways by offset pixels, sliding there when animated. */
    public final void setOffset(int offset, boolean animated) {
        // Cancelling first stops a running slide, so it cannot overwrite the new offset.
        content.animate().cancel();
        if (animated) {
            // setListener(null) clears any dismiss listener left on the view's shared animator, so
            // sliding back does not fire the dismiss step.
            content.animate().translationX(offset).setDuration(200L).setListener(null).start();
        } else {
            content.setTranslationX(offset);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a row already mid-swipe keeps handling touches while some row is dismissing.
        if (!swipeable || dismissing && !swiping) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // True keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                // A swipe starts only when horizontal travel exceeds both touchSlop and the
                // vertical travel. With dx 20 and dy 30 it never starts, whatever the slop.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    setOffset((int) dx, false);
                }
                return swiping;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap or vertical drag ends here without consuming the event.
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // A row goes when dragged past half its width, or flung fast enough the same way.
                boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity && vx * dx > 0;
                // A cancel always slides the row back. On release with width 600, dx 310 dismisses
                // the row. dx 100 dismisses only with a fling that has the same sign as dx and
                // lies within the velocity limits.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && (Math.abs(dx) > getWidth() / 2 || fling)) {
                    // Set before the slide, so no other row starts a swipe during it.
                    updateDismissing(true);
                    boolean toRight = dx > 0;
                    // Slides the content a full row width off that side. The listener then posts
                    // the step that reports the direction.
                    content.animate().translationX(toRight ? getWidth() : -getWidth()).setDuration(200L)
                            .setListener(new SwipeAnimationListener(this, toRight)).start();
                } else {
                    setOffset(0, true);
                }
                return true;
            }
        }
        return false;
    }
}
