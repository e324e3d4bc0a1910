/*
 * Android activity whose creation runs only the base Activity setup, loading no layout and
 * creating no views.
 */
package com.valtavia.wxl.musicapp.ui.main.activity;

import android.app.Activity;
import android.media.AudioTrack;
import android.os.Bundle;
import android.widget.EditText;

public class Adsdjc extends Activity {
    private AudioTrack mPlayer;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call; omitting it makes the platform throw when the activity
        // starts.
        super.onCreate(savedInstanceState);
    }
}
