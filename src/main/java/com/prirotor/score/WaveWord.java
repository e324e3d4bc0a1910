/*
 * One sung segment of a word. drawRect stays null until the next progress update fills it.
 */
package com.prirotor.score;

public class WaveWord {
    public int [] drawRect;
    public int wordIndex = -1;
    public WaveWord(int wordIndex){
        this.wordIndex = wordIndex;
    }
}
