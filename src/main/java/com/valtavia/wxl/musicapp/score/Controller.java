/*
 * Runs a record-and-play session on the audio engine. The constructor reads the device's output
 * rate, buffer size and audio features, sets the static delays in Constants, creates the engine
 * and loads the score file into the CustomView. start() launches FileThread, whose Handler writes
 * rec.pcm and music.pcm, and then either a play thread plus a record thread or a record-only
 * thread. Those threads read microphone data or decoded music, hand copies to FileThread as
 * messages and report elapsed time through Callback.onTime. destroy() sets mIsStop, which ends
 * every loop, and queues a message that quits FileThread's looper a second later.
 */
package com.valtavia.wxl.musicapp.score;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valtavia.wxl.musicapp.download.Constant;
import com.prirotor.core.Prirotor;
import com.prirotor.music.VeanAudioEngine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Controller {

    private final int SAMPLE_RATE = 44100;
    private final int SIZE = 7056;
    private String file_name = "";
    private Context mContext;
    private FileThread mThread;
    private Callback mCallback;
    private CustomView mCustomView;
    private byte[] mRecBuff;
    private boolean mCanEarback;
    private int mPlaySize;
    private int mMinSize;
    private boolean mCanWriteRec;
    private boolean mIsOrg = false;
    private int mPitch = 0;
    private volatile boolean mIsStop;
    private int mBestSampleRate = SAMPLE_RATE;
    private int mBestBufferSize = 192;

    public volatile boolean mPause;

    public Controller(Context context, CustomView customView, Callback callback, String file) {
        final AudioManager myAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        file_name = file;
        // Earback is enabled only if a wired headset is plugged in at construction, or later
        // through setCanEarback.
        if (myAudioMgr.isWiredHeadsetOn()) {
            mCanEarback = true;
        }
        boolean lowLatency = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        boolean isPro = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);

        // CustomView.getRecordDelay reads this value: 20 for pro audio, 45 for low latency,
        // otherwise 120.
        if (isPro) {
            Constants.WAVE_DELAY_CUL = 20;
        } else if (lowLatency) {
            Constants.WAVE_DELAY_CUL = 45;
        } else {
            Constants.WAVE_DELAY_CUL = 120;
        }

        mPause = false;

        String sampleRate = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String framesPerBuffer = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        // Either property may be null, and then the defaults of 44100 and 192 stay in effect. A
        // non-numeric value would throw NumberFormatException.
        if (sampleRate != null) {
            mBestSampleRate = Integer.valueOf(sampleRate);
        }
        if (framesPerBuffer != null) {
            mBestBufferSize = Integer.valueOf(framesPerBuffer);
        }

        mContext = context;
        mPlaySize = 0;
        mCallback = callback;
        VeanAudioEngine.getInstance().createEngine(context,mBestSampleRate,mBestBufferSize);
        // The same size sets the AudioTrack buffer and the PLAY_DELAY computed below.
        mMinSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The fixed delay plus the AudioTrack buffer duration in ms, rounded to an even value;
        // 16-bit stereo uses 4 bytes per frame, so 7056 bytes at 44100 Hz is 40 ms. Each Controller
        // sets it anew, since the field is static.
        Constants.PLAY_DELAY = Constants.PLAY_DELAY_BASE + (int) (mMinSize * 1000f / SAMPLE_RATE / 2 / 2) * 2;
        // Holds 40 ms of one-channel 16-bit input at the device rate, e.g. 48000 Hz gives 3840
        // bytes, matching the one-channel resample input that FileThread sets up.
        mRecBuff = new byte[mBestSampleRate * 2 * 40 / 1000]; //由于输入与输出采样率可能会不同，所以适配
        mCustomView = customView;
        try {
            Log.i("toby","Constant.FILE_PATH+file_name-------------" + Constant.FILE_PATH+file_name);
            // Reads the whole score file into memory. On IOException only a log remains and init
            // is never called on the view.
            InputStream inputStream = new FileInputStream(Constant.FILE_PATH + file_name);
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            inputStream.close();
            mCustomView.init(bytes, mBestSampleRate, Constants.mDiff);
        } catch (IOException e) {
            Log.i("toby","------------>"+ e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Read by mPlayRun and by FileThread's handler; an empty value means record-only mode.
     */
    String songFile = "";
    /**
     * FileThread must start first, because every record and play loop sends to its handler and
     * drops data while the handler is still null.
     */
    public void start(String file)
    {
        mThread = new FileThread();
        mThread.start();
        songFile = file;
        VeanAudioEngine.getInstance().startEngine();
        if(!file.equals("")) {
            new Thread(mPlayRun).start();
            new Thread(mRecordRun).start();
        }else{
            // In record-only mode nothing is played, so recording writes are enabled at once; with
            // a song, mPlayRun enables them after the first block it plays.
            if(!mCanWriteRec) {
                mCanWriteRec = true;
            }
            new Thread(mRecordAloneRun).start();
        }
    }

    /**
     * mIsStop ends all three loops. The looper quit is delayed one second so messages already
     * queued are still written before the files close. If the handler does not exist yet, no quit
     * is sent.
     */
    public void destroy() {
        mIsStop = true;
        VeanAudioEngine.getInstance().releaseEngine();
        if(mThread != null && mThread.mHandler != null) {
            mThread.mHandler.sendEmptyMessageDelayed(-1, 1000);
        }
    }

    public void setOrg(boolean isOrg) {
        mIsOrg = isOrg;
        mIsOrg = false;
    }

    /**
     * Returns false and shows a toast unless earback was allowed by a detected headset or by
     * setCanEarback(true).
     */
    public boolean setEarback(boolean can)
    {
        if (mCanEarback) {
            VeanAudioEngine.getInstance().setEarback(can);
            return true;
        }
        Toast.makeText(mContext,"插入耳机效果更佳哦",Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * A pitch of 0 makes mPlayRun skip processPitch and play blocks unchanged.
     */
    public void setPitch(int pitch)
    {
        mPitch = pitch;
        VeanAudioEngine.getInstance().setPitch(pitch);
    }

    public int getPitch()
    {
        return mPitch;
    }

    /**
     * While set, every loop polls every 10 ms and reads no data, so elapsed time stops advancing.
     */
    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    public void reStart(String file) {
        VeanAudioEngine.getInstance().reStartEngine();
    }

    /**
     * Also decides whether setEarback will succeed.
     */
    public void setCanEarback(boolean canEarback) {
        mCanEarback = canEarback;
        //可耳返时走耳机，否则走扬声器
        if(canEarback){
            Log.i("tosd","555555555555555");
            Prirotor.getInstance().routeAudioTo(Prirotor.HEADPHONE, false);
        }else{
            Log.i("tosd","9999999999999");
            Prirotor.getInstance().routeAudioTo(Prirotor.SPEAKER, false);
        }
    }

    //录音读取线程
    private Runnable mRecordRun = new Runnable() {
        @Override
        public void run() {
            while (!mIsStop) {
                if (mPause) {
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // Returns the number of bytes placed in mRecBuff; the same buffer is reused on
                // each read.
                int len = VeanAudioEngine.getInstance().readEngineData(mRecBuff, mRecBuff.length);
                // 解析出录音数据则进行反馈
                if (len > 0 && mCanWriteRec && mThread.mHandler != null) {
                    // The writer thread handles the message later, so it gets a copy; arg1 carries
                    // the valid length.
                    Message msg = Message.obtain(mThread.mHandler, 0, len, 0, mRecBuff.clone());
                    msg.sendToTarget();
                    Log.i("toby","mRecBuff------------>" + mRecBuff);
                    Log.i("toby","len------------>" + len);
                    mCustomView.feedRecordBuffer(mRecBuff, len);
                }
            }
        }
    };

    //录音读取线程
    private Runnable mRecordAloneRun = new Runnable() {
        @Override
        public void run() {
            while (!mIsStop) {
                if (mPause) {
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                int len = VeanAudioEngine.getInstance().readEngineData(mRecBuff, mRecBuff.length);
                // 解析出录音数据则进行反馈
                if (len > 0 && mCanWriteRec && mThread.mHandler != null) {
                    Message msg = Message.obtain(mThread.mHandler, 0, len, 0, mRecBuff.clone());
                    msg.sendToTarget();
                    mCustomView.feedRecordBuffer(mRecBuff, len);
                    //显示当前时间: at 44100 the writer thread reports none, so it is counted here as
                    // the writer counts it, in 44100 Hz stereo bytes
                    if (mBestSampleRate == SAMPLE_RATE) {
                        // Example: a 3528-byte read (40 ms of one-channel data at 44100) adds
                        // 7056, which the formula below turns into 40 ms.
                        mPlaySize += len * 2;
                        long curTime = (long) (mPlaySize * 1000f / (SAMPLE_RATE * 4)) - Constants.PLAY_DELAY;
                        mCallback.onTime(curTime);
                    }
                }
            }
        }
    };

    private Runnable mPlayRun = new Runnable() {
        @Override
        public void run() {
            // Pitch shifting runs at 44100 Hz on two channels, the format of the decoded blocks.
            VeanAudioEngine.getInstance().createPitch(SAMPLE_RATE, 2);
            // Both buffers are filled from the one file, as SingController does.
            DataBuffer buf0 = new DataBuffer(44100);
            DataBuffer buf1 = new DataBuffer(44100);
            DownloadDecoder decoder = new DownloadDecoder(mContext, buf0, buf1, false);
            decoder.startPlay1(songFile);
            decoder.startPlay2(songFile);

            AudioTrack track;

            // Uses mMinSize, the same buffer size that went into PLAY_DELAY.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, mMinSize, AudioTrack.MODE_STREAM);

            track.play();
            // 7056 bytes is 1764 stereo frames, 40 ms at 44100 Hz.
            byte[] inBytes0 = new byte[SIZE];
            byte[] inBytes1 = new byte[SIZE];
            byte[] outBytes = new byte[SIZE];
            if(!songFile.equals("")) {
                // Pre-buffers until each buffer holds more than 30000 bytes (about 170 ms of
                // stereo audio at 44100), checking every 200 ms; calling destroy() also ends the
                // wait.
                while (!mIsStop && (buf0.getLen() <= 30000 || buf1.getLen() <= 30000)) {
                    Log.i("tosd", "isOrg============" + buf0.getLen());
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
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // Reads only when both buffers hold a block, so no block of one is lost while
                    // the other is not ready.
                    boolean isOk0 = buf1.getLen() >= SIZE && buf0.getData(inBytes0);
                    boolean isOk1 = isOk0 && buf1.getData(inBytes1);
                    if (isOk0 && isOk1) {
                        boolean isOrg = mIsOrg;
                        Log.i("tosd", "isOrg============" + isOrg);
                        // The block from buf0 always goes to music.pcm, whichever block is played.
                        Message msg = Message.obtain(mThread.mHandler, 1, inBytes0.clone());
                        msg.sendToTarget();
                        if (!isOrg) {
                            Log.i("tosd", "mPitch============" + mPitch);
                            int len = 0;
                            // When pitch is 0, or processPitch returns 0 or less, the unprocessed
                            // block is written instead.
                            if (mPitch != 0) {
                                len = VeanAudioEngine.getInstance().processPitch(inBytes0, SIZE, outBytes);
                            }
                            if (len > 0) {
                                track.write(outBytes, 0, len);
                            } else {
                                track.write(inBytes0, 0, SIZE);
                            }
                        } else {
                            Log.i("tosd", "mPitch============" + mPitch);
                            int len = 0;
                            if (mPitch != 0) {
                                len = VeanAudioEngine.getInstance().processPitch(inBytes1, SIZE, outBytes);
                            }
                            Log.i("tosd", "len============" + len);
                            if (len > 0) {
                                track.write(outBytes, 0, len);
                            } else {
                                track.write(inBytes1, 0, SIZE);
                            }
                        }
                        // Counts SIZE for every block even when processing returned another
                        // length. Example: after 25 blocks, 176400 bytes gives 1000 ms minus
                        // PLAY_DELAY.
                        mPlaySize += SIZE;
                        // rec.pcm therefore never starts before the first music block has been
                        // written.
                        if (!mCanWriteRec) {
                            mCanWriteRec = true;
                        }
                        //显示当前时间
                        long curTime = (long) (mPlaySize * 1000f / (SAMPLE_RATE * 4)) - Constants.PLAY_DELAY;
                        mCallback.onTime(curTime);
                    }
                }
            }
            // Runs once a stop ends the loop, releasing the pitch processor, the decoder and the
            // track.
            VeanAudioEngine.getInstance().destroyPitch();
            decoder.stopPlay();
            track.stop();
            track.release();
        }
    };

    /**
     * Runs on its own looper thread and owns the two output files, the resampler, AGC and
     * noise-suppression state, and the handler that the other threads post to.
     */
    class FileThread extends Thread
    {

        /**
         * Scratch buffers reused for every message; they are touched only on this thread.
         */
        private byte[] out = new byte[10240];
        private byte[] agc = new byte[10240];
        private byte[] ns = new byte[10240];
        private FileOutputStream recOut, musicOut;
        public volatile Handler mHandler;

        public void run()
        {
            super.run();
            try {
                // Both files are overwritten each session. If one cannot be opened its stream
                // stays null, and the null checks below skip writes to it.
                recOut = new FileOutputStream(mContext.getFilesDir() + "/rec.pcm");
                musicOut = new FileOutputStream(mContext.getFilesDir() + "/music.pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A resampler is needed only when the device rate differs; it converts one channel at
            // the device rate to two channels at 44100.
            if(mBestSampleRate != SAMPLE_RATE) {
                VeanAudioEngine.getInstance().createResample(mBestSampleRate, 1, SAMPLE_RATE, 2);
            }
            VeanAudioEngine.getInstance().agcInit(SAMPLE_RATE, 2, 3, 40);
            VeanAudioEngine.getInstance().nsInit(SAMPLE_RATE, 2, 0);
            // mHandler is null until this point; the record threads drop their data until then.
            Looper.prepare();
            // what -1 quits the looper, what 0 carries recorded bytes (arg1 is the length, obj a
            // copy), and what 1 carries a music block.
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    if(msg.what == -1) {
                        mHandler.getLooper().quit();
                    } else if(msg.what == 0) {
                        if (recOut != null) {
                            try {
                                int len = msg.arg1;
                                //只有在原始输入采样率不等于输出采样率的时候才有效
                                if (mBestSampleRate != SAMPLE_RATE) {
                                    len = VeanAudioEngine.getInstance().resample((byte[]) msg.obj, len, out);
                                    if (len > 0) {
                                        //AGC规整
                                        len = VeanAudioEngine.getInstance().agcProcess(out, len, agc);
                                        if (len > 0) {
                                            //降噪
                                            len = VeanAudioEngine.getInstance().nsProcess(agc, len, ns);
                                            if (len > 0) {
                                                recOut.write(ns,0,len);
                                                // In record-only mode at a differing rate, time is
                                                // counted here from the 44100 stereo output.
                                                // mRecordAloneRun counts it only at 44100, so
                                                // exactly one of the two counts.
                                                if( songFile.equals("")){
                                                    mPlaySize += len;
                                                    //显示当前时间
                                                    long curTime = (long) (mPlaySize * 1000f / (SAMPLE_RATE * 4)) - Constants.PLAY_DELAY;
                                                    mCallback.onTime(curTime);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // At 44100 Hz the data is only converted to stereo, without
                                    // AGC or noise suppression.
                                    byte[] stereo = VeanAudioEngine.getInstance().toStereo((byte[])msg.obj,len);
                                    recOut.write(stereo);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(msg.what == 1) {
                        if(musicOut != null) {
                            try {
                                musicOut.write((byte[])msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Blocks until the -1 message. Cleanup and dealFinish then run on this thread, not the
            // UI thread.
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
            if(mBestSampleRate != SAMPLE_RATE) {
                VeanAudioEngine.getInstance().destroyResample();
            }
            VeanAudioEngine.getInstance().agcDestroy();
            VeanAudioEngine.getInstance().nsDestroy();
            mCallback.dealFinish();
        }
    }
}
