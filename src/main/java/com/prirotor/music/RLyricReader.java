/*
 * Parses word-timed lyric lines into LyricObject lists, either from an app asset through a Context
 * or from a file path. Only lines containing "]<" are used. Each such line gives a start time from
 * its bracketed header, words from "<offset,duration,...>text" groups, and the joined text. Start
 * times are pushed forward so no line starts before the previous one ends; the two readers differ
 * in how they find that end.
 */
package com.prirotor.music;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RLyricReader {
    /**
     * One lyric line: startTime is absolute, each Word's offset counts from startTime, and
     * duration spans the whole line.
     */
    public static class LyricObject {
        public static class Word {
            public int offset;
            public int wordDuration;

            public Word(int offset, int wordDuration, String text) {
                this.offset = offset;
                this.wordDuration = wordDuration;
            }
        }

        public int startTime;
        public int duration;
        public ArrayList<Word> words = new ArrayList<Word>();
        public StringBuffer text = new StringBuffer();
    }

    public static ArrayList<LyricObject> readLrc(Context context, String filePath) throws Exception {
        try {
            InputStream in = context.getAssets().open(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            ArrayList<LyricObject> lrcList = new ArrayList<LyricObject>();
            String line = null;
            int preLineStart = 0;
            while (null != (line = reader.readLine())) {
                if (!line.contains("]<")) {
                    continue;
                }
                LyricObject lrcObj = new LyricObject();
                // For "[1000,2500]<0,300,0>Hi<300,400,0>yo" the start is 1000, read between the
                // opening bracket and the first comma.
                lrcObj.startTime = Integer.valueOf(line.substring(1, line.indexOf(",")));
                // Example: if the previous line started at 1000 with words of 300 and 400,
                // preLineStart is 1700, so a line stamped 1600 starts at 1700.
                if (preLineStart > lrcObj.startTime) {
                    lrcObj.startTime = preLineStart;
                }
                // Splitting the text after "]" on "<" leaves an empty first element, which is why
                // the loop begins at 1.
                String[] words = line.substring(line.indexOf("]") + 1).split("<");
                int duration = 0;
                for (int i = 1; i < words.length; i++) {
                    String[] wordInfos = words[i].split(">");
                    int offset = Integer.valueOf(wordInfos[0].substring(0, wordInfos[0].indexOf(",")));
                    // The duration is the text between the group's first and last comma, so
                    // "0,300,0" gives 300; a group with only one comma yields an empty number and
                    // the parse fails.
                    int wordDuration = Integer.valueOf(wordInfos[0].substring(wordInfos[0].indexOf(",") + 1, wordInfos[0].lastIndexOf(",")));
                    LyricObject.Word word = new LyricObject.Word(offset, wordDuration, wordInfos[1]);
                    lrcObj.words.add(word);
                    lrcObj.text.append(wordInfos[1]);
                    duration += wordDuration;
                }
                // Here the line's duration is the sum of its word durations (700 in the example),
                // not the header's second field.
                lrcObj.duration = duration;
                lrcList.add(lrcObj);
                preLineStart = lrcObj.startTime + lrcObj.duration;
            }
            reader.close();
            in.close();
            System.out.println("lrc read over");
            return lrcList;
        } catch (Exception e) {
            throw new Exception("解释歌词文件出错：" + e.getMessage());
        }
    }

    public static ArrayList<LyricObject> readLrc(String filePath) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath)), "utf-8"));
            ArrayList<LyricObject> lrcList = new ArrayList<LyricObject>();
            String line = null;
            int preEnd = 0;
            while (null != (line = reader.readLine())) {
                if (!line.contains("]<")) {
                    continue;
                }
                LyricObject lrcObj = new LyricObject();
                lrcObj.startTime = Integer.valueOf(line.substring(1, line.indexOf(",")));
                // This reader takes the duration from the header's second field instead, 2500 for
                // "[1000,2500]". It clamps each start against the previous line's header-based
                // end.
                lrcObj.duration = Integer.valueOf(line.substring(line.indexOf(",") + 1, line.indexOf("]")));
                if (preEnd > lrcObj.startTime) {
                    lrcObj.startTime = preEnd;
                }
                preEnd = lrcObj.startTime + lrcObj.duration;
                String[] words = line.substring(line.indexOf("]") + 1).split("<");
                for (int i = 1; i < words.length; i++) {
                    String[] wordInfos = words[i].split(">");
                    int offset = Integer.valueOf(wordInfos[0].substring(0, wordInfos[0].indexOf(",")));
                    int wordDuration = Integer.valueOf(wordInfos[0].substring(wordInfos[0].indexOf(",") + 1, wordInfos[0].lastIndexOf(",")));
                    LyricObject.Word word = new LyricObject.Word(offset, wordDuration, wordInfos[1]);
                    lrcObj.words.add(word);
                    lrcObj.text.append(wordInfos[1]);
                }
                lrcList.add(lrcObj);
            }
            reader.close();
            System.out.println("lrc read over");
            return lrcList;
        } catch (Exception e) {
            throw new Exception("解释歌词文件出错：" + e.getMessage());
        }
    }
}
