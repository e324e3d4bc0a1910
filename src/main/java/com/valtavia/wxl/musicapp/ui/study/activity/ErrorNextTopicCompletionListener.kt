/*
 * On playback completion, stops the activity's shared media player if it still reports playing,
 * reaching it through the owning ErrorNextTopicClickListener.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.media.MediaPlayer

internal class ErrorNextTopicCompletionListener(private val outer: ErrorNextTopicClickListener):
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        if (outer.activity.mMediaPlayer.isPlaying) {
            outer.activity.mMediaPlayer.stop()
        }
    }

}
