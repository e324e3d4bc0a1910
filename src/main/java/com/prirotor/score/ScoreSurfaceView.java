/*
 * A SurfaceView that draws the song's standard pitch lines, the sung hit segments and a cursor on
 * a translucent surface above the window. Its public methods forward to an anonymous ScoreRenderer
 * whose requestRedraw calls draw. Because of that, each setCurrentSongMs call redraws
 * synchronously on the calling thread. The expected order is init returning 1, then
 * feedRecordBuffer and setCurrentSongMs calls, then destroy. Subclasses supply geometry through
 * the abstract getters and can replace the default drawing through onCustomDraw.
 */
package com.prirotor.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 打分，小节，歌词显示类：SurfaceView实现
 */
public abstract class ScoreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private ScoreRenderer renderer;
    private int lineColor = 0xff99cc00; // 标准线颜色
    private int wordColor = 0xffff4444; // 命中区域线颜色
    private int cursorColor = 0xffff4444; // 进度点颜色
    private int fillColor = 0xe033b5e5; // 左侧填充区域颜色
    private SurfaceHolder holder;

    public ScoreSurfaceView(Context context) {
        super(context);
        init();
    }

    public ScoreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Together with the TRANSLUCENT format, this lets pixels cleared to transparent show
        // whatever lies beneath.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.holder = this.getHolder();
        holder.addCallback(this);
        renderer = new ScoreRenderer() {
            @Override
            protected void requestRedraw() {
                draw();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Passes the measured layout to the engine. This does nothing until words are loaded.
        renderer.updateLayout(getMsPrePx(), getXOffsetPx(), getMeasuredHeight(), getBlockHeight());
    }

    /**
     * 初始化歌词数据
     *
     * @return 初始化的状态
     */
    public int init(byte[] xmlContent, int recordSample, int recordLength) {
        int ret = renderer.loadWords(xmlContent, recordSample, recordLength, getBlockHeight());
        // The new layout pass reruns calc with the real height, replacing the fixed 5/300/300
        // layout set in loadWords.
        if (ret == 1) requestLayout();
        return ret;
    }

    /**
     * 释放歌词数据
     */
    public void destroy() {
        renderer.release();
    }

    /**
     * 控件颜色配置
     *
     * @param fillColor   左侧填充区域颜色
     * @param lineColor   标准线颜色
     * @param wordColor   命中区域线颜色
     * @param cursorColor 进度点颜色
     */
    public void setColors(int fillColor, int lineColor, int wordColor, int cursorColor) {
        this.fillColor = fillColor;
        this.lineColor = lineColor;
        this.wordColor = wordColor;
        this.cursorColor = cursorColor;
    }

    /**
     * 获取总体评分
     */
    public float getSocre() {
        return renderer.getScore();
    }

    /**
     * 获取小节评分
     *
     * @param paraBegin 起始索引
     * @param paraEnd   结束索引
     */
    public float getParagraphScore(int paraBegin, int paraEnd) {
        return renderer.getParagraphScore(paraBegin, paraEnd);
    }

    /**
     * 输入录音
     */
    public void feedRecordBuffer(byte[] buffer, int size) {
        renderer.feedRecordBuffer(buffer, size);
    }

    /**
     * 重置
     *
     * @param currentMS 当前进度点
     */
    public void reset(long currentMS) {
        // Trims hit segments from currentMS onward and resets the engine. Nothing is redrawn until
        // the next progress update.
        renderer.trimWordsAfter(currentMS, getMsPrePx());
    }

    /**
     * 设置当前播放进度
     *
     * @param currentMS 当前播放进度ms数
     */
    public void setCurrentSongMs(long currentMS) {
        renderer.updateProgress(currentMS, getRecordDelay(), getMsPrePx());
    }

    /**
     * 判断线段是否该绘制：任一端点在控件宽度范围内，或线段横跨整个控件宽度，则返回true
     */
    public boolean isNeedDraw(int x1, int x2) {
        return renderer.isVisible(x1, x2, getWidth());
    }

    /**
     * 获取最大位置
     */
    public int getMaxPos() {
        // 0 until init succeeds.
        return renderer.maxPos;
    }

    /**
     * 重绘歌词图形
     */
    protected void draw() {
        if (getVisibility() != View.VISIBLE) return;
        Canvas canvas = null;
        try {
            if (holder != null) {
                // lockCanvas returns null when no surface exists, and then nothing is drawn.
                canvas = holder.lockCanvas(null);
            }
            if (canvas != null) {
                // Clears the previous frame to transparent before anything is drawn.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int currentWord = renderer.currentWord;
                int height = this.getMeasuredHeight();
                // 根据slider得到viewPos
                float blockHeight = (height - getBlockHeight()) * 1.0f / renderer.maxPos;
                // For example, height 300, block 20 and maxPos 28 give a step of 10 px. displayPos
                // 14 then gives y = 10 + 14*10 = 150, and a higher position sits nearer the top.
                int viewPos = (int) (getBlockHeight() / 2.0 + (renderer.maxPos - renderer.displayPos) * blockHeight);
                // paint stays null until loadWords succeeds, so only the clear takes effect.
                if (renderer.paint != null) {
                    if (!onCustomDraw(canvas, renderer.position, renderer.wordCount, currentWord, viewPos, renderer.wordMap)) {
                        renderer.paint.setColor(this.fillColor);
                        // Fills the strip left of the cursor x.
                        canvas.drawRect(0, 0, getXOffsetPx(), height, renderer.paint);
                        this.drawPitchBlock(canvas, currentWord);
                        renderer.paint.setColor(this.cursorColor);
                        canvas.drawCircle(getXOffsetPx(), viewPos, getBlockHeight() / 2, renderer.paint);
                    }
                }
            }
        } catch (Exception ex) {
            // 绘制失败时忽略
        } finally {
            if (holder != null) {
                if (canvas != null) {
                    // Posts only a canvas that was actually locked.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * 绘制图形
     */
    private void drawPitchBlock(Canvas canvas, int currentWord) {
        int lastDraw = 0;
        int currentIndex = renderer.position;
        // Starts 20 words back so that segments still on screen behind the cursor are redrawn.
        // Negative indices are skipped.
        for (int i = currentWord - 20; i < renderer.wordCount; ++i) {
            if (i < 0) continue;
            VeanScoreEngine.getInstance().getStandardRect(i, renderer.standardRect);
            int x1 = renderer.standardRect[0] - currentIndex;
            int x2 = renderer.standardRect[1] - currentIndex;
            int y = renderer.standardRect[2];
            if (isNeedDraw(x1, x2)) {
                lastDraw = 1;
                renderer.paint.setColor(lineColor);
                canvas.drawLine(x1, y, x2, y, renderer.paint);
            } else if (lastDraw != 0) break;

            // draw current record
            if (i <= currentWord) {
                renderer.paint.setColor(wordColor);
                if (renderer.wordMap.containsKey(i)) {
                    ArrayList<WaveWord> waveVector = renderer.wordMap.get(i);
                    // Walks a shallow copy of the list. The WaveWord objects are shared, so edits
                    // to drawRect still show.
                    ArrayList<WaveWord> clonedVector = (ArrayList<WaveWord>) waveVector.clone();
                    for (WaveWord r : clonedVector) {
                        if (r.drawRect == null) continue;
                        int rx1 = r.drawRect[0] - currentIndex;
                        int rx2 = r.drawRect[1] - currentIndex;
                        int ry = r.drawRect[2];
                        // Draws only the part of a hit that overlaps the standard line on the same
                        // y. For example, standard 100..160 and hit 90..130 give 100..130.
                        if (isNeedDraw(rx1, rx2) && y == ry && intersects(x1, x2, rx1, rx2)) {
                            int startX = Math.max(rx1, x1);
                            int endX = Math.min(rx2, x2);
                            canvas.drawLine(startX, ry, endX, ry, renderer.paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断两段区间是否相交。
     *
     * @param x1 区间1,坐标点1
     * @param x2 区间1,坐标点2
     * @param x3 区间2,坐标点1
     * @param x4 区间2,坐标点2
     * @return 相交返回true
     */
    private boolean intersects(int x1, int x2, int x3, int x4) {
        // The test is strict, so (0,10) and (10,20) do not intersect.
        return x1 < x4 && x3 < x2;
    }

    /**
     * 设置歌词块像素高度
     *
     * @return 歌词块像素高度
     */
    public abstract int getBlockHeight();

    /**
     * 设置毫秒对应像素距离
     *
     * @return 毫秒对应像素距离
     */
    public abstract int getMsPrePx();

    /**
     * 设置歌词起点X偏移
     *
     * @return 歌词起点X偏移像素
     */
    public abstract int getXOffsetPx();

    /**
     * 设置录音数据相对于样本的延迟ms
     *
     * @return 录音数据延迟
     */
    public abstract int getRecordDelay();

    /**
     * 自定义绘制歌词和进度位置，返回true时跳过默认绘制。
     *
     * @param waveWordMap 小节数据源
     */
    public abstract boolean onCustomDraw(Canvas canvas, int position, int wordCount, int currentWord, float cursorPos, HashMap<Integer, ArrayList<WaveWord>> waveWordMap);

    /**
     * Empty, because draw gets a null canvas when no surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
