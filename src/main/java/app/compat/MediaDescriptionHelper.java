/*
 * Static forwarders that each pass one value to the matching setter of a MediaDescription.Builder.
 * The builder passed in is changed in place and nothing is returned, so the calls can come in any
 * order before the caller builds.
 */
package app.compat;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;

public abstract class MediaDescriptionHelper
{
    
    public static void setTitle(MediaDescription.Builder builder, CharSequence charSequence)
    {
        builder.setTitle(charSequence);
    }
    
    public static void setSubtitle(MediaDescription.Builder builder, CharSequence charSequence)
    {
        builder.setSubtitle(charSequence);
    }
    
    public static void setIconBitmap(MediaDescription.Builder builder, Bitmap bitmap)
    {
        // Sets the icon from an in-memory bitmap; setIconUri below supplies it by URI instead.
        builder.setIconBitmap(bitmap);
    }
    
    public static void setIconUri(MediaDescription.Builder builder, Uri uri)
    {
        builder.setIconUri(uri);
    }
    
    public static void setExtras(MediaDescription.Builder builder, Bundle bundle)
    {
        builder.setExtras(bundle);
    }

    public static void setDescription(MediaDescription.Builder builder, CharSequence charSequence)
    {
        builder.setDescription(charSequence);
    }
    
    public static void setMediaId(MediaDescription.Builder builder, String str)
    {
        builder.setMediaId(str);
    }
    
}
