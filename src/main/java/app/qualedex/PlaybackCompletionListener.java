/*
 * Releases a MediaPlayer once its playback completes; SoundPlayerThread sets this on every player
 * it starts.
 */
package app.qualedex;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public final void onCompletion(final MediaPlayer aMp) {
		aMp.release();
	}
}
