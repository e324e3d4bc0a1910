/*
 * Four difficulty levels whose value is the ordinal, from 0 for VERY_HARD to 3 for EASY.
 */
package com.prirotor.score;

public enum ToleranceType {
    VERY_HARD,
    HARD,
    NORMAL,
    EASY;

    public int getValue(){
        return this.ordinal();
    }

}
