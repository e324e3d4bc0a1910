/*
 * Decodes one song in two parallel ways into two PCM buffers supplied by the caller. startPlay1
 * runs the platform MediaExtractor and MediaCodec on a new thread and fills the first buffer.
 * startPlay2 feeds 128-byte file chunks to VeanAudioEngine's decoder on another thread and fills
 * the second. Both first create the Constant.FILE_PATH directory, copy the named asset into
 * getFilesDir(), and then open the file under Constant.FILE_PATH. Each start clears the shared
 * volatile stop flag and stopPlay sets it; every decode and wait loop checks it so it can exit.
 */
package com.valtavia.wxl.musicapp.score;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.valtavia.wxl.musicapp.download.Constant;
import com.prirotor.music.VeanAudioEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Decoder {
	private Context mContext;
	private DataBuffer mDataBuffer1;
	private DataBuffer mDataBuffer2;
	
	private boolean mLoop = false;
	private volatile boolean mIsStop;
	
	public Decoder( Context context, DataBuffer buff1, DataBuffer buff2, boolean loop){
		this.mContext = context;
		this.mDataBuffer1 = buff1;
		this.mDataBuffer2 = buff2;
		this.mLoop = loop;
		this.mIsStop = false;
	}
	
	/**
	 * Returns at once. The thread ends when the codec reports end of stream or stopPlay is called,
	 * or early if the file has no audio track or no decoder can be created for its type.
	 */
	public void startPlay1( final String fileName ) {
		mIsStop = false;
		new Thread() {
			public void run() {
				super.run();
				try {
					new File(Constant.FILE_PATH).mkdirs();
					copyFile(fileName);

					MediaExtractor extractor = new MediaExtractor();
					MediaFormat format = null;
					try {
						extractor.setDataSource(Constant.FILE_PATH + fileName);
						int numTracks = extractor.getTrackCount();
						for (int i = 0; i < numTracks; ++i) {
							MediaFormat trackFormat = extractor.getTrackFormat(i);
							String mime = trackFormat.getString(MediaFormat.KEY_MIME);
							// Only the first track whose MIME type starts with audio is selected,
							// so the extractor returns samples of that track alone.
							if (mime.startsWith("audio")) {
								extractor.selectTrack(i);
								format = trackFormat;
								break;
							}
						}

						// no audio track: nothing to decode
						if ( format == null) {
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

					// Each pass feeds at most one input buffer and then drains all output that is
					// ready, so input and output move forward together, until the codec hands back
					// the end of stream.
					boolean inputDone = false;
					boolean outputDone = false;
					while (!mIsStop && !outputDone) {
						ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
						ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
						MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

						// A 10 ms timeout with no free input buffer, or an end of stream already
						// queued, leaves the pass to drain output only.
						int inputBufIndex = inputDone ? -1 : codec.dequeueInputBuffer( 10* 1000);

						if ( inputBufIndex >= 0) {
							ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex];
							inputBuffer.clear();

							int sampleSize = extractor.readSampleData(inputBuffer, 0);
							// A negative size means no samples are left, so an empty buffer
							// flagged as end of stream tells the codec to finish.
							if ( sampleSize < 0 ) {
								codec.queueInputBuffer( inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM );
								extractor.advance();
								inputDone = true;
							} else {
								codec.queueInputBuffer(inputBufIndex, 0, sampleSize, 0, 0);
								extractor.advance();
							}
						}

						int outputBufIndex = codec.dequeueOutputBuffer( info, 10* 1000);
						while (outputBufIndex >= 0 && !mIsStop) {
							ByteBuffer outbuffer = codecOutputBuffers[outputBufIndex];

							if (info.size > 0) {
								byte[] buf = new byte[info.size];
								outbuffer.get(buf);
								outbuffer.clear();
                                
								// The thread polls every 10 ms until getLeft() exceeds this
								// chunk's length, so decoding runs only as fast as the consumer
								// drains the buffer. If a stop arrives during the wait, the chunk
								// is dropped.
								while( mDataBuffer1.getLeft() <= buf.length &&  !mIsStop ) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
                                
								if ( !mIsStop ) {
									mDataBuffer1.pushData(buf);
								}
							}

							// The output buffer goes back to the codec only after its bytes are
							// copied out. The end-of-stream check follows, so the last buffer is
							// still consumed.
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

				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Uses the same threading and stop rules as startPlay1, but the decoding is done by
	 * VeanAudioEngine's native decoder and its PCM goes to the second buffer.
	 */
	public void startPlay2( final String fileName ) {
		mIsStop = false;
		new Thread() {
			public void run() {
				super.run();
				try {
					new File(Constant.FILE_PATH).mkdirs();
					copyFile(fileName);
					
					RandomAccessFile file1 = new RandomAccessFile(new File(Constant.FILE_PATH + fileName), "r");
					FileChannel mFC = file1.getChannel();

					byte[] datas = new byte[128];

					ByteBuffer tmpBuffer = ByteBuffer.allocate(4);
					byte[] tmp = new byte[4];
					// The first four bytes are peeked to detect the ID3 signature. The position is
					// then reset to 0 so the 10-byte header read below starts at the file's start.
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
					     // Bytes 6 to 9 hold the tag size as four 7-bit groups. The loop folds in
					     // the first three, and the lines below add the fourth plus the 10-byte
					     // header. For bytes 0,0,2,1 the loop gives 256, then 266, then 267, where
					     // the audio begins.
					     for(int k = 6; k < 9; k++) {
							offset = (offset + inbytes[k]) * 128;
				    	 }
					     
						 offset += 10;
						offset += inbytes[9];
						mFC.position(offset);
					}

					VeanAudioEngine.getInstance().createDecoder( 128 );
			        
			        ByteBuffer byteBuffer = ByteBuffer.allocate(128);
					int size ;
					while (!mIsStop) {
						byteBuffer.clear();
						// A read near the end may return fewer than 128 bytes. datas still
						// receives all 128 bytes of the buffer, and size tells the decoder how
						// many are valid.
						size = mFC.read(byteBuffer);
						if (size <= 0) {
							break;
						}

						byteBuffer.rewind();
						byteBuffer.get(datas);
						
						// A null result means this chunk produced no PCM yet, and nothing is
						// pushed.
						byte[] left =VeanAudioEngine.getInstance().decode2pcm( datas, size );
						
						
						if ( left != null) {
							
							while( mDataBuffer2.getLeft() <= left.length &&  !mIsStop ) {
								Thread.sleep(10);
							}
							
							if ( !mIsStop ) {
								mDataBuffer2.pushData(left);
							}
						}
						
					}
					
					VeanAudioEngine.getInstance().closeDecoder();
					
					mFC.close();
					
				} catch (Exception e) {

				}

			}
		}.start();
	}

	public void stopPlay() {
		mIsStop = true;
	}

	/**
	 * Copies the asset of the same name into getFilesDir() in 4096-byte pieces. An IOException is
	 * printed and the copy is abandoned.
	 */
	private void copyFile(String assetFileName) {
		try {
			InputStream is = mContext.getAssets().open(assetFileName);
			int size;
			byte[] tmp = new byte[4096];
			
			FileOutputStream fos = new FileOutputStream(new File( mContext.getFilesDir() + "/" + assetFileName));
			while ( (size = is.read(tmp) ) != -1) {
				fos.write(tmp, 0, size);
			}
			
			fos.flush();
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
