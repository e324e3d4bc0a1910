/*
 * Holds one exercise topic with fields for every kind of topic side by side: stem parts
 * (TitleBean), answer boxes (ListBean), choice options (OptionBean), a melody grid of MelodyBean
 * lists, and the right and the user's answers (AnswerBean). Any of them that is never set stays
 * null. Each nested bean is mutable and its getters return the stored lists themselves, so a
 * screen can mark items by setting their status fields in place and the topic object sees the
 * change.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Exercise topic; field names match the JSON keys. melody holds the pin parts, each a list of the
 * pieces offered for that part.
 */
public class QuestionInfo {

    private int id;
    /** The topic's kind: 1 fill-in boxes, 2 choice, 3 pin (melody pieces), 4 order, 5 pick several, 6 keys, 11 singing. */
    private int topic_type_id;
    /**
     * The stem is a list of parts rather than one string, so text and images can alternate in
     * order.
     */
    private ArrayList<TitleBean> title;
    private String audio;
    /**
     * Answer boxes, null when unset, returned as the same list so that in-place edits to items
     * persist.
     */
    private ArrayList<ListBean> list;
    private ArrayList<OptionBean> option;
    /**
     * A list of lists: the outer index picks a part and the inner list holds its pieces, so
     * melody.get(i).get(j) is piece j of part i.
     */
    private ArrayList<ArrayList<MelodyBean>> melody;
    /**
     * One AnswerBean per topic, holding both the expected content and the list of user answers.
     */
    private AnswerBean answer;
    /** 1 collected, 2 not. */
    private int collection_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopic_type_id() {
        return topic_type_id;
    }

    public void setTopic_type_id(int topic_type_id) {
        this.topic_type_id = topic_type_id;
    }

    public ArrayList<TitleBean> getTitle() {
        return title;
    }

    public void setTitle(ArrayList<TitleBean> title) {
        this.title = title;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public ArrayList<OptionBean> getOption() {
        return option;
    }

    public void setOption(ArrayList<OptionBean> option) {
        this.option = option;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    /**
     * An unset status reads 0, which matches neither 1 nor 2, so a test for == 1 and a test for !=
     * 2 disagree on it.
     */
    public int getCollection_status() {
        return collection_status;
    }

    public void setCollection_status(int collection_status) {
        this.collection_status = collection_status;
    }

    public ArrayList<ArrayList<MelodyBean>> getMelody() {
        return melody;
    }

    public void setMelody(ArrayList<ArrayList<MelodyBean>> melody) {
        this.melody = melody;
    }

    /**
     * Pin piece: status 1 marks the piece chosen, status_xian the index of a piece chosen before.
     */
    public static class MelodyBean {

        /**
         * id and path identify the piece and its image; the size fields below are plain ints with
         * no checks.
         */
        private int id;
        private String path;
        private int width;
        private int height;
        /**
         * all_width is stored beside width, and no rule here computes one from the other.
         */
        private int all_width;
        private int status;
        /**
         * status_xian is set independently of status, and nothing keeps them in step, so clearing
         * one does not clear the other.
         */
        private int status_xian;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getAll_width() {
            return all_width;
        }

        public void setAll_width(int all_width) {
            this.all_width = all_width;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus_xian() {
            return status_xian;
        }

        public void setStatus_xian(int status_xian) {
            this.status_xian = status_xian;
        }
    }

    /**
     * Answer box with its image and the items typed or chosen into it.
     */
    public static class ListBean {

        private String path;
        /**
         * The typed or chosen items, returned as the same list so a screen can set an item's
         * status or content in place.
         */
        private ArrayList<ItemBean> list;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public ArrayList<ItemBean> getList() {
            return list;
        }

        public void setList(ArrayList<ItemBean> list) {
            this.list = list;
        }

        /**
         * content is the drawable id of a chosen item's image, 0 for none.
         */
        public static class ItemBean {

            /**
             * name, key and content mirror MessageInfo's fields of the same names, so one can be
             * copied into the other.
             */
            private String name;
            private String key;
            private int content;
            /**
             * An int with no values defined here; it reads 0 when unset.
             */
            private int status;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getContent() {
                return content;
            }

            public void setContent(int content) {
                this.content = content;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * Choice option; topic_id 1 marks it checked.
     */
    public static class OptionBean {

        /**
         * Unset it reads 0, so a freshly read option counts as unchecked until 1 is set.
         */
        private int topic_id;
        /**
         * The option's text in parts, so one option can mix text and an image in order.
         */
        private ArrayList<ItemBean> list;

        public int getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }

        public ArrayList<ItemBean> getList() {
            return list;
        }

        public void setList(ArrayList<ItemBean> list) {
            this.list = list;
        }

        /**
         * Part of the option's text: type 1 and 3 text, 2 an image URL.
         */
        public static class ItemBean {

            /**
             * Unset it reads 0, outside the listed values.
             */
            private int type;
            private String content;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }

    /**
     * A part of the stem: type 1 text, 3 text (stype 1) or image (stype 2), 4 and 6 image; content
     * is the text or the image URL.
     */
    public static class TitleBean {

        /**
         * type picks the kind of part and stype refines it; both are ints that read 0 when unset,
         * so a part read without them matches none of the listed types.
         */
        private int type;
        private int stype;
        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStype() {
            return stype;
        }

        public void setStype(int stype) {
            this.stype = stype;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The right answer (content) and the user's last answers (u_answer).
     */
    public static class AnswerBean {

        private String content;
        /**
         * A list, so more than one past answer can be kept; null when unset.
         */
        private ArrayList<UAnswerBean> u_answer;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ArrayList<UAnswerBean> getU_answer() {
            return u_answer;
        }

        public void setU_answer(ArrayList<UAnswerBean> u_answer) {
            this.u_answer = u_answer;
        }

        /**
         * The user's answer; status 1 is right.
         */
        public static class UAnswerBean {

            /**
             * Kept as text like AnswerBean.content, so checking a user answer against the right
             * one is a String comparison.
             */
            private String answer;
            /**
             * Unset it reads 0, which the class comment does not mark as right.
             */
            private int status;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
