/*
 * Decodes a song file that already sits under Constant.FILE_PATH into two PCM buffers on two
 * worker threads. startPlay1 uses the platform MediaExtractor and MediaCodec to fill the first
 * buffer; startPlay2 feeds 128-byte file chunks to VeanAudioEngine's decoder to fill the second.
 * Each thread waits whenever its buffer lacks room, so the consumer sets the pace. When a thread
 * finishes its file, looping was requested and stopPlay has not been called, it launches a fresh
 * thread that decodes the file again from the start. The volatile stop flag is false after the
 * four-argument constructor, and once stopPlay sets it, the shown code never clears it.
 */
package com.valtavia.wxl.musicapp.score;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.valtavia.wxl.musicapp.download.Constant;
import com.prirotor.music.VeanAudioEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DownloadDecoder {
    private Context mContext;
    private DataBuffer mDataBuffer1;
    private DataBuffer mDataBuffer2;

    private boolean mLoop = false;
    private volatile boolean mIsStop;
    /**
     * Set to true by startPlay2's thread once the file is open; the shown code never resets it.
     */
    public boolean mIsStart = false;

    /**
     * Leaves the context and buffers unset, so the start methods need an instance built with the
     * four-argument constructor.
     */
    public DownloadDecoder() {
    }

    public DownloadDecoder(Context context, DataBuffer buff1, DataBuffer buff2, boolean loop) {
        this.mContext = context;
        this.mDataBuffer1 = buff1;
        this.mDataBuffer2 = buff2;
        this.mLoop = loop;
        this.mIsStop = false;
    }

    /**
     * Returns at once. The thread exits when the codec reports end of stream or stopPlay is
     * called, or early if the file cannot be opened, has no audio track, or no decoder can be
     * created for its type.
     */
    public void startPlay1(final String fileName) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    new File(Constant.FILE_PATH).mkdirs();

                    MediaExtractor extractor = new MediaExtractor();
                    MediaFormat format = null;
                    try {
                        extractor.setDataSource(Constant.FILE_PATH + fileName);
                        int numTracks = extractor.getTrackCount();
                        for (int i = 0; i < numTracks; ++i) {
                            MediaFormat trackFormat = extractor.getTrackFormat(i);
                            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("audio")) {
                                extractor.selectTrack(i);
                                format = trackFormat;
                                break;
                            }
                        }

                        // no audio track: nothing to decode
                        if (format == null) {
                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    MediaCodec codec = null;
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    try {
                        codec = MediaCodec.createDecoderByType(mime);
                        codec.configure(format, null, null, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    codec.start();

                    // Each pass queues one input sample and then drains every output buffer that
                    // is ready before queuing more, until the codec hands back the end of stream.
                    boolean inputDone = false;
                    boolean outputDone = false;
                    while (!mIsStop && !outputDone) {
                        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                        // If no input buffer frees up within 10 ms, or the end of stream is already
                        // queued, the pass only drains output.
                        int inputBufIndex = inputDone ? -1 : codec.dequeueInputBuffer(10 * 1000);

                        if (inputBufIndex >= 0) {
                            ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex];
                            inputBuffer.clear();

                            // A negative size means the extractor has no samples left. An empty
                            // end-of-stream buffer is queued, and from then on each pass only
                            // drains output.
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) {
                                codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                extractor.advance();
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(inputBufIndex, 0, sampleSize, 0, 0);
                                extractor.advance();
                            }
                        }

                        int outputBufIndex = codec.dequeueOutputBuffer(info, 10 * 1000);
                        // Drains every output buffer that becomes ready within 10 ms of each
                        // dequeue. A negative index, including the codec's format or buffer-change
                        // codes, ends the inner loop, and the next outer pass fetches the buffer
                        // arrays again.
                        while (outputBufIndex >= 0 && !mIsStop) {
                            ByteBuffer outbuffer = codecOutputBuffers[outputBufIndex];

                            if (info.size > 0) {
                                byte[] buf = new byte[info.size];
                                outbuffer.get(buf);
                                outbuffer.clear();

                                // Polls every 10 ms until getLeft() exceeds this chunk's length.
                                // On stop the chunk is dropped rather than pushed.
                                while (mDataBuffer1.getLeft() <= buf.length && !mIsStop) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!mIsStop) {
                                    mDataBuffer1.pushData(buf);
                                }
                            }

                            codec.releaseOutputBuffer(outputBufIndex, false);

                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                outputDone = true;
                                break;
                            }
                            outputBufIndex = codec.dequeueOutputBuffer(info, 10 * 1000);
                        }
                    }

                    codec.flush();
                    codec.release();
                    extractor.release();

                    // The restart happens only after the codec and extractor are released, so each
                    // pass owns fresh resources on its own thread.
                    if (mLoop&& !mIsStop) {
                        startPlay1(fileName);
                    }

                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Follows the same stop and loop rules as startPlay1, but decodes through VeanAudioEngine's
     * native decoder into the second buffer.
     */
    public void startPlay2(final String fileName) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    new File(Constant.FILE_PATH).mkdirs();
                    RandomAccessFile file1 = new RandomAccessFile(new File(Constant.FILE_PATH + fileName), "r");
                    FileChannel mFC = file1.getChannel();

                    byte[] datas = new byte[128];

                    mIsStart = true;

                    ByteBuffer tmpBuffer = ByteBuffer.allocate(4);
                    byte[] tmp = new byte[4];
                    // Peeks at the first four bytes for the ID3 signature. The position is then
                    // reset to 0 so the 10-byte header read below starts at the file's start.
                    mFC.read(tmpBuffer);
                    tmpBuffer.rewind();
                    tmpBuffer.get(tmp);
                    tmpBuffer.clear();

                    mFC.position(0);

                    // skip an ID3 tag header if present
                    if (tmp[0] == 'I' && tmp[1] == 'D' && tmp[2] == '3') {
                        ByteBuffer fileBuffer = ByteBuffer.allocate(10);
                        byte[] inbytes = new byte[10];
                        mFC.read(fileBuffer);
                        fileBuffer.rewind();
                        fileBuffer.get(inbytes);
                        fileBuffer.clear();

                        int offset = 0;
                        // Bytes 6 to 9 form the tag size in 7-bit groups. The loop folds in the
                        // first three, and the fourth plus the 10-byte header are added after it.
                        // For bytes 0,0,1,0 this gives 128, then 138, which is where the audio
                        // begins.
                        for (int k = 6; k < 9; k++) {
                            offset = (offset + inbytes[k]) * 128;
                        }

                        offset += 10;
                        offset += inbytes[9];
                        mFC.position(offset);
                    }

                    VeanAudioEngine.getInstance().createDecoder(128);

                    ByteBuffer byteBuffer = ByteBuffer.allocate(128);
                    int size;
                    while (!mIsStop) {
                        byteBuffer.clear();
                        // A short read at the end still copies all 128 buffer bytes into datas,
                        // and size tells the decoder how many of them are valid.
                        size = mFC.read(byteBuffer);
                        if (size <= 0) {
                            break;
                        }

                        byteBuffer.rewind();
                        byteBuffer.get(datas);

                        // A null result means no PCM is ready from this chunk, so nothing is
                        // pushed or waited for.
                        byte[] left = VeanAudioEngine.getInstance().decode2pcm(datas, size);


                        if (left != null) {

                            while (mDataBuffer2.getLeft() <= left.length && !mIsStop) {
                                Thread.sleep(10);
                            }

                            if (!mIsStop) {
                                mDataBuffer2.pushData(left);
                            }
                        }

                    }

                    // The native decoder is closed before any restart, so the restarted thread's
                    // createDecoder begins from a fresh state.
                    VeanAudioEngine.getInstance().closeDecoder();

                    mFC.close();

                    if (mLoop && !mIsStop) {
                        startPlay2(fileName);
                    }

                } catch (Exception e) {

                }

            }
        }.start();
    }

    public void stopPlay() {
        mIsStop = true;
    }
}
