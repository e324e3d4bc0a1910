/*
 * Holds one review of a course with its author, counts and stars, plus comment_data, the list of
 * replies under it. Each field is private with a plain getter and setter. The reply list is one
 * CommentDataBean per reply; p_username on each reply is left for the app to fill in. Setters
 * store what they are given without checks.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * One review with its replies; field names match the JSON keys.
 */
public class CommentDetailInfo {

    /**
     * Ints and strings take Java defaults, 0 or null, when a key is absent from the reply.
     */
    private int course_id;
    private int uid;
    private String username;
    private String head_icon_path;
    private String content;
    /**
     * A String here, not a number, so it is shown as sent.
     */
    private String create_time;
    /**
     * Sent by the server; nothing here keeps it equal to the size of comment_data.
     */
    private int reply_number;
    private int fabulous_number;
    private int fabulous_status;
    private int stars;
    /**
     * Null until set; the getter returns this same list, so adding to it changes this object.
     */
    private ArrayList<CommentDataBean> comment_data;

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead_icon_path() {
        return head_icon_path;
    }

    public void setHead_icon_path(String head_icon_path) {
        this.head_icon_path = head_icon_path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getReply_number() {
        return reply_number;
    }

    public void setReply_number(int reply_number) {
        this.reply_number = reply_number;
    }

    public int getFabulous_number() {
        return fabulous_number;
    }

    public void setFabulous_number(int fabulous_number) {
        this.fabulous_number = fabulous_number;
    }

    public int getFabulous_status() {
        return fabulous_status;
    }

    public void setFabulous_status(int fabulous_status) {
        this.fabulous_status = fabulous_status;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public ArrayList<CommentDataBean> getComment_data() {
        return comment_data;
    }

    /**
     * Stores the passed list itself, so later changes by the caller show here.
     */
    public void setComment_data(ArrayList<CommentDataBean> comment_data) {
        this.comment_data = comment_data;
    }

    /**
     * One reply; p_username is filled in by the app with the review's author.
     */
    public static class CommentDataBean {

        private int id;
        private String head_icon_path;
        private String content;
        private String username;
        private String create_time;
        private int fabulous_number;
        private int fabulous_status;
        private int user_comment_status;
        /**
         * Not filled by the JSON binding as used here; stays null until the app sets it.
         */
        private String p_username;

        /**
         * Reply id, separate from the review's course_id and uid.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getHead_icon_path() {
            return head_icon_path;
        }

        public void setHead_icon_path(String head_icon_path) {
            this.head_icon_path = head_icon_path;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getFabulous_number() {
            return fabulous_number;
        }

        public void setFabulous_number(int fabulous_number) {
            this.fabulous_number = fabulous_number;
        }

        public int getFabulous_status() {
            return fabulous_status;
        }

        public void setFabulous_status(int fabulous_status) {
            this.fabulous_status = fabulous_status;
        }

        public int getUser_comment_status() {
            return user_comment_status;
        }

        public void setUser_comment_status(int user_comment_status) {
            this.user_comment_status = user_comment_status;
        }

        /**
         * Null until the app sets it.
         */
        public String getP_username() {
            return p_username;
        }

        public void setP_username(String p_username) {
            this.p_username = p_username;
        }
    }
}
