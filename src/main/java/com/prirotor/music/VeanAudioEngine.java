package com.prirotor.music;

import android.content.Context;

/**
 * Singleton facade over the native audio code; every call is forwarded with nativeHandle, the
 * engine address Prirotor.init writes into it.
 */
public class VeanAudioEngine {
    private long nativeHandle;
    private EarEngine earEngine;

    /**
     * Volatile, so a thread passing the unlocked null check in getInstance sees the instance
     * whole.
     */
    private static volatile VeanAudioEngine instance;
    public static VeanAudioEngine getInstance(){
        if (instance == null) {
            synchronized (VeanAudioEngine.class) {
                if (instance == null) {
                    // earEngine is set before the instance is published, so no thread sees it null.
                    VeanAudioEngine engine = new VeanAudioEngine();
                    engine.earEngine = new EarEngine();
                    instance = engine;
                }
            }
        }
        return instance;
    }

    //#region 耳返
    //创建
	public int createEngine(Context context, int frequency, int nchannels){
        // Must run before startEngine, setEarback, the read calls and releaseEngine, since those
        // take no handle and act on what this created.
        return earEngine.createEngine(nativeHandle, context, frequency, nchannels);
    }
    //开始
	public void startEngine(){
        earEngine.startEngine();
    }
    //开启/关闭耳返
	public void setEarback(boolean isEar){
        earEngine.setEarback(isEar);
    }
    //重启
	public void reStartEngine(){
        earEngine.reStartEngine();
    }
    //读取数据
	public int readEngineData(byte[] pcm, int inputLength){
        return earEngine.readEngineData(pcm, inputLength);
    }
    //读取最后的数据
	public int readEngineLastData(byte[] pcm, int inputLength){
        return earEngine.readEngineLastData(pcm, inputLength);
    }
    //销毁
	public void releaseEngine(){
        earEngine.releaseEngine();
    }
    //#endregion

    //#region 解码、编码、重采样、音效处理
    //创建解码器
	public int createDecoder(int roomType){
        // The decoder, encoder, resampler, effect, pitch, AGC and noise-suppression pairs each
        // keep one active instance; create must precede process, and destroy ends it.
        return AudioJni.createDecoder(nativeHandle, roomType);
    }
    //解码
	public byte[] decode2pcm(byte[] inputMp3, int length){
        return AudioJni.decode2pcm(inputMp3, length);
    }
    //销毁解码器
    public void closeDecoder(){
        AudioJni.closeDecoder();
    }
    //创建编码
    public int createEncoder(int channels, int sampleRate, int bitRate, int mode){
        return AudioJni.createEncoder(nativeHandle, channels, sampleRate, bitRate, mode);
    }
    //编码
    public int encode2mp3(byte[] pcmData, int samples, byte[] result){
        // The int return value is passed through unchanged; result must be large enough for the
        // encoded output.
        return AudioJni.encode2mp3(pcmData, samples, result);
    }
    //销毁编码器
    public void closeEncoder(){
        AudioJni.closeEncoder();
    }
    //创建重采样
    public int createResample(int inRate, int inChannels, int outRate, int outChannels){
        return AudioJni.createResample(nativeHandle, inRate, inChannels, outRate, outChannels);
    }
    //销毁重采样
    public void destroyResample(){
        AudioJni.destroyResample();
    }
    //重采样
    public int resample(byte[] in, int inSize, byte[] out){
        // out must be sized for the output rate and channel count given to createResample.
        return AudioJni.resample(in, inSize, out);
    }
    //混音
    public byte[] mix(byte[] audioBufferA, int bufferASize, float gainA, byte[] audioBufferB, int bufferBSize, float gainB){
        return AudioJni.mix(audioBufferA, bufferASize, gainA, audioBufferB, bufferBSize, gainB);
    }
    //转双声道
    public byte[] toStereo(byte[] inputBuffer, int size){
        return AudioJni.toStereo(inputBuffer, size);
    }
    //创建特效
    public int effectCreate(int sampleRate, int channels) {
        return AudioJni.effectCreate(nativeHandle, sampleRate, channels);
    }
    //销毁
    public void effectDestroy() {
        AudioJni.effectDestroy();
    }
    //处理
    public void effectProcess(byte[] data) {
        AudioJni.effectProcess(data);
    }
    //设置类型
    public void effectSetReverbType(int type) {
        AudioJni.effectSetReverbType(type);
    }
    //设置音调
    public void setPitch(float pitch) {
        AudioJni.setPitch(pitch);
    }
    //设置频率
    public void setRate(int rate) {
        AudioJni.setRate(rate);
    }
    //处理数据
    public int processPitch(byte[] pcmInput, int size, byte[] pcmOutput){
        return AudioJni.processPitch(pcmInput, size, pcmOutput);
    }
    //创建变调
    public int createPitch(int sampleRate, int channels) {
        return AudioJni.createPitch(nativeHandle, sampleRate, channels);
    }
    //销毁
    public void destroyPitch() {
        AudioJni.destroyPitch();
    }
    //音量
    //初始化
    public int agcInit(int channelsNum, int target_level_dbfs, int compression_gain_db, int limiter_enable) {
        // Integer flag, not boolean; the dBFS and dB values are passed through unchanged.
        return AudioJni.agcInit(nativeHandle, channelsNum, target_level_dbfs, compression_gain_db, limiter_enable);
    }
    //处理
    public int agcProcess(byte[] inputData, int inputDataLen, byte[] outputData) {
        return AudioJni.agcProcess(inputData, inputDataLen, outputData);
    }
    //销毁
    public void agcDestroy(){
        AudioJni.agcDestroy();
    }
    //降噪
    //初始化
    public int nsInit(int rate, int channels, int level) {
        return AudioJni.nsInit(nativeHandle, rate, channels, level);
    }
    //处理
    public int nsProcess(byte[] audioSamples, int nSamples, byte[] audioSamplesLow) {
        // The second argument is passed through as nSamples.
        return AudioJni.nsProcess(audioSamples, nSamples, audioSamplesLow);
    }
    //销毁
    public void nsDestroy(){
        AudioJni.nsDestroy();
    }
    //#endregion
}
