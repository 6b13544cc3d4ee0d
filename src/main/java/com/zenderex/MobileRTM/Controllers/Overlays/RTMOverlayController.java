/*
 * Base for overlay controllers that draw on top of a root FrameLayout and form a chain: each
 * controller presents at most one child at a time, linked through presentedController and
 * parentController. presentOverlay asks the child for its content view and wraps it, with a scrim
 * view, in a reused overlayContainer. It adds that container hidden to this controller's root,
 * then reveals it through showRunnable or at once. dismissOverlay restores this controller's
 * content, then either fades out and posts hideRunnable or calls removeOverlay, which detaches the
 * views and clears the child's references. The class also starts modal activities, routes their
 * results to a weakly held listener, and redraws the scrim on theme-change notifications.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;

import app.overlay.OverlayButtonClickListener;
import app.overlay.OverlayResultCallback;
import app.overlay.OverlayStateRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import display.LocalWindowInsets;

import app.callbacks.ActivityResultListener;

/**
 * Base class for overlays that are shown on top of a root container by the controller presenting them.
 */
public class RTMOverlayController extends AppCompatActivity implements StateSaver {
    private static final String TAG = "RTMOverlayController/";
    public final String logTag = TAG + this;

    /**
     * Set on the presented child by dismissOverlay just before the child's exit animation starts.
     */
    public boolean dismissing = false; // general flag needed for transitions

    /**
     * The two listeners differ only in the integer code passed; the background one is attached to
     * overlayContainer in presentOverlay.
     */
    public final OverlayButtonClickListener backgroundClickListener = new OverlayButtonClickListener(this, 0);
    public final OverlayButtonClickListener dismissClickListener = new OverlayButtonClickListener(this, 1);
    /**
     * Built lazily by getClickListener with code 2 and shared by every view the overlay wires to
     * it.
     */
    public OverlayButtonClickListener cachedClickListener = null;

    public FrameLayout rootContainer = null; // the root view that we draw the overlay on top of

    /**
     * This controller's own content view, set by attachToRoot; it is hidden and focus-blocked when
     * a focus-blocking child is shown without animation, and dismissOverlay restores it.
     */
    public ViewGroup presentingContent = null;
    /**
     * Captured before focus is blocked so dismissOverlay can put the original mode back.
     */
    public int savedDescendantFocusability;
    public OverlayResultCallback delegate;
    public Context context;
    public RTMOverlayController parentController; // the controller that presented this one
    public View overlayBackground;
    /**
     * Bound to the main looper so the posted show, hide and remove steps all run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final OverlayStateRunnable showRunnable = new OverlayStateRunnable(this, 0);
    public final OverlayStateRunnable hideRunnable = new OverlayStateRunnable(this, 1);
    public int stateFlag = 0;
    /**
     * Resolved by reflection in the constructor and cached in static fields; each stays null when
     * View lacks the method, and setOverlayBackground then skips that step.
     */
    public static Method setClipToOutlineMethod;
    public static Method setElevationMethod;
    /**
     * Created on the first present and reused for every later child; removeOverlay empties it but
     * keeps the object.
     */
    public FrameLayout overlayContainer;

    /**
     * A controller presented over us
     */
    public RTMOverlayController presentedController;
    /**
     * Overlays queued while another one is presented
     */
    public final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
    public LocalWindowInsets insets = new LocalWindowInsets();
    /**
     * Set by dismissOverlay so that further dismiss calls are ignored; presentOverlay resets it.
     */
    public boolean transitioning = false;
    /**
     * Held weakly so this controller does not keep the listener alive; while its referent is still
     * reachable, startModalActivity refuses to start another activity.
     */
    public WeakReference<ActivityResultListener> resultCallback = null;
    public int requestCode = 0;

    /**
     * Modal overlays report that they cannot be dismissed; every other subclass can be.
     */
    public boolean isDismissable() {
        return !(this instanceof RTMModalOverlay);
    }

