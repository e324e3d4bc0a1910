/*
 * Holds the JSON reply for one course's catalog: the reply's data is bound to a list of ListBean,
 * one per catalog entry. Each field is private with a plain getter and setter, and the class does
 * no checking or conversion.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * Catalog list of a course; the reply's data is read straight into a list of ListBean, with field
 * names matching the JSON keys.
 */
public class CatalogInfo {

    /**
     * One catalog entry; a key missing from the reply leaves its field at the Java default of 0,
     * false or null.
     */
    public static class ListBean {

        private int id;
        private String title;
        private int lock_status;
        private int star;
        /**
         * create_time and last_expire are long, so values beyond the int range fit.
         */
        private long create_time;
        private int study_number;
        private int sing_topic_num;
        /**
         * Its getter is named isIs_vip, the bean-style form for a boolean field.
         */
        private boolean is_vip;
        private int task_status;
        private long last_expire;
        /**
         * Kept exactly as the key is spelled in the reply; renaming it breaks the binding.
         */
        private String void_path;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getStudy_number() {
            return study_number;
        }

        public void setStudy_number(int study_number) {
            this.study_number = study_number;
        }

        public int getSing_topic_num() {
            return sing_topic_num;
        }

        public void setSing_topic_num(int sing_topic_num) {
            this.sing_topic_num = sing_topic_num;
        }

        /**
         * Returns false when the reply had no is_vip key.
         */
        public boolean isIs_vip() {
            return is_vip;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public int getTask_status() {
            return task_status;
        }

        public void setTask_status(int task_status) {
            this.task_status = task_status;
        }

        public long getLast_expire() {
            return last_expire;
        }

        public void setLast_expire(long last_expire) {
            this.last_expire = last_expire;
        }

        /**
         * Null when the reply has no void_path key.
         */
        public String getVoid_path() {
            return void_path;
        }

        public void setVoid_path(String void_path) {
            this.void_path = void_path;
        }
    }
}
