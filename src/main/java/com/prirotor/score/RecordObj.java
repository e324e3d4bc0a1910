/*
 * Pairs an int level with a long time, both readable within the package.
 */
package com.prirotor.score;

public class RecordObj {
    int level;
    long time;
    public RecordObj(int level,long time){
        this.level = level;
        this.time = time;
    }
}
