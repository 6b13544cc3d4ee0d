/*
 * Builds a round floating action button as a frame holding two children: a background image sized
 * to the outer box, and a smaller ImageButton inset by margins on top of it. The size code picks
 * the outer and button dimensions, and the type code picks the icon and the fill colour, which
 * setToPriority can later replace from a priority string. Click listeners and ids go to the inner
 * button, while the show and hide calls scale the whole frame about its centre. Layout params for
 * linear and anchored parents are built lazily from the known outer size and then cached.
 */
package app.task.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;

import layout.AnchoredLayoutParams;
import app.qualedex.DisplayDimens;

public final class FabView extends RTMFrameLayout {
    public final ImageButton button;
    public final ImageView backgroundView;
    /**
     * Type code fixed at construction; it picks the icon and the first colour, and setToPriority
     * does not update it.
     */
    public final int buttonType;
    /**
     * Outer box size in pixels after scaling; width and height are always equal, so the view is
     * square.
     */
    public final int knownHeight;
    public final int knownWidth;
    public LinearLayout.LayoutParams linearLayoutParams;
    /**
     * Half the outer size, used as the centre of the show and hide scale animations; for example,
     * an outer size of 58 gives 29.
     */
    public final int pivotX;
    public final int pivotY;
    public AnchoredLayoutParams rtmLayoutParams;

    public FabView(Context context, int size, int type) {
        super(context);
        this.buttonType = type;
        // Size code 1 gives the large 74 box, and every other code, including 2, gives 58, before
        // scaling through DisplayDimens.
        int outerSize = DisplayDimens.scaleIfNotMdpi(size == 1 ? 74 : 58);
        this.knownWidth = outerSize;
        this.knownHeight = outerSize;
        ImageView imageView = new ImageView(context);
        this.backgroundView = imageView;
        imageView.setImageResource(size == 1 ? R.drawable.fab_bg_normal : R.drawable.fab_bg_mini);
        // The background image is added first, so it is drawn beneath the button that is added
        // later.
        addView(imageView, outerSize, outerSize);
        ImageButton imageButton = new ImageButton(context);
        this.button = imageButton;
        // Icons: type 1 add, 2 note, 7 attachment; any other type falls back to the edit icon.
        imageButton.setImageResource(type == 1 ? R.drawable.ico_material_add : type == 2 ? R.drawable.ico_material_note : type == 7 ? R.drawable.ic_attachment_white_24dp : R.drawable.ico_material_edit);
        // Must come after this.button is assigned, because setBackgroundToType does nothing while
        // the button is null.
        setBackgroundToType(this.buttonType);
        if (DisplayDimens.isHdpi) {
            imageButton.setPadding(0, DisplayDimens.dp1, 0, 0);
        }
        int buttonSize = DisplayDimens.scaleIfNotMdpi(size != 1 ? 40 : 56);
        AnchoredLayoutParams buttonParams = new AnchoredLayoutParams(buttonSize, buttonSize);
        // The left margin is a raw 13 px on hdpi instead of a scaled 9. The fractional 6.5 top
        // margin applies only to size code 2, so codes other than 1 and 2 get the small box and
        // button but the large button's top margin.
        buttonParams.setMargins(DisplayDimens.isHdpi ? 13 : DisplayDimens.scaleIfNotMdpi(9), size == 2 ? DisplayDimens.scaleToPx(6.5f) : DisplayDimens.scaleIfNotMdpi(6), 0, 0);
        addView(imageButton, buttonParams);
        int pivot = outerSize / 2;
        this.pivotX = pivot;
        this.pivotY = pivot;
    }

    /**
     * A single empty state set matches every state, so the ripple uses one colour whatever the
     * button's state.
     */
    private ColorStateList getRippleColorStateList() {
        return new ColorStateList(new int[][]{new int[0]}, new int[]{1090519039});
    }

