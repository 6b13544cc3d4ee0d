/*
 * An ImageView that shows avatar images fetched through the Volley ImageLoader of the app's shared
 * request queue, with itself as the listener. loadImageForTask first shows a mask drawable tinted
 * from the style name, then requests the avatar URL when a contact is given; setImageViaURL
 * requests any URL with rounding reset to 0. imageUrl holds the latest requested URL, and
 * onResponse replaces the drawable only for a response matching it, so late results from earlier
 * requests are dropped.
 */
package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.qualedex.RequestQueues;

import app.datasource.SidebarAdapter;

import app.widgets.AvatarMaskDrawable;
import app.widgets.RoundedAvatarDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;


import app.model.Contact;


public class RTMNetworkImageView extends android.widget.ImageView implements ImageLoader.ImageListener
{
	public RTMNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}


	
	public RTMNetworkImageView(Context context) {
		super(context);
	}


	
	public RTMNetworkImageView(Context context, ScaleType scaleType)
	{
		this(context);
		setScaleType(scaleType);
	}
	
	  
	/**
	 * Corner rounding passed to the drawables, 5 by default; the mask drawable captures the value
	 * when it is first created.
	 */
	public float rounding = 5; 
	public String imageUrl = "";
	public AvatarMaskDrawable roundedDrawable=null;

	public void setRounding(float val) 
	{
		rounding = val;
	}

	public void setImageViaURL(String urlString)
	{
		// A null URL leaves the view and the rounding unchanged; otherwise rounding becomes 0 and
		// stays 0 for later loads.
		if (urlString!=null) {
			this.rounding=0;
			imageUrl = urlString;			
			ImageLoader imageLoader = RequestQueues.getInstance(this.getContext()).delivery;			
			// A max width and height of 0 ask Volley for the image without downscaling.
			imageLoader.get(imageUrl, this, 0, 0, android.widget.ImageView.ScaleType.CENTER_INSIDE);			
		}

	}
	
	public final void loadImageForTask(Contact contact, String styleName)
	{
		// The mask drawable is created once and reused, and later calls only change its color
		// filter.
		if (roundedDrawable==null) {
			roundedDrawable = new AvatarMaskDrawable(this.getContext().getResources(),this.rounding);
		}
			
		int color = SidebarAdapter.colorFor(styleName);
		// SRC_ATOP paints the style color over the mask's opaque pixels only, which tints the
		// placeholder shape.
		roundedDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		
		this.setImageDrawable(roundedDrawable);
		// Clearing the URL makes any pending response from an earlier request fail the match in
		// onResponse when no contact follows.
		imageUrl = "";
		
		if (contact!=null) {		
			// The URL is stored before loading so onResponse can match a result against the
			// latest request.
			imageUrl = contact.getAvatarUrl();			
			ImageLoader imageLoader = RequestQueues.getInstance(this.getContext()).delivery;
			imageLoader.get(imageUrl, this, 0, 0, android.widget.ImageView.ScaleType.CENTER_INSIDE);
		}
		
	}

	
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

	@Override
	public final void onErrorResponse(VolleyError response)
	{
	}



	@Override
	public final void onResponse(ImageLoader.ImageContainer imageResult, boolean finished) {
		Bitmap verifiedBitmap = imageResult.getBitmap();

		//the bitmap can be missing on error
		if (verifiedBitmap != null && imageUrl.equals(imageResult.getRequestUrl())){
			// A new drawable is built for each matching response, while the mask drawable field is
			// kept for the next placeholder.
			RoundedAvatarDrawable roundedDrawable = new RoundedAvatarDrawable(verifiedBitmap, rounding);
			setImageDrawable(roundedDrawable);
			invalidate();
		}
	}
}
