/*
 * Stacks an icon and a small progress spinner in one frame, both filling it, so a caller can show
 * the spinner over the icon while something loads. The spinner starts GONE and, like the icon, is
 * public. Only type 6 gets an image; other types leave the icon empty.
 */
package app.vellera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;

@SuppressLint("ViewConstructor")
public final class LoadingIconView extends FrameLayout
{
//********************************************************************************************************************************************************************************************************
	public final ImageView icon;
	public final ProgressBar spinner;
	public int iconType = 0;

//********************************************************************************************************************************************************************************************************
	public LoadingIconView(final Context ctxt, final int type)
	{
		super(ctxt);
		icon = new ImageView(ctxt);
		this.iconType = type;

		this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.icon.setPadding(0, 0, 0, 0);
		int imgResId = 0;
		switch (type)
		{
			case 6:
				imgResId = R.drawable.ico_navbar_location;
				break;
		}
		if (imgResId != 0)
			this.icon.setImageResource(imgResId);
		else
			this.icon.setImageDrawable(null);
		
		this.setBackgroundResource(R.drawable.aa_topbar_button);
		
		// Add loading spinner
		LayoutInflater inflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this frame without attaching, so the layout's parameters are resolved
		// for a FrameLayout; it is added below with explicit full-size parameters.
		spinner = (ProgressBar)inflater.inflate(R.layout.view_rtm_progress_small, this, false);
		spinner.setVisibility(View.GONE);
		final int p = DisplayDimens.spinnerPadding;
		spinner.setPadding(p, p, p, p);
		
		this.addView(icon, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		// Added after the icon, so it draws on top of it.
		this.addView(spinner, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
	}
}