    @SuppressLint({"NewApi"})
    private void setBackgroundToType(int type) {
        if (this.button != null) {
            Drawable drawable;
            // From API 21, a ripple over the filled circle gives touch feedback; older versions
            // switch between two circles in a state list instead.
            if (DisplayDimens.sdkVersion >= 21) {
                drawable = new RippleDrawable(getRippleColorStateList(), createCircleDrawable(colorForType(type)), null);
            } else {
                StateListDrawable stateListDrawable = new StateListDrawable();
                drawable = stateListDrawable;
                int color = colorForType(type);
                // Unpacks the RGB channels so each can move towards 255; for example, a channel of
                // 200 becomes 200 + 55 * 0.25 = 213.75, truncated to 213.
                int red = (color >> 16) & 255;
                int green = (color >> 8) & 255;
                int blue = color & 255;
                // android.R.attr.state_pressed: the colour lightened a quarter of the way towards white
                stateListDrawable.addState(new int[]{16842919}, createCircleDrawable(Color.rgb((int) (((255 - red) * 0.25f) + red), (int) (((255 - green) * 0.25f) + green), (int) (((255 - blue) * 0.25f) + blue))));
                // The empty state set is added last because a state list uses the first matching
                // entry, and an empty set matches anything.
                stateListDrawable.addState(new int[0], createCircleDrawable(colorForType(type)));
            }
            this.button.setBackgroundDrawable(drawable);
        }
    }

    public static ShapeDrawable createCircleDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Types 2 and 7 share a colour, 3 to 6 are the colours setToPriority uses, and any unlisted
     * type yields -1.
     */
    public static int colorForType(int type) {
        if (type == 1) {
            return -2407369;
        }
        if (type == 2 || type == 7) {
            return -12417548;
        }
        if (type == 3) {
            return -291840;
        }
        if (type == 4) {
            return -13264129;
        }
        if (type == 5) {
            return -16752449;
        }
        return type == 6 ? -9079435 : -1;
    }

    public int getButtonType() {
        return this.buttonType;
    }

    public int getKnownHeight() {
        return this.knownHeight;
    }

    public int getKnownWidth() {
        return this.knownWidth;
    }

    /**
     * Built once and cached, so every call returns the same instance and any change a caller makes
     * to it persists.
     */
    public LinearLayout.LayoutParams getLinearLayoutParams() {
        if (this.linearLayoutParams == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.knownWidth, this.knownHeight);
            this.linearLayoutParams = layoutParams;
            layoutParams.setMargins(0, 0, 0, DisplayDimens.scaleIfNotMdpi(5));
        }
        return this.linearLayoutParams;
    }

    /**
     * Same lazy caching as the linear params, but with right and bottom margins instead of a
     * bottom margin only.
     */
    public AnchoredLayoutParams getRTMLayoutParams() {
        if (this.rtmLayoutParams == null) {
            AnchoredLayoutParams anchoredLayoutParams = new AnchoredLayoutParams(this.knownWidth, this.knownHeight);
            this.rtmLayoutParams = anchoredLayoutParams;
            anchoredLayoutParams.setMargins(0, 0, DisplayDimens.dp7, DisplayDimens.dp4);
        }
        return this.rtmLayoutParams;
    }

    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        float density = DisplayDimens.screenDensity;
    }

    @Override // android.view.View
    public void setId(int id) {
        // Only the inner button gets the id and super is not called, so a lookup by this id finds
        // the button, not this frame.
        this.button.setId(id);
    }

    public void setNoShadow(boolean noShadow) {
        if (noShadow) {
            this.backgroundView.setVisibility(4);
        } else {
            this.backgroundView.setVisibility(0);
        }
    }

    @Override // android.view.View
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Clicks are handled by the inner button, which covers the visible circle; the frame
        // itself gets no listener.
        this.button.setOnClickListener(onClickListener);
    }

    /**
     * P1 maps to type 3, P2 to 4, P3 to 5, and anything else to 6; a null string throws. Only the
     * colour changes, while the icon and buttonType stay as built.
     */
    public void setToPriority(String str) {
        setBackgroundToType(str.equals("P1") ? 3 : str.equals("P2") ? 4 : str.equals("P3") ? 5 : 6);
    }

    public final void hideAnimated(boolean animated) {
        int visibility = getVisibility();
        // Animates only when the visibility is not already 8, so hiding a hidden button does not
        // replay the shrink; the visibility is set either way.
        if (animated && visibility != 8) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, this.pivotX, this.pivotY);
            scaleAnimation.setDuration(200L);
            startAnimation(scaleAnimation);
        }
        setVisibility(8);
    }

    public final void showAnimated(boolean animated) {
        int visibility = getVisibility();
        setVisibility(0);
        // Comparing against the visibility read before the change skips the grow animation when
        // the button was already showing.
        if (animated && visibility != getVisibility()) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, this.pivotX, this.pivotY);
            scaleAnimation.setDuration(200L);
            startAnimation(scaleAnimation);
        }
    }
}
