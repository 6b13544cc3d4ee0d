/*
 * Abstract base for a screen shown as card content. Subclasses supply the title, state checks and
 * lifecycle hooks, while the base builds the view lazily on the first getContentView call and can
 * force a relayout at the view's current size. The constructor fills in the context, the
 * application instance and a random uuid, then registers SharedExecutors.pool through
 * setStateHolder. The owning card is held only through a weak reference.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.callbacks.ActivityResultListener;
import app.cards.RtmCard;
import app.datasource.SidebarItem;
import app.rtm.ThemeColor;
import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BaseScreen implements StateSaver, ActivityResultListener {
    public final Context context;
    public WeakReference<RtmCard> contentRef = null;
    public RTMLinearLayout contentLayout = null;
    public RTMContentColumn contentColumn = null;
    public SidebarItem controller = null;
    public boolean loaded = false;
    public int layoutState = 0;
    public boolean viewLoaded = false;
    public RTMApplication app = null;
    public String uuid = "";
    public boolean viewSet = false;

    public void onRemoving() {
    }

    public abstract boolean isDirty();

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
    }

    public void onFinish() {
    }

    /**
     * Called when the host activity is about to leave, before the back press or user leave runs.
     */
    public void onHostLeaving() {
    }

    public abstract void onStop();

    public abstract void onRefresh();

    public abstract boolean hasContent();

    public abstract boolean isEditable();

    public abstract String getTitle();

    public abstract void loadView2();

    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy();

    public abstract void onCardSettled();

    public abstract void setStateHolder(SharedExecutors holder);

    public ThemeColor getNavigationBarStyle() {
        return ThemeColor.cardNavigationBarBackground;
    }

    /**
     * setStateHolder is abstract and is called here, so a subclass override runs before that
     * subclass's own field initializers and constructor body.
     */
    public BaseScreen(Context context) {
        this.context = context;
        app = RTMApplication.instance;
        uuid = UUID.randomUUID().toString();
        setStateHolder(SharedExecutors.pool);
    }

    /**
     * Returns null both when no card has been attached and when the referenced card has been
     * collected.
     */
    public final RtmCard getTarget() {
        return contentRef != null ? (RtmCard) contentRef.get() : null;
    }

    /**
     * Remeasures contentLayout at exactly its current measured width and height (1073741824 is
     * MeasureSpec.EXACTLY), then lays it out again at its existing bounds, so children refresh
     * while the size stays the same. contentLayout must be non-null and already measured.
     */
    public final void relayoutContent() {
            this.contentLayout.forceLayout();
            View rTMLinearLayout = this.contentLayout;
            rTMLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(rTMLinearLayout.getMeasuredWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(this.contentLayout.getMeasuredHeight(), 1073741824));
            rTMLinearLayout = this.contentLayout;
            rTMLinearLayout.layout(rTMLinearLayout.getLeft(), this.contentLayout.getTop(), this.contentLayout.getRight(), this.contentLayout.getBottom());
        }

    /**
     * Builds the view only once, and loadView2 must set viewSet or this throws. viewLoaded is
     * already true when that check runs, so after a throw, later calls return contentLayout
     * without loading again.
     */
    public final RTMViewGroup getContentView() {
        if (!this.viewLoaded) {
            this.viewSet = false;
            loadView2();
            this.viewLoaded = true;
            if (!this.viewSet) {
                throw new IllegalStateException("Must call setContentView() within loadView().");
            }
        }
        return this.contentLayout;
    }
}
