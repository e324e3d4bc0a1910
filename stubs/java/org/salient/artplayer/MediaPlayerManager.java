// Stand-in for ArtPlayer (org.salient.artplayer, not served by any registry here): the app's one
// video player, handing on to Android's MediaPlayer. Play, pause and seek asked for before the
// source is prepared are carried out once it is.
package org.salient.artplayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerManager {
    private static MediaPlayerManager instance;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private long seekWhenReady = -1;

    public static synchronized MediaPlayerManager instance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public void seekTo(long time) {
        if (prepared) {
            player.seekTo((int) time);
        } else {
            seekWhenReady = time;
        }
    }

    /** The position played to, in ms (0 before the source is prepared). */
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    void setUp(String path) {
        release();
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenReady >= 0) {
                mp.seekTo((int) seekWhenReady);
            }
            if (playWhenReady) {
                mp.start();
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("MediaPlayerManager", "setDataSource " + path, e);
        }
    }

    void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    void start() {
        playWhenReady = true;
        if (prepared) {
            player.start();
        }
    }

    void pause() {
        playWhenReady = false;
        if (prepared) {
            player.pause();
        }
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenReady = false;
        seekWhenReady = -1;
    }
}
