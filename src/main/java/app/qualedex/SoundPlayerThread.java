/*
 * Plays one sound on its own thread through the ring stream, reading a raw resource in mode 1 and
 * a Uri in mode 2. A player that starts is released by PlaybackCompletionListener when playback
 * ends. On any failure the player is released here and the exception is dropped, so callers get no
 * error.
 */
package app.qualedex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zenderex.MobileRTM.RTMApplication;

public final class SoundPlayerThread extends Thread {
	public final int mode;
	public final int resourceId;
	public final Uri uri;

	public SoundPlayerThread(final int mode, final int resourceId, final Uri uri) {
		super();
		this.mode = mode;
		this.resourceId = resourceId;
		this.uri = uri;
	}

	@Override
	public final void run() {
		final Context app = RTMApplication.instance;
		try  {
			final MediaPlayer mp = new MediaPlayer();
			try {
			// Any other mode sets no data source, so prepare throws and the player is released.
			if (this.mode == 1) {
				final AssetFileDescriptor afd = app.getResources().openRawResourceFd(this.resourceId);
				if (afd != null) {
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
			}
			else if (this.mode == 2) {
				mp.setDataSource(app, this.uri);
			}
			mp.setAudioStreamType(AudioManager.STREAM_RING);
			mp.prepare();
			mp.setOnCompletionListener(new PlaybackCompletionListener());
			mp.start();
			} catch (final Exception aFailure) {
				mp.release();
				throw aFailure;
			}
		} catch (final Exception anException)  { /* ignore */ }
	}
}
