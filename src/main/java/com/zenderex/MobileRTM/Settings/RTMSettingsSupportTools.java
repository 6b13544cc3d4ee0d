package com.zenderex.MobileRTM.Settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

import app.overlay.OverlayResultCallback;
import app.settings.SupportOverlay;
import app.settings.SupportScanAction;
import app.settings.SupportUploadAction;

import java.util.HashMap;

/**
 * Support tools, opened from the About screen: one button per tool, each showing the tool's panel
 * as an overlay. Keys are ignored while a tool is at work.
 */
public class RTMSettingsSupportTools extends RTMActivity implements OverlayResultCallback, View.OnClickListener
{
	// Set while a tool prepares its result.
	public static boolean busy = false;
	// Set while the upload tool shows its progress.
	public static boolean ignoreKeyDown = false;

	/**
	 * Tools 0 and 1 scan for misplaced and orphaned tasks, 2 refreshes the widgets, 3 uploads.
	 */
	private SupportOverlay createTool(int tool)
	{
		if (tool<3) return new SupportScanAction(this, this, tool);
		return new SupportUploadAction(this, this);
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater)
	{
		// Overlays build their views with this context.
		context = this;
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i<4; i++)
		{
			Button button = new Button(this);
			button.setText(createTool(i).getOverlayTitle());
			button.setTag(i);
			button.setOnClickListener(this);
			list.addView(button, -1, -2);
		}
		contentContainer.addView(list, -1, -1);
		attachToRoot(contentContainer, list);
	}

	@Override
	public void onClick(View v)
	{ enqueueOverlay(createTool((Integer)v.getTag())); }

	// The tool panels send no result; the close button reports null.
	@Override
	public void onResult(RTMOverlayController controller, HashMap result, boolean animated)
	{ dismissOverlay(controller, true); }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (busy || ignoreKeyDown) return true;
		return super.onKeyDown(keyCode, event);
	}
}
