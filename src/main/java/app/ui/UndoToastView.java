/*
 * One shared toast view (SharedInstances.shared) with a single-line message and an optional undo
 * label. The show helpers post a BackgroundTask after 300 ms with the given text, extras and
 * values. showOnLayout fills in the message, duration, action type and extras, shows the undo
 * label only when the extras hold sToastUndo true, and hands the toast to a window layout. That
 * layout is the delegate digest overlay's root view while the delegate is alive, and the column
 * activity's touch handler otherwise. A click with a live delegate and action type 2 stays in the
 * digest. Other clicks pass the action type, the extras and whether undo was tapped to the column
 * activity, then hide the toast.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnsTouchHandler;
import com.zenderex.MobileRTM.Dialogs.RTMDigestOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowLayout;

import java.lang.ref.WeakReference;

public final class UndoToastView extends RelativeLayout implements View.OnClickListener {
    /**
     * Created when the class loads and tied to that thread's looper. Every show request is posted
     * through it.
     */
    public static final Handler handler = new Handler();

    /**
     * The toast height: 48 passed through scaleIfNotMdpi and used for the inner row.
     */
    public static final int heightPx = DisplayDimens.scaleIfNotMdpi(48);
    /**
     * Defaults to 1 and is replaced by each showOnLayout. onClick treats 2 as a digest action and
     * passes other values to the column activity.
     */
    public int actionType = 1;
    public int durationMs;
    /**
     * Extras from the last showOnLayout. Its sToastUndo flag sets the undo label's visibility, and
     * it goes back to the column activity on click.
     */
    public Bundle extras = null;
    public final TextView messageView;
    /**
     * Held weakly. Once the referent is gone, clicks and layout lookup fall back to the column
     * activity.
     */
    public WeakReference delegate;

    public final TextView undoView;

    private static UndoToastView getSharedToast() {
        return SharedInstances.shared;
    }

    /**
     * Built on the application context, so the one shared instance does not depend on any single
     * activity.
     */
    public UndoToastView() {
        super(RTMApplication.instance);

        Context context = RTMApplication.instance;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setId(R.id.rtm_toast_inner_layout);

        TextView textView = new TextView(context);
        this.messageView = textView;
        textView.setTextColor(-1);
        this.messageView.setTextSize(1, 14.0f);
        this.messageView.setGravity(19);
        this.messageView.setEllipsize(TextUtils.TruncateAt.END);
        this.messageView.setOnClickListener(this);
        // Tablets get a minimum width, a shaped background and elevation. Phones get a solid
        // background colour.
        if (DisplayDimens.isTablet) {
            setMinimumWidth(DisplayDimens.scaleIfNotMdpi(320));
            this.messageView.setPadding(DisplayDimens.scaleIfNotMdpi(22), 0, DisplayDimens.scaleIfNotMdpi(22), 0);
            setBackgroundResource(R.drawable.aa_shape_snackbar);
            // setElevation exists only from API level 21.
            if (DisplayDimens.sdkVersion >= 21) {
                setElevation(DisplayDimens.dp2);
            }
        } else {
            this.messageView.setPadding(DisplayDimens.scaleIfNotMdpi(24), 0, DisplayDimens.scaleIfNotMdpi(24), 0);
            setBackgroundColor(-13487566);
        }
        this.messageView.setSingleLine();
        TextView textView2 = new TextView(context);
        this.undoView = textView2;
        textView2.setTextColor(-6373638);
        this.undoView.setTextSize(1, 14.0f);
        this.undoView.setGravity(21);
        this.undoView.setPadding(DisplayDimens.scaleIfNotMdpi(22), 0, DisplayDimens.scaleIfNotMdpi(22), 0);
        this.undoView.setText(context.getString(R.string.GENERAL_UNDO).toUpperCase());
        this.undoView.setOnClickListener(this);
        // Starts hidden. showOnLayout shows it only when the extras ask for undo.
        this.undoView.setVisibility(8);
        // The message takes the remaining width with weight 1, and the undo label wraps its text.
        linearLayout.addView(this.messageView, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
        linearLayout.addView(this.undoView, -2, -1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, heightPx);
        layoutParams.addRule(10, R.id.rtm_toast_inner_layout);
        addView(linearLayout, layoutParams);
    }

    @Override
    public final void onClick(View view) {
        WeakReference weakReference = this.delegate;
        TextView textView = this.undoView;
        if (weakReference != null && weakReference.get() != null) {
            ToastDelegate toastDelegate = (ToastDelegate) this.delegate.get();
            // Any live delegate is treated as the digest overlay. With a delegate and any action
            // type other than 2, control falls through to the column activity path below.
            int i = this.actionType;
            boolean z = view == textView;
            RTMDigestOverlay rTMDigestOverlay = (RTMDigestOverlay) toastDelegate;
            // Action type 2 is handled entirely by the digest overlay
            if (i == 2) {
                if (z) {
                    // As in the column activity, undo puts the changed tasks back; the digest
                    // refreshes when it hears the "undo" change.
                    RTMApplication.instance.collectChangedTasks();
                }
                rTMDigestOverlay.rootView.hideToast(this);
                return;
            }
        }
        // Only taps on the message or the undo label act. The last argument below tells the
        // activity whether undo was tapped.
        if (view == this.messageView || view == textView) {
            RTMColumnActivity rTMColumnActivity = RTMColumnActivity.getInstance();
            if (rTMColumnActivity == null) {
                return;
            }
            RTMWindowLayout rTMWindowLayout = rTMColumnActivity.touchHandler;
            if (rTMWindowLayout == null) {
                return;
            }
            // The activity handles the action before the toast is hidden on its touch handler.
            rTMColumnActivity.handleLaunchTarget(this.actionType, this.extras, view == textView);
            rTMWindowLayout.hideToast(this);
        }
    }

    public static UndoToastView getInstance() {
        return getSharedToast();
    }

    /**
     * Returns null when there is neither a live delegate root view nor a column activity with a
     * touch handler, and showOnLayout then does nothing.
     */
    private RTMWindowLayout getWindowLayout() {
        WeakReference weakReference = this.delegate;
        if (weakReference != null && weakReference.get() != null) {
            RTMWindowLayout rootView = ((RTMDigestOverlay) this.delegate.get()).rootView;
            if (rootView != null) {
                return rootView;
            }
        }
        RTMColumnActivity activity = RTMColumnActivity.getInstance();
        if (activity == null) {
            return null;
        }
        RTMColumnsTouchHandler touchHandler = activity.touchHandler;
        if (touchHandler == null) {
            return null;
        }
        return touchHandler;
    }

    /**
     * null clears the delegate, so later shows and clicks go to the column activity.
     */
    public static void setToastDelegate(ToastDelegate toastDelegate) {
        if (toastDelegate != null) {
            getSharedToast().delegate = new WeakReference<>(toastDelegate);
        } else {
            getSharedToast().delegate = null;
        }
    }

    /**
     * The fourth argument becomes actionType and the fifth durationMs. Without a window layout it
     * returns before changing any field.
     */
    public static void showOnLayout(final UndoToastView undoToastView, String message, Bundle bundle, int i, int i2) {
        RTMWindowLayout rTMWindowLayout = undoToastView.getWindowLayout();
        if (rTMWindowLayout != null) {
            undoToastView.messageView.setText(message);
            undoToastView.durationMs = i2;
            undoToastView.actionType = i;
            undoToastView.extras = bundle;
            View view = undoToastView.undoView;
            // With no extras, or sToastUndo false, the undo label is hidden. Otherwise it is made
            // visible only if it is currently hidden.
            if (bundle == null || !bundle.getBoolean("sToastUndo")) {
                view.setVisibility(8);
            } else if (view.getVisibility() == 8) {
                view.setVisibility(0);
            }
            rTMWindowLayout.showToast(undoToastView);
        }
    }

    public static void showResId(int i) {
        showText(RTMApplication.instance.getString(i));
    }

    /**
     * Plain messages use no extras and the fixed values 1, 1 and 2100.
     */
    public static void showText(String str) {
        showWithOptions(str, null, 1, 1, 2100);
    }

    /**
     * Each call posts its own task 300 ms later, and calls are not merged, so several calls queue
     * several tasks.
     */
    public static void showWithOptions(String str, Bundle bundle, int i, int i2, int i3) {
        handler.postDelayed(new BackgroundTask(str, bundle, i, i2, i3), 300L);
    }
}
