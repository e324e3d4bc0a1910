/*
 * Draws the pitch score on the engine's surface view: a filled bar left of the play line, the
 * standard note blocks, the user's pitch segments where they overlap a note at the same height,
 * and a ball at the current pitch height. Sizes come from the overridden getters, and the record
 * delay comes from Constants.WAVE_DELAY_CUL, which Controller sets per device.
 */
package com.valtavia.wxl.musicapp.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prirotor.score.ScoreSurfaceView;
import com.prirotor.score.VeanScoreEngine;
import com.prirotor.score.WaveWord;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomView extends ScoreSurfaceView {
    private int[] mStandardDRect = new int[3];
    private Paint mPaint;

    public CustomView(Context context) {
        super(context);
        this.mPaint = new Paint();
        // Stroke width equals the 12 px block height, so each line is drawn as a rounded block.
        this.mPaint.setStrokeWidth(getBlockHeight());
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mPaint = new Paint();
        this.mPaint.setStrokeWidth(getBlockHeight());
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
    }


    /**
     * 录音波形的绘制延迟
     */
    @Override
    public int getRecordDelay(){
        return Constants.WAVE_DELAY_CUL;
    }


    @Override
    public boolean onCustomDraw(Canvas canvas, int waveOffsetPx, int standardListSize, int index, float centerHeight, HashMap<Integer, ArrayList<WaveWord>> waveWordListMap) {
        mPaint.setColor(Color.parseColor("#00C296"));
        // Fills from x = 0 to the 300 px play line at full height.
        canvas.drawRect(0 , 0, getXOffsetPx(),getMeasuredHeight(), mPaint);

        drawPitchBlock(canvas, waveOffsetPx, standardListSize, index, waveWordListMap);


        //画球
        mPaint.setColor(Color.parseColor("#F1EB3B"));
        // The ball sits on the play line with a radius of half the block height, 6 px.
        canvas.drawCircle(getXOffsetPx(),centerHeight,getBlockHeight()/2,mPaint);
        return true;
    }

    /**
     * Starts 20 notes before the current index, skipping negative indices, and stops at the first
     * note that fails isNeedDraw after one has been drawn.
     */
    private void drawPitchBlock(Canvas canvas, int waveOffsetPx, int standardListSize, int index, HashMap<Integer, ArrayList<WaveWord>> hashMap) {
        boolean isDrawn = false;
        for (int standardIndex = index - 20; standardIndex < standardListSize; standardIndex++) {
            if(standardIndex < 0){
                continue;
            }
            // 画当前的标准音块
            VeanScoreEngine.getInstance().getStandardRect(standardIndex, mStandardDRect);

            // Entries 0 and 1 are the left and right edges in score pixels, shifted by the scroll
            // offset; entry 2 is the y position.
            int currentSRLeftPix = mStandardDRect[0] - waveOffsetPx;
            int currentSRRightPix = mStandardDRect[1] - waveOffsetPx;
            int currentSRHeightPix = mStandardDRect[2];

            if (isNeedDraw(currentSRLeftPix, currentSRRightPix)) {
                mPaint.setColor(Color.parseColor("#28D8B0"));
                canvas.drawLine(currentSRLeftPix, currentSRHeightPix, (currentSRRightPix), currentSRHeightPix, mPaint);
                isDrawn = true;
            }else if(isDrawn){
                break;
            }

            // User segments are drawn only for notes up to the current one.
            if (standardIndex <= index) {
                mPaint.setColor(Color.parseColor("#F1EB3B"));
                if(hashMap.containsKey(standardIndex)){
                    // 画与此标准音相交的用户音块
                    for(WaveWord ww : (ArrayList<WaveWord>)(hashMap.get(standardIndex).clone())){
                        if(ww.drawRect == null){
                            continue;
                        }

                        int currentWaveLeftPix = ww.drawRect[0] - waveOffsetPx;
                        int currentWaveRightPix = ww.drawRect[1] - waveOffsetPx;
                        int currentWaveHeightPix = ww.drawRect[2];

                        // A segment is drawn only at the note's own height and clipped to the
                        // overlap: note 100..200 with user 150..260 draws 150..200.
                        if(
                                isNeedDraw(currentWaveLeftPix, currentWaveRightPix) &&
                                        currentSRHeightPix == currentWaveHeightPix &&
                                        intersects(currentSRLeftPix, currentSRRightPix, currentWaveLeftPix, currentWaveRightPix)
                                ){
                            canvas.drawLine(Math.max(currentWaveLeftPix, currentSRLeftPix), currentWaveHeightPix, Math.min(currentWaveRightPix, currentSRRightPix), currentWaveHeightPix, mPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * The test is strict, so ranges that only touch, such as r1 == l2, do not count as
     * overlapping.
     */
    private boolean intersects(int l1, int r1, int l2, int r2){
        return l1 < r2 && l2 < r1;
    }


    @Override
    public int getBlockHeight() {
        return  12;
    }

    @Override
    public int getMsPrePx() {
        return  5;
    }

    @Override
    public int getXOffsetPx() {
        return  300;
    }

}
