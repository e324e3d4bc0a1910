/*
 * Holds a course and its catalog as a tree. The course refers to one CatalogBean, whose list holds
 * sections (ListBean), and each section holds its lessons (ChildBean). Every getter returns the
 * stored object itself, so changing a fetched list changes it for every holder. No level is built
 * by default, so a walk down the tree must check the catalog and each list for null.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Course detail with its catalog sections and their lessons; field names match the JSON keys.
 */
public class CourseDetailInfo {

    private int id;
    /**
     * Kept as text, so any progress arithmetic must parse it first.
     */
    private String study_schedule;
    private String icon_path;
    private String title;
    private String label_title;
    /**
     * star is a String here but an int in ChildBean, so values cannot be copied across without
     * conversion.
     */
    private String star;
    private int study_number;
    /**
     * Null until set, and so are the lists below it, because no level of the tree is created by
     * default.
     */
    private CatalogBean catalog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudy_schedule() {
        return study_schedule;
    }

    public void setStudy_schedule(String study_schedule) {
        this.study_schedule = study_schedule;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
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

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getStudy_number() {
        return study_number;
    }

    public void setStudy_number(int study_number) {
        this.study_number = study_number;
    }

    public CatalogBean getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogBean catalog) {
        this.catalog = catalog;
    }

    /**
     * Wrapper around the section list that adds no data of its own, so an empty catalog is a
     * CatalogBean whose list is null or empty.
     */
    public static class CatalogBean {

        private ArrayList<ListBean> list;

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * One catalog section: a title, a numeric creation time and its lessons.
         */
        public static class ListBean {

            private String title;
            /**
             * Stored as a long, unlike OrderInfo.create_time, which is text, so the two cannot be
             * compared directly.
             */
            private long create_time;
            private ArrayList<ChildBean> _child;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            /**
             * The accessor pair is named get_child and set_child after the field with its leading
             * underscore, so a caller looking for getChild finds nothing.
             */
            public ArrayList<ChildBean> get_child() {
                return _child;
            }

            public void set_child(ArrayList<ChildBean> _child) {
                this._child = _child;
            }

            /**
             * One lesson of a section; is_vip is read as the property is_vip, hence getIs_vip.
             */
            public static class ChildBean {

                /**
                 * Each lesson has two separate ids, its own and course_id, and nothing here checks
                 * that course_id matches the enclosing CourseDetailInfo.
                 */
                private int id;
                private int course_id;
                private String title;
                private int lock_status;
                private int study_status;
                /**
                 * Unlike the other status fields, which are ints, this one is text, so it is
                 * compared as a String.
                 */
                private String dow_status;
                private int study_number;
                private int star;
                private int catalog_count;
                /**
                 * A primitive boolean, so a lesson that is never set reads false.
                 */
                private boolean is_vip;
                private int task_status;
                /**
                 * A long like create_time, and it reads 0 when unset.
                 */
                private long last_expire;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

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

                public int getLock_status() {
                    return lock_status;
                }

                public void setLock_status(int lock_status) {
                    this.lock_status = lock_status;
                }

                public int getStudy_status() {
                    return study_status;
                }

                public void setStudy_status(int study_status) {
                    this.study_status = study_status;
                }

                public String getDow_status() {
                    return dow_status;
                }

                public void setDow_status(String dow_status) {
                    this.dow_status = dow_status;
                }

                public int getStudy_number() {
                    return study_number;
                }

                public void setStudy_number(int study_number) {
                    this.study_number = study_number;
                }

                public int getStar() {
                    return star;
                }

                public void setStar(int star) {
                    this.star = star;
                }

                public int getCatalog_count() {
                    return catalog_count;
                }

                public void setCatalog_count(int catalog_count) {
                    this.catalog_count = catalog_count;
                }

                /**
                 * The getter puts the get prefix before the field name, so under JavaBeans naming
                 * the property is is_vip rather than vip.
                 */
                public boolean getIs_vip() {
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
            }
        }
    }
}
