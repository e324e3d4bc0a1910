package com.valtavia.wxl.musicapp.ui.main.activity

import android.media.MediaPlayer

class VideoCompletionListener(private val listener: VideoInitListener4) : MediaPlayer.OnCompletionListener{
    /**
     * When p0 completes, mMediaPlayer is stopped, but only if it is still playing.
     */
    override fun onCompletion(p0: MediaPlayer?) {
        if (listener.activity.mMediaPlayer.isPlaying) {
            listener.activity.mMediaPlayer.stop()
        }
    }
}
