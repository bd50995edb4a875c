// Replacement for the piece of android.support that support-v4 r7 lacks: a media session over the platform's MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;

public class MediaSessionCompat {
	public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
	public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

	private final MediaSession session;

	public MediaSessionCompat(Context context, String tag) {
		session = new MediaSession(context, tag);
	}

	public void setCallback(final Callback callback) {
		session.setCallback(callback == null ? null : new MediaSession.Callback() {
			@Override
			public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
				return callback.onMediaButtonEvent(mediaButtonIntent);
			}

			@Override
			public void onPlay() {
				callback.onPlay();
			}

			@Override
			public void onPause() {
				callback.onPause();
			}

			@Override
			public void onSkipToNext() {
				callback.onSkipToNext();
			}

			@Override
			public void onSkipToPrevious() {
				callback.onSkipToPrevious();
			}
		});
	}

	public void setFlags(int flags) {
		session.setFlags(flags);
	}

	public void setPlaybackState(PlaybackStateCompat state) {
		session.setPlaybackState(state.getPlaybackState());
	}

	public void setActive(boolean active) {
		session.setActive(active);
	}

	public void release() {
		session.release();
	}

	public abstract static class Callback {
		/**
		 * Returns false without reading the key event, whereas the support library's Callback by
		 * default dispatches media keys to onPlay, onPause and the skip methods.
		 */
		public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
			return false;
		}

		public void onPlay() {
		}

		public void onPause() {
		}

		public void onSkipToNext() {
		}

		public void onSkipToPrevious() {
		}
	}
}
