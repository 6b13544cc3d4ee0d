/*
 * List row whose whole area is one CountBadgeView; the row acts on the badge only by setting its
 * fields. setCountLabel supplies the label, the count text, theme colors and the accessibility
 * description. An icon comes either from a bitmap or from loadTintedImage. That method shows a
 * tinted mask at once and asks Volley's ImageLoader for the URL. onResponse then swaps in a
 * rounded avatar if the URL is still the current one.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import app.listrows.ListRowView;
import app.rtm.ThemeColor;
import app.qualedex.RequestQueues;
import app.theme2.ThemeManager;
import app.widgets.AvatarMaskDrawable;
import app.widgets.RoundedAvatarDrawable;

public final class TaskListRowCell extends FrameLayout implements ListRowView, ImageLoader.ImageListener {
    public CountBadgeView badgeView;
    public AvatarMaskDrawable tintedDrawable;
    public String imageUrl;
    /**
     * Stays -1 until setPosition is called; reported through ListRowView.getPosition.
     */
    public int position;

    public TaskListRowCell(Context context) {
        super(context);
        tintedDrawable = null;
        badgeView = null;
        imageUrl = "";
        position = -1;

        badgeView = new CountBadgeView(context);
        addView(badgeView, -1, -1);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public final void onErrorResponse(VolleyError imageResponse) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer imageResult, boolean flag) {
        // Volley can answer at once with a null bitmap before the real load, and a later answer
        // may belong to an earlier URL; both are ignored.
        if (imageResult.getBitmap() == null || !imageUrl.equals(imageResult.getRequestUrl())) {
            return;
        }
        RoundedAvatarDrawable roundeddrawable = new RoundedAvatarDrawable(imageResult.getBitmap(), 5F);
        CountBadgeView countbadgeview = badgeView;
        countbadgeview.icon = roundeddrawable;
        countbadgeview.invalidate();
    }

    public final void setCountLabel(int count, String text) {
        String label;
        // Integer.MAX_VALUE shows "smart". Zero or negative counts give an empty string, which the
        // badge measures as 0 wide, so no pill is drawn.
        if (count > 0) {
            if (count == Integer.MAX_VALUE) {
                label = "smart";
            } else {
                label = String.valueOf(count);
            }
        } else {
            label = "";
        }
        CountBadgeView countbadgeview = badgeView;
        countbadgeview.label = text;
        countbadgeview.countText = label;
        countbadgeview.labelColor = ThemeManager.colorFor(ThemeColor.filterPrimaryText);
        countbadgeview.countTextColor = ThemeManager.colorFor(ThemeColor.filterCountText);
        countbadgeview.countBgColor = ThemeManager.colorFor(ThemeColor.filterCountBackground);
        countbadgeview.invalidate();
        // A count of 1 gives the label, ", " and the singular string; a count of 5 formats
        // TASKS_AMOUNT with 5; no count leaves just the label.
        if (count > 0) {
            if (count == 1) {
                setContentDescription((new StringBuilder())
                        .append(text)
                        .append(", ").append(RTMApplication.instance.getString(R.string.TASKS_AMOUNT_SINGLE)).toString());
            } else {
                setContentDescription((new StringBuilder())
                        .append(text)
                        .append(", ")
                        .append(String.format(RTMApplication.instance.getString(R.string.TASKS_AMOUNT), new Object[]{Integer.valueOf(count)})).toString());
            }
        } else {
            setContentDescription(text);
        }
    }

    public void setImage(Bitmap bitmap) {
        CountBadgeView countbadgeview = badgeView;
        if (bitmap != null) {
            countbadgeview.icon = new BitmapDrawable(getResources(), bitmap);
        } else {
            countbadgeview.icon = null;
        }
    }

    public void setImageText(String text) {
        badgeView.imageText = text;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void setPressedImage(Bitmap bitmap) {
        if (bitmap != null) {
            new BitmapDrawable(getResources(), bitmap);
        }
    }

    public final void loadTintedImage(int tintColor, String url) {
        // One mask drawable is kept per row and reused; only its color filter changes between
        // loads.
        if (tintedDrawable == null) {
            tintedDrawable = new AvatarMaskDrawable(getResources(), 5F);
        }
        // SRC_ATOP paints tintColor only where the mask is opaque.
        tintedDrawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));

        badgeView.icon = tintedDrawable;
        // imageUrl is set before the load, so a result delivered right away still passes the URL
        // check.
        imageUrl = url;

        ImageLoader imageloader = RequestQueues.getInstance(getContext()).delivery;
        ImageView.ScaleType scaletype = ImageView.ScaleType.CENTER_INSIDE;

        // Sizes of 0 ask Volley for the image without a size limit; the result comes back through
        // this row's onResponse.
        imageloader.get(url, this, 0, 0, scaletype);
    }
}
