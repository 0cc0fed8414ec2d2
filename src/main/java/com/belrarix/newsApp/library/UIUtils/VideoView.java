package com.belrarix.newsApp.library.UIUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The platform VideoView plus setOnSeekCompleteListener: the player handed to onPrepared is kept
 * so the seek listener can be set on it.
 */
public class VideoView extends android.widget.VideoView {

	private MediaPlayer mPlayer;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayer = mp;
				if (listener != null)
					listener.onPrepared(mp);
			}
		});
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		if (mPlayer != null)
			mPlayer.setOnSeekCompleteListener(listener);
	}
}
