/*
 * Draws word-timed lyrics as centered lines spaced lineHeight apart, driven by the time passed to
 * setMs. The line whose window holds that time is drawn larger and filled red from the left as its
 * words pass. In the 3000 units before the first line, three dots fill the same way as a
 * countdown. init loads the lyrics and resets state, and setMs triggers redraws. When the active
 * line passes mid-height a background thread scrolls everything up; destroy stops that thread and
 * empties the list.
 */
package com.prirotor.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class RLyricView extends View {

    private Paint paint;
    private ArrayList<RLyricReader.LyricObject> lyrics;
    private int normalTextSize;
    private int highlightTextSize;
    /**
     * Current playback position, compared against line start times and word offsets.
     */
    private long ms = 0;
    private int gap;
    private int unit;
    private int lineHeight;
    /**
     * Fill fraction of the active line, kept between frames so the fill holds between words; init
     * resets it.
     */
    private float progress;
    private int viewWidth;
    private int viewHeight;
    /**
     * Vertical shift applied to everything drawn; only the scroll thread changes it, and only
     * downward.
     */
    private int scrollOffset = 0;
    /**
     * Set while a scroll thread runs, so onDraw starts at most one at a time.
     */
    private boolean scrolling = false;
    private volatile boolean destroyed;

    public RLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(android.R.color.darker_gray));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void init(String lyricPath) {
        try {
            lyrics = RLyricReader.readLrc(getContext(), lyricPath);
            // A new song starts unscrolled and unfilled.
            scrollOffset = 0;
            progress = 0;
            destroyed = false;
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMs(long ms) {
        this.ms = ms;
        postInvalidate();
    }

    /**
     * Setting destroyed ends any scroll thread at its next step, and the emptied list makes onDraw
     * draw nothing.
     */
    public void destroy() {
        destroyed = true;
        if (lyrics != null) {
            lyrics.clear();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // All sizes scale with width. At 700 px the unit, dot gap and stroke are 20, lineHeight is
        // 60, and the text sizes are 35 and 38.
        unit = viewWidth / 35;
        gap = unit;
        paint.setStrokeWidth(unit);
        lineHeight = 3 * unit;
        normalTextSize = viewWidth / 20;
        highlightTextSize = viewWidth / 18;
    }

    private LinearGradient gradient;

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == lyrics || lyrics.isEmpty()) {
            return;
        }
        try {
            float offset = scrollOffset;
            // This local gap, the time left until the first line, shadows the field; this.gap
            // below is still the dot spacing.
            long gap = lyrics.get(0).startTime - ms;
            if (gap <= 3000 && gap >= 0) {
                // A gap of 1500 gives a location of 0.5, so the left half of the dot gradient is
                // red.
                float location = (1 - gap * 1.0f / 3000);
                gradient = new LinearGradient((viewWidth - 3 * unit - 2 * this.gap) / 2, 0, viewWidth / 2 + 1.5f * unit + this.gap, 0, new int[] { Color.RED, Color.RED, getResources().getColor(android.R.color.darker_gray), getResources().getColor(android.R.color.darker_gray) },
                        new float[] { 0, location, location, 1 }, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
            } else {
                paint.setShader(null);
            }
            for (int i = 0; i < 3; i++) {
                // At width 700 the dots start at 300 and step by 40, so they are drawn at 310, 350
                // and 390 after the half-unit shift. The countdown gradient runs from 300 to 400
                // to cover them.
                float x = (viewWidth - 3 * unit - 2 * this.gap) / 2 + (unit + this.gap) * i;
                float y = unit / 2;
                canvas.drawPoint(x + unit / 2, y + offset, paint);
            }
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int count = lyrics.size();
            for (int i = 0; i < count; i++) {
                RLyricReader.LyricObject lyric = lyrics.get(i);
                paint.setTextSize(normalTextSize);
                float x;
                float y = lineHeight * (i + 1) + (fontMetricsInt.bottom - fontMetricsInt.ascent) / 2;
                paint.setTextSize(normalTextSize);
                int width;
                Rect bounds = new Rect();
                paint.getTextBounds(lyric.text.toString(), 0, lyric.text.length(), bounds);
                width = bounds.width();
                x = (viewWidth - width) / 2;
                // A line is active from its start until the next line's start; once reached, the
                // last line stays active.
                if (ms >= lyric.startTime && (i >= count - 1 || ms < lyrics.get(i + 1).startTime)) {
                    int vWordCount = lyric.words.size();
                    float location = 0;
                    for (int j = 0; j < vWordCount; j++) {
                        RLyricReader.LyricObject.Word word = lyric.words.get(j);
                        if (ms >= lyric.startTime + word.offset && (j == vWordCount - 1 || ms <= lyric.startTime + word.offset + word.wordDuration)) {
                            // Each word is an equal share of the line. With 4 words, halfway
                            // through the second word (j = 1) gives 0.25 + 0.5 / 4 = 0.375.
                            location = j * 1.0f / vWordCount + (ms - lyric.startTime - word.offset) * 1.0f / word.wordDuration / vWordCount;
                            progress = location;
                            break;
                        } else if (ms < lyric.startTime + word.offset) {
                            // Before this word starts the fill stays where the words before it
                            // left it; before the first word the line is not filled at all.
                            break;
                        } else {
                            // This word is over and the next one has not matched yet, so the fill
                            // from earlier frames is kept.
                            location = progress;
                        }
                    }
                    paint.setTextSize(highlightTextSize);
                    y = lineHeight * (i + 1) + (fontMetricsInt.bottom - fontMetricsInt.ascent) / 2;
                    paint.getTextBounds(lyric.text.toString(), 0, lyric.text.length(), bounds);
                    width = bounds.width();
                    x = (viewWidth - width) / 2;
                    gradient = new LinearGradient(x, 0, x + width, 0, new int[] { Color.RED, Color.RED, getResources().getColor(android.R.color.darker_gray), getResources().getColor(android.R.color.darker_gray) }, new float[] { 0, location, location, 1 }, Shader.TileMode.CLAMP);
                    paint.setShader(gradient);
                    canvas.drawText(lyric.text.toString(), x, y + offset, paint);
                    // Scroll once the active line sits below mid-height, by exactly that excess.
                    if (y + offset > viewHeight / 2 && !scrolling) {
                        scrolling = true;
                        scroll(y + offset - viewHeight / 2);
                    }
                } else {
                    paint.setShader(null);
                    canvas.drawText(lyric.text.toString(), x, y + offset, paint);
                }
            }
        } catch (Exception e) {
        }
    }

    private void scroll(final float offset) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                float scrollLength = offset;
                // Moves 3 px every 10 ms until the distance is used up, overshooting by up to 2
                // px: a distance of 10 takes four steps, 12 px.
                while (scrollLength > 0 && !destroyed) {
                    scrollLength -= 3;
                    scrollOffset -= 3;
                    postInvalidate();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the flag lets the next line that passes mid-height start another
                // scroll.
                scrolling = false;
            }
        }.start();
    }

}
