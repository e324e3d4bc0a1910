/*
 * Holds a study summary in two halves: top has three totals as text, and low wraps a list of
 * per-course entries with a ratio and a status. Each half is null until set, so both getTop() and
 * getLow().getList() need null checks before use.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Study overview: totals on top, the courses studied below; field names match the JSON keys.
 */
public class SurvryInfo {

    private TopBean top;
    private LowBean low;

    public TopBean getTop() {
        return top;
    }

    public void setTop(TopBean top) {
        this.top = top;
    }

    public LowBean getLow() {
        return low;
    }

    public void setLow(LowBean low) {
        this.low = low;
    }

    /**
     * All three totals are Strings, so they are shown as given and must be parsed for any
     * arithmetic.
     */
    public static class TopBean {

        private String today;
        private String day;
        private String add_up;

        public String getToday() {
            return today;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getAdd_up() {
            return add_up;
        }

        public void setAdd_up(String add_up) {
            this.add_up = add_up;
        }
    }

    /**
     * Only wraps the list and adds no data, so a non-null getLow() does not mean the list is
     * non-null.
     */
    public static class LowBean {

        private ArrayList<ListBean> list;

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * ratio is the share studied as a decimal string; status "0" marks a course off sale.
         */
        public static class ListBean {

            /**
             * course_id is an int; it reads 0 when unset.
             */
            private int course_id;
            private String title;
            private String label_title;
            private String icon_path;
            /**
             * Being text, a value such as "0.25" must go through Double.parseDouble to become 0.25
             * before use; times 100 that gives 25 for a percentage.
             */
            private String ratio;
            /**
             * Text rather than an int, so checks use "0".equals(status): == compares references,
             * and a null status would throw on status.equals("0").
             */
            private String status;

            public int getCourse_id() {
                return course_id;
            }

            public void setCourse_id(int course_id) {
                this.course_id = course_id;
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

            public String getIcon_path() {
                return icon_path;
            }

            public void setIcon_path(String icon_path) {
                this.icon_path = icon_path;
            }

            public String getRatio() {
                return ratio;
            }

            public void setRatio(String ratio) {
                this.ratio = ratio;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
