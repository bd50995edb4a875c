// Replacement for the piece of android.support that support-v4 r7 lacks: a playback state over the platform's PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {
	public static final long ACTION_REWIND = PlaybackState.ACTION_REWIND;
	public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
	public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
	public static final long ACTION_FAST_FORWARD = PlaybackState.ACTION_FAST_FORWARD;
	public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
	public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
	public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;
	public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;

	private final PlaybackState state;

	private PlaybackStateCompat(PlaybackState state) {
		this.state = state;
	}

	/**
	 * Package-private and typed as PlaybackState, unlike the support library's public
	 * getPlaybackState, which returns Object.
	 */
	PlaybackState getPlaybackState() {
		return state;
	}

	public static final class Builder {
		private final PlaybackState.Builder builder = new PlaybackState.Builder();

		public Builder setActions(long actions) {
			builder.setActions(actions);
			return this;
		}

		public Builder setState(int state, long position, float playbackSpeed) {
			builder.setState(state, position, playbackSpeed);
			return this;
		}

		public PlaybackStateCompat build() {
			return new PlaybackStateCompat(builder.build());
		}
	}
}
