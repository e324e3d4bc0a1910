/*
 * Holds one video entry's identifiers, text, paths and counters as mutable fields. The JSON key
 * "void" lands in voidX through SerializedName, because void is a Java keyword.
 */
package com.valtavia.wxl.musicapp.info;

import com.google.gson.annotations.SerializedName;

public class VideoInfo {

    private int course_id;
    private int catalog_id;
    private String title;
    private String brief;
    @SerializedName("void")
    private int voidX;
    /**
     * void_time is an int, while VideoFileInfo keeps its duration as a long.
     */
    private int void_time;
    private String catalog_title;
    /**
     * void_path, next_void_path and void_icon_path are kept separately, each null until set, and
     * nothing here checks that they are filled in together.
     */
    private String void_path;
    /**
     * study_number, self_see_number and collection_status are stored as given, with no range
     * check, and default to 0.
     */
    private int study_number;
    private int self_see_number;
    private int collection_status;
    private String next_void_path;
    private String void_icon_path;

    /**
     * Returns the stored string as is, with no fallback when no next path was set.
     */
    public String getNext_void_path() {
        return next_void_path;
    }

    public void setNext_void_path(String next_void_path) {
        this.next_void_path = next_void_path;
    }

    public String getVoid_icon_path() {
        return void_icon_path;
    }

    public void setVoid_icon_path(String void_icon_path) {
        this.void_icon_path = void_icon_path;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * Callers read voidX, not a field named void; when Gson serializes this object, it writes the
     * value back under the key "void".
     */
    public int getVoidX() {
        return voidX;
    }

    public void setVoidX(int voidX) {
        this.voidX = voidX;
    }

    public int getVoid_time() {
        return void_time;
    }

    public void setVoid_time(int void_time) {
        this.void_time = void_time;
    }

    public String getCatalog_title() {
        return catalog_title;
    }

    public void setCatalog_title(String catalog_title) {
        this.catalog_title = catalog_title;
    }

    public String getVoid_path() {
        return void_path;
    }

    public void setVoid_path(String void_path) {
        this.void_path = void_path;
    }

    public int getStudy_number() {
        return study_number;
    }

    public void setStudy_number(int study_number) {
        this.study_number = study_number;
    }

    public int getSelf_see_number() {
        return self_see_number;
    }

    public void setSelf_see_number(int self_see_number) {
        this.self_see_number = self_see_number;
    }

    public int getCollection_status() {
        return collection_status;
    }

    public void setCollection_status(int collection_status) {
        this.collection_status = collection_status;
    }
}
