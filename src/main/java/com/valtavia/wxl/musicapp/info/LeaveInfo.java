/*
 * Holds a test outcome: a level, a score, a text and a list of titled entries that each carry a
 * lock status. All of them are stored and returned unchecked.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Level test result; field names match the JSON keys.
 */
public class LeaveInfo {

    /**
     * level and score are separate ints, and nothing here derives one from the other.
     */
    private int level;
    private int score;
    private String wenan;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private ArrayList<ListBean> list;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getWenan() {
        return wenan;
    }

    public void setWenan(String wenan) {
        this.wenan = wenan;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String title;
        /**
         * An int whose values are not defined here; it reads 0 when unset.
         */
        private int lock_status;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getLock_status() {
            return lock_status;
        }

        public void setLock_status(int lock_status) {
            this.lock_status = lock_status;
        }
    }
}
