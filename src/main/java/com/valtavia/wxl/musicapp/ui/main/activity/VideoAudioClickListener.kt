package com.valtavia.wxl.musicapp.ui.main.activity

import android.media.MediaPlayer
import android.view.View

/**
 * Plays the shown topic's audio on a new mMediaPlayer (the old one is released), stopped again by
 * VideoAudioCompletionListener when it ends.
 */
class VideoAudioClickListener(val activity: VideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The previous player is released first, so only one holds the audio; every tap restarts
        // playback from the beginning.
        activity.mMediaPlayer.release()
        activity.mMediaPlayer = MediaPlayer()
        // info_2 must be loaded before a tap, or the !! throws.
        activity.mMediaPlayer.setDataSource(activity.info_2!!.audio)
        activity.mMediaPlayer.setOnCompletionListener(VideoAudioCompletionListener(this))
        // Playback starts only after prepareAsync finishes, so onClick returns without waiting.
        activity.mMediaPlayer.setOnPreparedListener { it.start() }
        activity.mMediaPlayer.prepareAsync()
    }
}
