package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Exercise topic; field names match the JSON keys. melody holds the pin parts, each a list of the
 * pieces offered for that part.
 */
public class QuestionInfo {

    private ArrayList<ArrayList<MelodyBean>> melody;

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

        private int id;
        private String path;
        private int width;
        private int height;
        private int all_width;
        private int status;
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

            private String name;
            private String key;
            private int content;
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

        private int topic_id;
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

    public static class AnswerBean {

        /**
         * The user's answer; status 1 is right.
         */
        public static class UAnswerBean {

            private String answer;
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
