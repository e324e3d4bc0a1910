/*
 * Pairs an int level with a long time value.
 */
package com.valtavia.wxl.musicapp.score;

public class RecordObj{
	int level;
	long time;
	
	public RecordObj( int level, long time ) {
		this.level = level;
		this.time = time;
	}
}
