/*
 * A singleton that forwards each score call unchanged to the VeaReader statics, so the native
 * state behind it is shared across the whole process. create is the only call that passes
 * nativeHandle.
 */
package com.prirotor.score;

/**
 * Thin singleton over VeaReader; create receives nativeHandle, the engine address Prirotor.init
 * writes into it.
 */
public class VeanScoreEngine {
    private static VeanScoreEngine mInstance;
    private long nativeHandle;
    public static VeanScoreEngine getInstance(){
        if (mInstance == null){
            synchronized (VeanScoreEngine.class){
                if (mInstance == null){
                    mInstance = new VeanScoreEngine();
                }
            }
        }
        return mInstance;
    }
    //创建引擎
    public int create(byte[] vea,int sampleRate,double ex){
        // ScoreRenderer treats a return of 1 as success.
        return VeaReader.create(nativeHandle,vea,sampleRate,ex);
    }
    //销毁引擎
    public void destroy(){
        VeaReader.destroy();
    }
    //设置绘制布局参数
    public void calc(int msPrePx, int xOffsetPx, int viewHeight,int blockHeight){
        VeaReader.calc(msPrePx,xOffsetPx,viewHeight,blockHeight);
    }
    //获取命中矩形
    public int calHitInfo(int [] drawRect,int time){
        // Fills drawRect with start x, end x and y for the given time. ScoreRenderer ignores the
        // returned value.
        return VeaReader.calHitInfo(drawRect,time);
    }
    //获取录音位置
    public int calRecInfo(final int wordIndex,final int blockWidth,final int recordTime){
        // ScoreRenderer reads -2 as no new segment and any other value as a candidate cursor
        // position.
        return VeaReader.calRecInfo(wordIndex,blockWidth,recordTime);
    }
    //判断位置是否合法
    public boolean isPositionValid(int position){
        return VeaReader.isPositionValid(position);
    }
    //获得标准矩形
    public void getStandardRect(int wordIndex,int [] standardRect){
        VeaReader.getStandardRect(wordIndex,standardRect);
    }
    //得到列表大小
    public int getListSize(){
        return VeaReader.getListSize();
    }
    //获得最大位置
    public int getMaxPos(){
        // Used as the divisor for the vertical scale when the cursor is drawn.
        return VeaReader.getMaxPos();
    }
    //获得虚拟位置
    public int getFictitiousPos(){
        return VeaReader.getFictitiousPos();
    }
    //得到当前字索引
    public int getCurrentWordIndex(final int time){
        // ScoreRenderer reads -1 as no word at this time.
        return VeaReader.getCurrentWordIndex(time);
    }
    //获取评分
    public float getScore(){
        return VeaReader.getScore();
    }
    //获得阶段分数
    public float getParagraphScore(int paraBegin,int paraEnd){
        return VeaReader.getParagraphScore(paraBegin,paraEnd);
    }
    //输入录音
    public int feedRecordBuffer(byte[] recordBuffer,int recordLength){
        return VeaReader.feedRecordBuffer(recordBuffer,recordLength);
    }
    //重置
    public void reset(long time) {
        VeaReader.reset(time);
    }
}
