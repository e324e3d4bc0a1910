package com.valtavia.wxl.musicapp.ui.main.activity

import android.media.MediaPlayer

/**
 * Holds the click listener only to reach its activity's current mMediaPlayer; the completed player
 * passed in is not the one checked.
 */
class VideoAudioCompletionListener(private val listener: VideoAudioClickListener) : MediaPlayer.OnCompletionListener{
    /**
     * When the audio completes, mMediaPlayer is stopped, but only if it is still playing.
     */
    override fun onCompletion(player: MediaPlayer?) {
        if (listener.activity.mMediaPlayer.isPlaying) {
            listener.activity.mMediaPlayer.stop()
        }
    }
}
