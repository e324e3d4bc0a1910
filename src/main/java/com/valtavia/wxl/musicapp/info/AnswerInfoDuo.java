/*
 * Models a structured answer record: an expected answer and a user answer, each split into three
 * keyed sections of nested string lists, plus a two-level list of columnar answer cells and
 * several int flags. Gson reads the numeric JSON keys "1", "2" and "3" into the section fields
 * through SerializedName, since those keys cannot be Java field names. Getters hand back the
 * stored lists themselves, not copies, so changes made through them alter this object.
 */
package com.valtavia.wxl.musicapp.info;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AnswerInfoDuo {

    /**
     * answer and u_answer have the same shape but separate types, so a change to the section
     * layout has to be made in both nested classes.
     */
    private AnswerBean answer;
    private UAnswerBean u_answer;
    private int lattice_number;
    private int status;
    private int topic_type_id;
    private int puhao;
    /**
     * Holds cells in two levels of lists; either level is null if never set, so callers need a
     * null check before iterating.
     */
    private ArrayList<ArrayList<ColumnarAnswerBean>> columnar_answer;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UAnswerBean getU_answer() {
        return u_answer;
    }

    public void setU_answer(UAnswerBean u_answer) {
        this.u_answer = u_answer;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public int getLattice_number() {
        return lattice_number;
    }

    public void setLattice_number(int lattice_number) {
        this.lattice_number = lattice_number;
    }

    public int getTopic_type_id() {
        return topic_type_id;
    }

    public void setTopic_type_id(int topic_type_id) {
        this.topic_type_id = topic_type_id;
    }

    public int getPuhao() {
        return puhao;
    }

    public void setPuhao(int puhao) {
        this.puhao = puhao;
    }

    public ArrayList<ArrayList<ColumnarAnswerBean>> getColumnar_answer() {
        return columnar_answer;
    }

    public void setColumnar_answer(ArrayList<ArrayList<ColumnarAnswerBean>> columnar_answer) {
        this.columnar_answer = columnar_answer;
    }

    public static class AnswerBean {

        /**
         * The annotation binds the JSON key "1", so renaming the Java field does not change
         * parsing, but editing the string changes which key is read.
         */
        @SerializedName("1")
        private List<List<String>> section1;
        @SerializedName("2")
        private List<List<String>> section2;
        @SerializedName("3")
        private List<List<String>> section3;

        public List<List<String>> getSection2() {
            return section2;
        }

        public void setSection2(List<List<String>> section2) {
            this.section2 = section2;
        }

        public List<List<String>> getSection3() {
            return section3;
        }

        public void setSection3(List<List<String>> section3) {
            this.section3 = section3;
        }

        public List<List<String>> getSection1() {
            return section1;
        }

        public void setSection1(List<List<String>> section1) {
            this.section1 = section1;
        }
    }

    public static class UAnswerBean {

        /**
         * Uses the same key bindings as AnswerBean, so if the section keys change, both classes
         * must be edited together.
         */
        @SerializedName("1")
        private List<List<String>> section1;
        @SerializedName("2")
        private List<List<String>> section2;
        @SerializedName("3")
        private List<List<String>> section3;

        public List<List<String>> getSection1() {
            return section1;
        }

        public void setSection1(List<List<String>> section1) {
            this.section1 = section1;
        }

        public List<List<String>> getSection2() {
            return section2;
        }

        public void setSection2(List<List<String>> section2) {
            this.section2 = section2;
        }

        public List<List<String>> getSection3() {
            return section3;
        }

        public void setSection3(List<List<String>> section3) {
            this.section3 = section3;
        }
    }

    /**
     * Carries only lattice_number and value, the same fields as ColumnarAnswerBean without group.
     */
    public static class ColumnarUAnswerBean {

        private int lattice_number;
        private String value;

        public int getLattice_number() {
            return lattice_number;
        }

        public void setLattice_number(int lattice_number) {
            this.lattice_number = lattice_number;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class ColumnarAnswerBean {

        private int lattice_number;
        private String value;
        /**
         * group is the one field that ColumnarUAnswerBean lacks, and it stays 0 when not set.
         */
        private int group;

        public int getLattice_number() {
            return lattice_number;
        }

        public void setLattice_number(int lattice_number) {
            this.lattice_number = lattice_number;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getGroup() {
            return group;
        }

        public void setGroup(int group) {
            this.group = group;
        }
    }
}
