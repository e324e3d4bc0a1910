/*
 * Holds a list of course entries, each with an id, texts, an icon path and a star value; the outer
 * class only wraps the list.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Course list of the home page; field names match the JSON keys.
 */
public class MainInfo {

    /**
     * Null until set, and returned as the same list object, so edits made by one caller are seen
     * by every other.
     */
    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * Course id as an int; it reads 0 when unset.
         */
        private int id;
        private String title;
        private String label_title;
        private String brief;
        private String icon_path;
        /**
         * star is a String here, as in CourseDetailInfo, but an int in CourseDetailInfo's
         * ChildBean.
         */
        private String star;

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

        public String getLabel_title() {
            return label_title;
        }

        public void setLabel_title(String label_title) {
            this.label_title = label_title;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public String getIcon_path() {
            return icon_path;
        }

        public void setIcon_path(String icon_path) {
            this.icon_path = icon_path;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }
    }
}
