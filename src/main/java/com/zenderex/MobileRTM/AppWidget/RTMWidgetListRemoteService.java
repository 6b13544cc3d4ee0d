/*
 * Hands each collection request a new ListWidgetFactory built from the application context and the
 * intent. It also offers two static helpers. toBitmap renders any Drawable to a Bitmap.
 * setupListIcon draws an owner-tinted AvatarMaskDrawable into a RemoteViews and requests the
 * owner's avatar, passing the response to a WidgetBitmapCallback bound to the same view id.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.RequestQueues;

import app.datasource.SidebarAdapter;

import app.model.Contact;

import app.widgets.AvatarMaskDrawable;

import app.widget.WidgetBitmapCallback;
import app.widget.ListWidgetFactory;

public class RTMWidgetListRemoteService extends RemoteViewsService {
    public final static int UNSET_VALUE = 0;

    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListWidgetFactory(getApplicationContext(), intent);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable with a bitmap is returned as is, without copying.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else // Single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds match the whole canvas, so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static void setupListIcon (RTMApplication app, RemoteViews view, Contact owner, AvatarMaskDrawable avatarMD, int iconViewId, float cornerRadius) {
        // A null mask drawable is replaced by a new one with the given cornerRadius.
        if (avatarMD == null)
            avatarMD = new AvatarMaskDrawable(app.getResources(), cornerRadius);

        // With no owner, the view is left untouched, including its visibility.
        if (owner != null) {
            // SRC_ATOP tints only the mask's drawn pixels with the owner's sidebar color.
            avatarMD.setColorFilter(new PorterDuffColorFilter(SidebarAdapter.colorFor(owner.id), PorterDuff.Mode.SRC_ATOP));
            view.setImageViewBitmap(iconViewId, RTMWidgetListRemoteService.toBitmap(avatarMD));
            view.setViewVisibility(iconViewId, View.VISIBLE);
            WidgetBitmapCallback wbCallback = new WidgetBitmapCallback(cornerRadius, view, iconViewId);
            // Requests the avatar with 0 and 0 as size arguments and CENTER scaling; the callback
            // later updates iconViewId in this same RemoteViews.
            RequestQueues.getInstance(app).delivery.get(owner.getAvatarUrl(), wbCallback, 0, 0, ImageView.ScaleType.CENTER);
        }
    }
}
