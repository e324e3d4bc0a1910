/*
 * Holds one result record whose fields mirror AnswerInfo's counters, alongside course and parent
 * titles, extra int flags and a list of ThisOpenCatalogBean entries. Each accessor reads or writes
 * its field directly, with no checks or derived values, so keeping the counters consistent is up
 * to whoever fills the object.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Result payload with the same counters as AnswerInfo plus titles and unlock data; field names
 * match JSON keys, and absent int keys read as 0.
 */
public class SuccessInfo {

    private int correct_number;
    private int error_number;
    private int time;
    /**
     * catalog_id and course_id are ints here, matching AnswerInfo but not StartInfo, which keeps
     * them as Strings.
     */
    private int catalog_id;
    private int course_id;
    private int practice_type;
    /**
     * The two title strings are independent; nothing here derives course_title_parent from the
     * entries' parent_title values.
     */
    private String course_title;
    private String course_title_parent;
    private int level_test_id;
    private int t_status;
    private int star;
    private String lu;
    /**
     * is_all_over and have_opend are plain ints rather than booleans, so any value, not only 0 or
     * 1, is stored as given.
     */
    private int is_all_over;
    private int have_opend;
    private int complete_number;
    /**
     * The list is null until set, and the getter returns the same instance, so adding or removing
     * entries through it changes this object.
     */
    private ArrayList<ThisOpenCatalogBean> this_open_catalog;

    public int getCorrect_number() {
        return correct_number;
    }

    public void setCorrect_number(int correct_number) {
        this.correct_number = correct_number;
    }

    public int getError_number() {
        return error_number;
    }

    public void setError_number(int error_number) {
        this.error_number = error_number;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getPractice_type() {
        return practice_type;
    }

    public void setPractice_type(int practice_type) {
        this.practice_type = practice_type;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_title_parent() {
        return course_title_parent;
    }

    public void setCourse_title_parent(String course_title_parent) {
        this.course_title_parent = course_title_parent;
    }

    public int getLevel_test_id() {
        return level_test_id;
    }

    public void setLevel_test_id(int level_test_id) {
        this.level_test_id = level_test_id;
    }

    public int getT_status() {
        return t_status;
    }

    public void setT_status(int t_status) {
        this.t_status = t_status;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getLu() {
        return lu;
    }

    public void setLu(String lu) {
        this.lu = lu;
    }

    public int getIs_all_over() {
        return is_all_over;
    }

    public void setIs_all_over(int is_all_over) {
        this.is_all_over = is_all_over;
    }

    public int getHave_opend() {
        return have_opend;
    }

    public void setHave_opend(int have_opend) {
        this.have_opend = have_opend;
    }

    public int getComplete_number() {
        return complete_number;
    }

    public void setComplete_number(int complete_number) {
        this.complete_number = complete_number;
    }

    public ArrayList<ThisOpenCatalogBean> getThis_open_catalog() {
        return this_open_catalog;
    }

    public void setThis_open_catalog(ArrayList<ThisOpenCatalogBean> this_open_catalog) {
        this.this_open_catalog = this_open_catalog;
    }

    /**
     * Each entry pairs its own title and id with pid, level and parent_title. The class keeps no
     * reference to any other entry, so any relation between entries has to be worked out by the
     * caller from these values.
     */
    public static class ThisOpenCatalogBean {

        private String title;
        private int pid;
        private int id;
        private int level;
        /**
         * parent_title can be null when absent, regardless of whether pid is 0.
         */
        private String parent_title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getParent_title() {
            return parent_title;
        }

        public void setParent_title(String parent_title) {
            this.parent_title = parent_title;
        }
    }
}
