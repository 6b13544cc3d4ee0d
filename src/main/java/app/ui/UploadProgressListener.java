/*
 * Forwards upload progress to an overlay view on the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import app.overlay2.AttachmentOverlayView;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

public final class UploadProgressListener implements MediaHttpUploaderProgressListener
{
	public static final Handler uiHandler = new Handler(Looper.getMainLooper());
	
	public AttachmentOverlayView callback = null;
	
	@Override
	public final void progressChanged(MediaHttpUploader uploader) throws IOException
	{
		switch (uploader.getUploadState())
		{
			case MEDIA_IN_PROGRESS:
			{
				// Turns the uploader's fraction into a percentage, so 0.25 becomes 25.0.
				final float percentage = (float)(100.0 * uploader.getProgress());				
				// callback is read only when the posted task runs, so it must be non-null by then.
				// Other upload states are ignored.
				uiHandler.post(new Runnable() { @Override public void run() { callback.setProgress(percentage); } });
				break;
			}
		}
	}
}
