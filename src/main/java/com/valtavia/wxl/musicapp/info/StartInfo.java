/*
 * Carries a set of status ints and identifiers as mutable fields. course_id and catalog_id are
 * held as String rather than the int used by AnswerInfo and VideoInfo, so comparing ids across
 * these types needs a conversion.
 */
package com.valtavia.wxl.musicapp.info;

import com.google.gson.annotations.SerializedName;

public class StartInfo {

    private int star;
    private int study_status;
    private int lock_status;
    private int class_type;
    /**
     * As Strings, these ids can be null when unset, whereas the int fields fall back to 0.
     */
    private String course_id;
    private String catalog_id;
    private int type;
    /**
     * "void" is a Java keyword and cannot name a field, so the field is called voidX and Gson's
     * SerializedName maps the JSON key "void" onto it.
     */
    @SerializedName("void")
    private int voidX;
    private String void_path;

    public int getClass_type() {
        return class_type;
    }

    public void setClass_type(int class_type) {
        this.class_type = class_type;
    }

    public int getVoidX() {
        return voidX;
    }

    public void setVoidX(int voidX) {
        this.voidX = voidX;
    }

    public String getVoid_path() {
        return void_path;
    }

    public void setVoid_path(String void_path) {
        this.void_path = void_path;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStudy_status() {
        return study_status;
    }

    public void setStudy_status(int study_status) {
        this.study_status = study_status;
    }

    public int getLock_status() {
        return lock_status;
    }

    public void setLock_status(int lock_status) {
        this.lock_status = lock_status;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
