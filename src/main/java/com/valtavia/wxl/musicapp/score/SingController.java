/*
 * Runs a playback-and-capture session. A song is decoded twice and played in fixed blocks while
 * engine capture data is saved alongside it. start launches three threads: a looper thread that
 * writes files, a playback thread and a capture thread. Playback waits until both decoded streams
 * are prebuffered, then plays one stream block by block, optionally pitch-shifted, reports the
 * elapsed time and sends each block to the file thread. The capture thread forwards captured data
 * only after the first block has played. destroy sets the shared stop flag that ends both loops,
 * then quits the file thread, which closes its files and calls dealFinish.
 */
package com.valtavia.wxl.musicapp.score;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valtavia.wxl.musicapp.Apps;
import com.prirotor.core.Prirotor;
import com.prirotor.music.VeanAudioEngine;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingController {
    private Context mContext;
    private int mPlaySize;
    public static final int SAMPLE_RATE = 44100;
    /**
     * Read by the playback and capture threads and set by destroy.
     */
    private volatile boolean mIsStop;
    private Callback mCallback;
    private int mMinSize;
    private FileThread mThread;
    private byte[] mRecBuff;
    /**
     * Becomes true after the first block is played, so captured data is saved only from the point
     * where music output has started.
     */
    public boolean mCanWriteRec;
    private boolean mCanEarback;
    private final int CHANNELS = 2;
    /**
     * 7056 bytes of 16-bit stereo at 44100 Hz is 1764 frames, or 40 ms. It sizes the playback
     * blocks and each capture read.
     */
    private final int SIZE = 7056;
    private boolean mIsOrg = false;
    private int mPitch = 0;

    public boolean mIsStart = false;
    /**
     * Written by pause and resume on the caller's thread and read by the playback and capture
     * loops.
     */
    public volatile boolean mPause;

    /**
     * Picks WAVE_DELAY_CUL by device class (20 for pro audio, 45 for low latency, 120 otherwise)
     * and creates the engine at the fixed 44100 Hz stereo. The device's native output rate, when
     * the platform reports one, goes only to onInit.
     */
    public SingController(Context context, CustomView custom_view, Callback callback) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //系统与耳机连接时
        if (audioManager.isWiredHeadsetOn()) {//判断耳机连接状态的方法
            mCanEarback = true;
        }

        int sampleRate = SAMPLE_RATE;

        boolean lowLatency = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)) {
            Constants.WAVE_DELAY_CUL = 20;
        } else if (lowLatency) {
            Constants.WAVE_DELAY_CUL = 45;
        } else {
            Constants.WAVE_DELAY_CUL = 120;
        }
        mPause = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String nativeParam = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if ( nativeParam != null) {
                sampleRate =  Integer.valueOf( nativeParam );
            }
        }

        mContext = context;
        mPlaySize = 0;
        mCallback = callback;

        int nBitsPerSample = 16;
        VeanAudioEngine.getInstance().createEngine( context, SAMPLE_RATE, CHANNELS );

        // This size is used both for the AudioTrack buffer and in the PLAY_DELAY calculation
        // below.
        mMinSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        // The fixed delay plus twice the track buffer's length in milliseconds. For example, a
        // 14112-byte minimum gives 14112*1000/44100/2/2 = 80 ms, so 160 is added. Each new
        // controller sets it anew.
        Constants.PLAY_DELAY = Constants.PLAY_DELAY_BASE + (int) ( mMinSize * 1000.0f / SAMPLE_RATE / (nBitsPerSample / 8) / CHANNELS) * 2;

        mRecBuff = new byte[SIZE];

        callback.onInit(sampleRate);
    }

    /**
     * Reads into the shared capture buffer with no sleep between reads unless paused. A clone is
     * sent because the next read reuses the buffer at once, and arg1 carries the valid length.
     */
    private Runnable mRecordRun = new Runnable() {
        @Override
        public void run() {
            while(!mIsStop){
                if (mPause) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                int size = VeanAudioEngine.getInstance().readEngineData(mRecBuff, mRecBuff.length);
                if (size > 0) {
                    if (mCanWriteRec)
                        Message.obtain(mThread.mHandler, 0, size, 0, mRecBuff.clone()).sendToTarget();
                }
            }
        }
    };

    /**
     * Each call creates a new file thread plus new playback and capture threads.
     */
    public void start(String filename) {
        mThread = new FileThread();
        mThread.start();
        mIsStart = true;

        // This has to be set before mPlayRun starts, because that thread reads songFile.
        songFile = filename;

        VeanAudioEngine.getInstance().startEngine();

        new Thread(mPlayRun).start();

        new Thread(mRecordRun).start();
    }

    //开启播放线程
    String songFile="";
    private Runnable mPlayRun = new Runnable() {

        @Override
        public void run() {
            VeanAudioEngine.getInstance().createPitch(SAMPLE_RATE, CHANNELS);

            // Each decode path gets its own buffer: the first holds MediaCodec output and the
            // second holds VeanAudioEngine decoder output.
            DataBuffer buffer1 = new DataBuffer(SAMPLE_RATE);
            DataBuffer buffer2 = new DataBuffer(SAMPLE_RATE);

            // Looping is off, so each decode ends at the song's end. Both decode threads read the
            // same file.
            DownloadDecoder decoder = new DownloadDecoder( mContext, buffer1, buffer2, false );


            decoder.startPlay1(songFile);
            decoder.startPlay2(songFile);

            //	AudioFormat.ENCODING_PCM_8BIT 每次取一个字节
            //AudioFormat.ENCODING_PCM_16BIT 每次取两个字节
            //AudioFormat.CHANNEL_CONFIGURATION_STEREO 双声道, 单声道为AudioFormat.CHANNEL_CONFIGURATION_MONO

            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, mMinSize, AudioTrack.MODE_STREAM);
            track.play();

            byte[] left1 = new byte[SIZE];
            byte[] left2 = new byte[SIZE];

            byte[] out = new byte[SIZE];

            // Waits, checking every 200 ms, until both buffers hold more than 30000 bytes, about
            // 170 ms at 176400 bytes a second. A stop ends the wait early.
            while (!mIsStop && ( buffer1.getLen() <= 30000 || buffer2.getLen() <= 30000)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (!mIsStop) {
                if (mPause) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Both reads are made only when both buffers hold a block, and a block is played
                // only when both succeed. This keeps the two streams aligned without losing a block
                // of one while the other is not ready.
                boolean ret1 = buffer2.getLen() >= SIZE && buffer1.getData(left1);
                boolean ret2 = ret1 && buffer2.getData(left2);

                if (ret1 && ret2) {
                    // The flag is read once per block so the whole block comes from one stream.
                    // True plays the second stream, false plays the first.
                    boolean org = mIsOrg;

                    // The music file always receives the first stream's block before any pitch
                    // shift, whichever stream is heard.
                    Message.obtain(mThread.mHandler, 1, left1.clone()).sendToTarget();

                    if (!org) {
                        int bytes = 0;
                        // A pitch of zero skips processing. If processing yields no bytes, the
                        // unshifted block is played instead.
                        if (mPitch != 0) {
                            bytes = VeanAudioEngine.getInstance().processPitch(left1, left1.length, out);
                        }
                        if ( bytes > 0) {
                            track.write(out, 0, bytes);
                        } else {
                            track.write(left1, 0, left1.length);
                        }
                    } else {
                        int bytes = 0;
                        if (mPitch != 0) {
                            bytes = VeanAudioEngine.getInstance().processPitch(left2, left2.length, out);
                        }
                        if (bytes > 0) {
                            track.write(out, 0, bytes);
                        } else {
                            track.write(left2, 0, left2.length);
                        }
                    }
                    mPlaySize += SIZE;

                    if (!mCanWriteRec) {
                        mCanWriteRec = true;
                    }

                    // Played bytes divided by 176400 bytes per second give milliseconds, then
                    // PLAY_DELAY is subtracted. After 25 blocks mPlaySize is 176400, so the
                    // reported time is 1000 minus PLAY_DELAY, and early values can be negative.
                    long time = (long) (mPlaySize * 1000f / (SAMPLE_RATE * CHANNELS * 16 / 8) ) - Constants.PLAY_DELAY;
                    mCallback.onTime(time);

                    Apps.mIsStart =true;
                    Log.i("mIsStart","mIsStart--------------->"+Apps.mIsStart);

                }
            }

            // Reached only after stop. The decoders are stopped so their threads leave their
            // waits, and then the track is released.
            VeanAudioEngine.getInstance().destroyPitch();

            decoder.stopPlay();

            track.stop();
            track.release();

        }
    };

    /**
     * Owns both output files and the gain-control and noise-suppression state. All writes run on
     * this thread's looper in message order: what 0 is captured data, 1 is a played music block,
     * and -1 quits.
     */
    class FileThread extends Thread {
        /**
         * Stays null until the looper is prepared; volatile because other threads read it.
         */
        public volatile Handler mHandler;

        private FileOutputStream recOut, musicOut;

        private byte[] agc = new byte[10240];
        private byte[] ns = new byte[10240];
        @Override
        public void run() {
            super.run();
            try {
                recOut = new FileOutputStream(mContext.getFilesDir() + "/rec.pcm");
                musicOut = new FileOutputStream(mContext.getFilesDir() + "/music.pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Set up for the same 44100 Hz stereo format as the blocks the thread receives.
            VeanAudioEngine.getInstance().agcInit(SAMPLE_RATE, CHANNELS, 3, 40);
            VeanAudioEngine.getInstance().nsInit(SAMPLE_RATE, CHANNELS, 1);

            Looper.prepare();

            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == -1) {
                        mHandler.getLooper().quit();
                    } else if (msg.what == 0) {

                        if (recOut != null) {
                            try {

                                int size = msg.arg1;
                                if ( size > 0) {
                                    byte[] src = (byte[]) msg.obj;

                                    // Captured data goes through gain control and then noise
                                    // suppression. A stage that returns 0 or less drops the block,
                                    // and the 10240-byte work buffers exceed one 7056-byte block.
                                    int agcSize = VeanAudioEngine.getInstance().agcProcess(src, size, agc);

                                    if (agcSize > 0) {
                                        int nsSize = VeanAudioEngine.getInstance().nsProcess(agc, agcSize, ns);

                                        if (nsSize > 0) {
                                            recOut.write(ns, 0, nsSize);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (msg.what == 1) {

                        if (musicOut != null) {
                            try {
                                musicOut.write((byte[]) msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            };

            // Blocks until the quit message arrives. Only after that are the files closed, AGC and
            // NS destroyed, and dealFinish called.
            Looper.loop();

            try {
                if (recOut != null) {
                    recOut.close();
                }
                if (musicOut != null) {
                    musicOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            VeanAudioEngine.getInstance().agcDestroy();
            VeanAudioEngine.getInstance().nsDestroy();


            mCallback.dealFinish();
        }
    }


    /**
     * The quit is delayed by 1 s so that blocks sent while the other threads reach their next stop
     * check are written first. If the file thread has no handler yet, no quit is sent and
     * dealFinish is not reached.
     */
    public void destroy() {
        mIsStop = true;
        VeanAudioEngine.getInstance().releaseEngine();
        if (mThread == null) {
            return;
        }

        if (mThread.mHandler == null) {
            return;
        }

        mThread.mHandler.sendEmptyMessageDelayed(-1, 1000);
    }

    public void setOrg(boolean isOrg) {
        mIsOrg = isOrg;
    }

    /**
     * Reports the earback state set by the headset check in the constructor or by setCanEarback.
     */
    public boolean setEarback( boolean open) {
        if (mCanEarback) {
            return true;
        }

        return false;
    }

    /**
     * Stores the pitch for the playback loop, where zero turns processing off, and passes it to
     * the engine.
     */
    public void setPitch(int pitch) {
        this.mPitch = pitch;
        VeanAudioEngine.getInstance().setPitch(pitch);
    }

    public int getPitch() {
        return this.mPitch;
    }

    /**
     * While paused, the playback and capture loops sleep in 10 ms steps, and the decoders keep
     * filling until their buffers have no room.
     */
    public void pause() {
        this.mPause = true;
    }

    public void resume() {
        this.mPause = false;
    }

    public void reStart() {
        VeanAudioEngine.getInstance().reStartEngine();
    }

    /**
     * Routes output to headphones or speaker through Prirotor and records the choice for
     * setEarback.
     */
    public void setCanEarback(boolean canEarback) {
        mCanEarback = canEarback;
        if ( mCanEarback) {
            Prirotor.getInstance().routeAudioTo(Prirotor.HEADPHONE,false);
        } else {
            Prirotor.getInstance().routeAudioTo(Prirotor.SPEAKER,false);
        }

    }
}
