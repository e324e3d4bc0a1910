/*
 * A fixed-size circular byte buffer guarded by a ReentrantLock: pushData appends at mEndPos and
 * getData removes whole blocks from mCurPos, wrapping at mBufSize. Equal positions mean empty, so
 * pushData always leaves at least one byte free.
 */
package com.valtavia.wxl.musicapp.score;

import java.util.concurrent.locks.ReentrantLock;

public class DataBuffer
{
    private int mCurPos = 0;
    private int mEndPos = 0;

    private int mBufSize = 0;
    private byte[] mBuf;

    private final ReentrantLock mLock = new ReentrantLock();

    public DataBuffer(int maxSize)
    {
        // With a size of 0 or less, mBuf stays null.
        if(maxSize <= 0) return;
        mBuf = new byte[maxSize];
        mBufSize = maxSize;
    }

    public int getLen()
    {
        mLock.lock();
        int len = mEndPos - mCurPos;
        // Handles the case where the write position has wrapped: size 44100, end 100 and cur 44000
        // give -43900 + 44100 = 200.
        if(len < 0) {
            len = (len + mBufSize) % mBufSize;
        }
        mLock.unlock();
        return len;
    }

    public int getLeft()
    {
        mLock.lock();
        int len = mBufSize - getLen();
        mLock.unlock();
        return len;
    }

    public boolean pushData(byte[] buf)
    {
        // Requires strictly more free space than the data needs, so the buffer never fills
        // completely and a full buffer cannot look empty.
        if(getLeft() <= buf.length) return false;

        mLock.lock();

        if(mEndPos + buf.length <= mBufSize) {
            System.arraycopy(buf, 0, mBuf, mEndPos, buf.length);
        } else {
            // Splits the copy at the end of the array: the first part fills up to mBufSize, and
            // the rest continues from index 0.
            System.arraycopy(buf, 0, mBuf, mEndPos, mBufSize - mEndPos);
            System.arraycopy(buf, mBufSize - mEndPos, mBuf, 0, buf.length - (mBufSize - mEndPos));
        }
        mEndPos = (mEndPos + buf.length) % mBufSize;

        mLock.unlock();

        return true;
    }

    public boolean getData(byte[] buf)
    {
        // All or nothing: if fewer than buf.length bytes are stored, nothing is consumed and the
        // call returns false.
        if(buf == null || getLen() < buf.length) return false;

        mLock.lock();

        if(mCurPos + buf.length <= mBufSize) {
            System.arraycopy(mBuf, mCurPos, buf, 0, buf.length);
        } else {
            System.arraycopy(mBuf, mCurPos, buf, 0, mBufSize - mCurPos);
            System.arraycopy(mBuf, 0, buf, mBufSize - mCurPos, buf.length - (mBufSize - mCurPos));
        }
        mCurPos = (mCurPos + buf.length) % mBufSize;

        mLock.unlock();

        return true;
    }
}
