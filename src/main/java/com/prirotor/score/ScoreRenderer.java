/*
 * Keeps the drawing state shared by both score views and forwards every engine call to the
 * VeanScoreEngine singleton. loadWords has to return 1 before drawing can happen, because it
 * creates paint and wordMap and reads the word count and maximum position. After that,
 * updateProgress turns playback time into engine time, adds hit segments to wordMap, moves the
 * cursor and calls requestRedraw. trimWordsAfter cuts those segments back to a given time and then
 * resets the engine. The lock is held while wordMap is edited and while scores are read.
 */
package com.prirotor.score;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ScoreRenderer {
    protected Paint paint = null;
    /**
     * Last word index the engine reported. It is left unchanged when the engine returns -1.
     */
    protected int currentWord;
    protected int maxPos;
    /**
     * Vertical cursor position. It starts at 1 and is replaced only by positions the engine
     * accepts as valid.
     */
    protected int displayPos;
    /**
     * Horizontal scroll in pixels, set to engine ms / msPrePx on each progress update.
     */
    protected int position = 0;
    protected int wordCount;
    private Object lock = new Object();
    protected HashMap<Integer, ArrayList<WaveWord>> wordMap;//按字索引保存的录音命中数据
    private int sampleRate;
    private int recordLength;
    /**
     * Duration in ms of the most recent buffer only, not a running total. updateProgress subtracts
     * it from playback time.
     */
    private long lastFeedMs;
    /**
     * Segment created on the previous progress update. Its drawRect is filled in on the next
     * update that finds a current word.
     */
    private WaveWord pendingWord;
    /**
     * Reused output buffer for calHitInfo. It is cloned before being stored, so each segment keeps
     * its own array.
     */
    private int[] hitRect = new int[3];
    protected int[] standardRect = new int[3];

    public ScoreRenderer() {
        displayPos = 1;
    }

    protected abstract void requestRedraw();

    /**
     * Does nothing until words are loaded, because wordCount is 0 before that.
     */
    protected void updateLayout(int msPrePx, int xOffsetPx, int height, int blockHeight) {
        if (wordCount > 0) {
            VeanScoreEngine.getInstance().calc(msPrePx, xOffsetPx, height, blockHeight);
        }
    }

    protected int loadWords(byte[] xmlContent, int recordSample, int recordLength, int blockHeight) {
        // A return of 1 means success. Any other value leaves paint null and wordMap unset, and
        // the views then draw nothing.
        int ret = VeanScoreEngine.getInstance().create(xmlContent, recordSample, 0.152);
        if (ret == 1) {
            this.sampleRate = recordSample;
            this.recordLength = recordLength;
            paint = new Paint();
            paint.setStrokeWidth(blockHeight);
            wordMap = new HashMap<Integer, ArrayList<WaveWord>>();
            wordCount = VeanScoreEngine.getInstance().getListSize();
            maxPos = VeanScoreEngine.getInstance().getMaxPos();
            // update layout config
            VeanScoreEngine.getInstance().calc(5, 300, 300, blockHeight);
        }
        return ret;
    }

    protected void release() {
        VeanScoreEngine.getInstance().destroy();
    }

    protected float getScore() {
        synchronized (lock) {
            return VeanScoreEngine.getInstance().getScore();
        }
    }

    protected float getParagraphScore(int paraBegin, int paraEnd) {
        synchronized (lock) {
            return VeanScoreEngine.getInstance().getParagraphScore(paraBegin, paraEnd);
        }
    }

    protected void feedRecordBuffer(byte[] buffer, int size) {
        VeanScoreEngine.getInstance().feedRecordBuffer(buffer, size);
        // Bytes per ms, taking two bytes per sample. At 44100 Hz that is 88.2, so a 4410-byte
        // buffer gives lastFeedMs = 50.
        float msPrePs = sampleRate * 2.0f / 1000.0f;
        lastFeedMs = (long) (size / msPrePs);
    }

    protected void trimWordsAfter(long currentMS, int msPrePx) {
        synchronized (lock) {
            int max = -1;
            // Keys are word indices and need not be contiguous, so the highest key is found first.
            // An empty map gives -1, the loop is skipped, and only the engine reset runs.
            for (Integer key : wordMap.keySet()) {
                if (key > max) max = key;
            }
            // 0：查找截断点，1：当前句已截断，2：删除之后所有句子
            int state = 0;
            for (int i = 0; i <= max; ++i) {
                ArrayList<WaveWord> words = wordMap.get(i);
                int subIndex = 0;
                if (words != null && words.size() > 0 && state == 0) {
                    for (int j = 0; j < words.size(); ++j) {
                        WaveWord r = words.get(j);
                        if (r.drawRect != null) {
                            int px = r.drawRect[0];
                            // Converts the segment's start pixel back to ms. For example, 120 px
                            // at msPrePx 5 is 600 ms.
                            long ms = px * msPrePx;
                            if (ms >= currentMS) {
                                subIndex = j;
                                int k = j - 1;
                                if (k >= 0) {
                                    // 截断前一个
                                    WaveWord prev = words.get(k);
                                    int prevEndPx = prev.drawRect[1];
                                    long prevEndMs = prevEndPx * msPrePx;
                                    // Clips the previous segment's end to currentMS. With prev
                                    // [100,130], msPrePx 5 and currentMS 620, 650 ms becomes 620
                                    // and the end becomes 124 px. If the clipped end is not past
                                    // the start, that segment is removed as well.
                                    if (prevEndMs > currentMS) prevEndMs = currentMS;
                                    int clippedMs = (int) prevEndMs;
                                    int clippedPx = clippedMs / msPrePx;
                                    if (clippedPx > prev.drawRect[0]) {
                                        prev.drawRect[1] = clippedPx;
                                    } else {
                                        // 前一个根本不绘制
                                        subIndex = k;
                                    }
                                }
                                state = 1;
                                break;
                            }
                        }
                    }
                    if (state == 1) {
                        // strip rest
                        int size = words.size();
                        // Removes size - subIndex items from the tail, leaving only indices 0 to
                        // subIndex-1.
                        for (int j = subIndex; j < size; ++j) {
                            words.remove(words.size() - 1);
                        }
                    }
                }
                if (state == 1) {
                    // subIndex 0 means no segment of this word survives, so the whole entry is
                    // removed. Every later word is then removed in state 2.
                    if (subIndex == 0) {
                        // strip sentence
                        wordMap.remove(i);
                    }
                    state = 2;
                } else if (state == 2) {
                    wordMap.remove(i);
                }
            }
            // The engine is reset to the same time after the drawn segments are trimmed.
            VeanScoreEngine.getInstance().reset(currentMS);
        }
    }

    protected void updateProgress(long currentMS, int recordDelay, int msPrePx) {
        synchronized (lock) {
            // For example, 10000 ms playback, 50 ms last buffer and 200 ms delay give engine time
            // 9750.
            long ms = currentMS - lastFeedMs - recordDelay;
            int currentWord = VeanScoreEngine.getInstance().getCurrentWordIndex((int) ms);
            position = (int) (ms / msPrePx);
            // -1 means no word at this time. Only the cursor moves, and pendingWord is kept for a
            // later update.
            if (currentWord == -1) {
                int fictitiousPos = VeanScoreEngine.getInstance().getFictitiousPos();
                if (VeanScoreEngine.getInstance().isPositionValid(fictitiousPos)) {
                    displayPos = fictitiousPos;
                }
                requestRedraw();
            } else {
                this.currentWord = currentWord;
                // The hit rect for this time closes the previous pending segment, so each segment
                // gets exactly one rect.
                VeanScoreEngine.getInstance().calHitInfo(hitRect, (int) ms);
                if (pendingWord != null)
                    pendingWord.drawRect = hitRect.clone();
                pendingWord = null;
                int pos = VeanScoreEngine.getInstance().calRecInfo(currentWord, recordLength, (int) ms);
                // -2 means no new segment this tick. Otherwise a new segment with a null drawRect
                // is appended, and drawing skips it until it is filled.
                if (pos != -2) {
                    if (VeanScoreEngine.getInstance().isPositionValid(pos)) {
                        displayPos = pos;
                    }
                    pendingWord = new WaveWord(currentWord);
                    if (wordMap.containsKey(currentWord)) {
                        wordMap.get(currentWord).add(pendingWord);
                    } else {
                        ArrayList<WaveWord> rs = new ArrayList<WaveWord>();
                        rs.add(pendingWord);
                        wordMap.put(currentWord, rs);
                    }
                }
                requestRedraw();
            }
        }
    }

    /**
     * For example, with width 1080, (-20, 0) is hidden and (-20, 10) is visible.
     */
    protected boolean isVisible(int x1, int x2, int width) {
        // Strict bounds: an endpoint exactly at 0 or at width counts as hidden, but a segment
        // running from the left edge or before it to the right edge or past it is visible.
        return (x1 > 0 && x1 < width) || (x2 > 0 && x2 < width) || (x1 <= 0 && x2 >= width);
    }
}
