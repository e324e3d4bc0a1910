package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Collected or wrongly answered topic: the topic and its title parts; field names match the JSON keys.
 */
public class CollectionInfo {

    /**
     * topic and list stay null when the payload omits them.
     */
    private TopicBean topic;
    private ArrayList<ListBean> list;

    public TopicBean getTopic() {
        return topic;
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    /**
     * Only the topic's id is kept; no field here receives any other key under topic.
     */
    public static class TopicBean {

        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One title part: type 1 text, 3 text or image (stype 1 text, 2 image), 4 and 6 audio.
     */
    public static class ListBean {

        /**
         * type and stype are plain ints, so a missing key reads as 0, which matches none of the
         * types listed above.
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
}