    /**
     * Milliseconds; dismissOverlay reads the child's value both for the scrim fade and for the
     * delay before hideRunnable.
     */
    public int getAnimationDuration() {
        return 250;
    }

    public final android.view.View.OnClickListener getClickListener() {
        if (cachedClickListener == null) {
            cachedClickListener = new OverlayButtonClickListener(this, 2);
        }
        return cachedClickListener;
    }

    /**
     * The base returns null, and presentOverlay then shows nothing, so subclasses must build and
     * return their view here.
     */
    public ViewGroup createContentView() {
        return null;
    }

    /**
     * Forwards the change down the chain only; the base does nothing else with it.
     */
    public void dispatchConfigurationChanged(Configuration newConfiguration) {
        if (presentedController != null) {
            presentedController.dispatchConfigurationChanged(newConfiguration);
        }
    }

    /**
     * Uses the child's color because the scrim sits behind the child's content; with no child
     * presented this does nothing.
     */
    public void updateBackgroundColor() {
        if (overlayBackground != null && presentedController != null) {
            overlayBackground.setBackgroundColor(presentedController.getBackgroundColor());
        }
    }

    /**
     * Starts only when a listener is given and no earlier listener is still reachable; once a
     * previous listener has been collected, a new start is allowed. In every other case it returns
     * false without starting. The intent is marked with the ismodal extra, and its result arrives
     * later in onActivityResult.
     */
    public final boolean startModalActivity(final Intent intent, final int activityRequestCode, final ActivityResultListener _resultCallback) {
        // only start if no other modal activity is pending
        if (_resultCallback != null && (resultCallback == null || resultCallback.get() == null)) {
            intent.putExtra("ismodal", true);
            resultCallback = new WeakReference<>(_resultCallback);
            startActivityForResult(intent, activityRequestCode);
            requestCode = activityRequestCode;
            overridePendingTransition(R.anim.activity_bottom_top, R.anim.activity_stationary);
            return true;
        }

        return false;
    }

    /**
     * Always animated: shows the overlay at once when no child is presented, otherwise stores it
     * in pendingQueue as a (controller, true) pair.
     */
    public final void enqueueOverlay(RTMOverlayController overlayController) {
        if (presentedController == null) {
            AppUtils.logVerboseMessage(logTag, "direct show " + overlayController + ", animated = " + true);
            presentOverlay(overlayController, true);
        } else {
            AppUtils.logVerboseMessage(logTag, "queuing " + overlayController + ", animated = " + true);
            pendingQueue.add(new Pair<RTMOverlayController, Boolean>(overlayController, true));
        }
    }

