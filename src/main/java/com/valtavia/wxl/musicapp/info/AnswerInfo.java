/*
 * Holds the counters and identifiers of one practice result as plain mutable fields, each with a
 * getter and a setter. Nothing here computes, checks or links values, so each int stays 0 and lu
 * stays null until a caller or a deserializer sets it.
 */
package com.valtavia.wxl.musicapp.info;

public class AnswerInfo {

    /**
     * correct_number and error_number are stored independently. No code here ties them to
     * complete_number or requires any of them to be non-negative.
     */
    private int correct_number;
    private int error_number;
    private int time;
    private int catalog_id;
    private int course_id;
    private int practice_type;
    private int complete_number;
    private int t_status;
    private int star;
    /**
     * lu is the only reference field, so it is the only value that can read back as null rather
     * than 0.
     */
    private String lu;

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

    public int getComplete_number() {
        return complete_number;
    }

    public void setComplete_number(int complete_number) {
        this.complete_number = complete_number;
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
}