    public final void presentOverlay(RTMOverlayController overlayController, boolean animated) {
        AppUtils.logVerboseMessage(logTag, "presentOverlayController: overlayController = " + overlayController + ", animated = " + animated + ", presentedOverlayController = " + presentedController);
        // A second present while a child is showing is dropped here, not queued; enqueueOverlay is
        // the path that queues.
        if (presentedController != null) {
            return;
        }

        // If the child returns no view, nothing is changed.
        ViewGroup presentingView = overlayController.createContentView();

        // Add the newly shown overlay controller to the stack
        if (presentingView != null) {
            presentedController = overlayController;

            // Pass our insets on to the presented overlay
            presentedController.updateInsets(insets);

            presentedController.parentController = this;

            if (overlayContainer == null) {
                overlayContainer = new FrameLayout(context);
                // Taps that reach the container itself go to backgroundClickListener.
                overlayContainer.setOnClickListener(backgroundClickListener);
            }

            if (overlayBackground == null) {
                overlayBackground = new View(context);
            }
            overlayBackground.setBackgroundColor(overlayController.getBackgroundColor());

            // Gives the child overlayContainer as its root and its own view as presentingContent,
            // so a grandchild would be drawn inside this container.
            overlayController.attachToRoot(overlayContainer, presentingView);

            // hide overlay container initially
            overlayContainer.setVisibility(View.INVISIBLE);

            // rootContainer must already be set, either by this controller's own attachToRoot or
            // directly; the container is added while still invisible so that an animated show can
            // reveal it later.
            rootContainer.addView(overlayContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The scrim is added first and the child's view second, so the content draws above the
            // scrim.
            overlayContainer.addView(overlayBackground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayContainer.addView(presentingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            transitioning = false;

            // Animated shows are posted so they run on a later main-looper turn, after the views
            // are attached. Non-animated shows appear at once; for a focus-blocking child, they
            // also hide this controller's content and block focus to it, saving the current mode
            // first.
            if (animated) {
                handler.post(showRunnable);
            } else {
                overlayContainer.setVisibility(View.VISIBLE);
                if (overlayController.isFocusBlocking()) {
                    presentingContent.setVisibility(View.INVISIBLE);
                    savedDescendantFocusability = presentingContent.getDescendantFocusability();
                    presentingContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        }
    }

    /**
     * Unlike handleBackPressed, this skips the call when no delegate is set.
     */
    public final void notifyDelegate(HashMap<String, Object> result, boolean shouldDismiss) {
        if (delegate != null) {
            delegate.onResult(this, result, shouldDismiss);
        }
    }

    // Applies a background and, where the platform supports it, outline clipping and elevation
    public static void setOverlayBackground(View view, float elevation, int backgroundResource) {
        view.setBackgroundResource(backgroundResource);
        // Each reflective call is guarded by its cached Method and any failure is ignored, so the
        // background resource is still applied where these methods are missing.
        if (setClipToOutlineMethod != null) {
            try {
                setClipToOutlineMethod.invoke(view, Boolean.TRUE);
            } catch (Exception ignored) {
            }
        }
        if (setElevationMethod != null) {
            try {
                setElevationMethod.invoke(view, elevation);
            } catch (Exception ignored) {
            }
        }
    }

    public void applyBackground(View view) {
        // 15 dp of elevation, scaled to pixels; API 21 and later get a different background
        // drawable from older versions.
        final float elevation = DisplayDimens.scaleDpFloat(15.0F);
        final int backgroundResource = (DisplayDimens.sdkVersion >= 21) ? R.drawable.aa_shape_overlay_bg : R.drawable.dialog_background_mtrl_compat;
        setOverlayBackground(view, elevation, backgroundResource);
    }

    /**
     * Called by the parent in presentOverlay, with the parent's overlayContainer as anchor and
     * this controller's content view as root.
     */
    public final void attachToRoot(FrameLayout anchor, ViewGroup root) {
        rootContainer = anchor;
        presentingContent = root;
        savedDescendantFocusability = presentingContent.getDescendantFocusability();
    }

    public void onOverlayClick(View v) {
        // override me for click response
    }

    /**
     * When this returns false, a back press that reaches this controller is consumed without
     * telling the delegate.
     */
    public boolean shouldNotifyDelegate() {
        return true;
    }

    public void updateInsets(LocalWindowInsets newInsets) {
        AppUtils.logVerbose("RTMDPI", "RTMOverlayController updateInsets: " + newInsets);
        insets = newInsets;
    }

    // Focus blocking overlays prevent taps everywhere but the visible overlay
    public boolean isFocusBlocking() {
        return false;
    }

    /**
     * The press travels to the innermost presented controller, and that controller's return value
     * comes back up. A controller with no child reports to its delegate with a null result and the
     * dismiss flag set, and returns true either way.
     */
    public boolean handleBackPressed() {
        if (presentedController != null) {
            // The topmost overlay handles it first
            return presentedController.handleBackPressed();
        } else if (shouldNotifyDelegate()) {
            delegate.onResult(this, null, true);
        }

        return true;
    }

    public void animateTransition(boolean show) {
    }

    public void clearAnimation() {}

    /**
     * Needs a presented child and an existing overlayContainer. The views are detached and emptied
     * first, then the child's theme observer is removed and its references cleared. Only then is
     * presentedController nulled, so presentOverlay accepts a new child. A code-2 state runnable
     * follows after 100 ms.
     */
    public final void removeOverlay() {
        if (rootContainer != null) {
            rootContainer.removeView(overlayContainer);
        }

        // Remove all subviews so references can be collected
        overlayContainer.removeAllViews();

        SharedExecutors.pool.removeObserver(presentedController, "AppThemeChanged");
        presentedController.rootContainer = null;
        presentedController.presentingContent = null;
        presentedController.delegate = null;
        presentedController.context = null;

        presentedController = null;

        OverlayStateRunnable removeRunnable = new OverlayStateRunnable(this, 2);
        handler.postDelayed(removeRunnable, 100L);
    }

    /**
     * Default scrim color; subclasses override it, and the scrim always takes the child's value.
     */
    public int getBackgroundColor() {
        return 1140850688;
    }

    public int getExitDuration() {
        return 250;
    }

    /**
     * Ignored while a dismissal is in progress, or when the controller is not the current child.
     * This controller's content is made visible and focusable again before either path, so it
     * shows beneath the fading child. When animated, the scrim fades over the child's duration,
     * the child is marked dismissing and runs its own exit animation, and hideRunnable is posted
     * after that same duration; otherwise the views are removed at once.
     */
    public final void dismissOverlay(RTMOverlayController controller, boolean animated) {
        if (transitioning) {
            return;
        }

        if (presentedController == controller) {
            presentingContent.setVisibility(View.VISIBLE);
            presentingContent.setDescendantFocusability(savedDescendantFocusability);

            transitioning = true;

            if (animated) {
                if (DisplayDimens.sdkVersion >= 11) {
                    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(presentedController.getAnimationDuration());
                    overlayBackground.startAnimation(fadeOut);
                }

                presentedController.dismissing = true;

                presentedController.animateTransition(false);

                final int delay = presentedController.getAnimationDuration();
                handler.postDelayed(hideRunnable, delay);
            } else {
                removeOverlay();
            }
        }
    }

    public RTMOverlayController() {}

    /**
     * A delegate is required. Each reflective lookup runs only while its cached Method is still
     * null, so it repeats on later constructions if the method was not found. Also registers for
     * AppThemeChanged; the parent's removeOverlay unregisters it.
     */
    public RTMOverlayController(Context context, OverlayResultCallback overlayDelegate) {
        if (overlayDelegate == null) {
            throw new IllegalStateException("Delegate can not be null, overlays don't function without the presenting delegate existing.");
        }

        this.context = context;
        this.delegate = overlayDelegate;

        if (setClipToOutlineMethod == null) {
            try {
                setClipToOutlineMethod = View.class.getMethod("setClipToOutline", boolean.class);
            } catch (NoSuchMethodException e) {
                setClipToOutlineMethod = null;
            }
        }
        if (setElevationMethod == null) {
            try {
                setElevationMethod = View.class.getMethod("setElevation", float.class);
            } catch (NoSuchMethodException e) {
                setElevationMethod = null;
            }
        }

        SharedExecutors.pool.addObserver(this, "AppThemeChanged");
    }

    // The event hub delivers through saveState; subclasses override onNotification.
    @Override
    public void saveState(Bundle bundle, String key) {
        onNotification(bundle, key);
    }

    /**
     * Only AppThemeChanged is handled; every other key is ignored here.
     */
    public void onNotification(Bundle bundle, String key) {
        if ("AppThemeChanged".equals(key)) {
            updateBackgroundColor();
        }
    }

    // Route the activity result to the registered listener, if any
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it is called, so startModalActivity can accept a new one
        // even from inside the callback. With no live listener, the result goes to the superclass.
        // The stored requestCode is not compared.
        ActivityResultListener listener = (resultCallback != null) ? resultCallback.get() : null;
        resultCallback = null;

        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Presented children see the change before this controller's superclass handles it.
        dispatchConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a grant of the first requested permission is logged; empty or denied results do
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Bundle bundle = AppUtils.makeBundle("code", requestCode);
            RTMApplication.logEvent(bundle, "AppHasPermissionsGranted");
        }
    }
}
