/*
 * Holds the reply for a course's review page: the course title and a CommentBean with the
 * reviewer's own status, the rating summary and the list of reviews. Each nested class keeps its
 * JSON fields private behind plain getters and setters, and none of them check or convert values.
 * Numbers in the rating summary stay strings, so a reader that needs arithmetic must parse them.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Reviews of a course with the rating summary; field names match the JSON keys.
 */
public class CommentInfo {

    private String title;
    /**
     * Null when the reply has no comment key, so readers must check it before calling its getters.
     */
    private CommentBean comment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    /**
     * The rating summary and the page of reviews, with user_comment_status for the current user.
     */
    public static class CommentBean {

        /**
         * The same key also appears on each ListBean, so the page-level value and the per-review
         * values are separate.
         */
        private int user_comment_status;
        private AvgCommentBean avg_comment;
        /**
         * Null until set; the getter returns this same list, so paging code that adds to it
         * changes this object.
         */
        private ArrayList<ListBean> list;

        public int getUser_comment_status() {
            return user_comment_status;
        }

        public void setUser_comment_status(int user_comment_status) {
            this.user_comment_status = user_comment_status;
        }

        public AvgCommentBean getAvg_comment() {
            return avg_comment;
        }

        public void setAvg_comment(AvgCommentBean avg_comment) {
            this.avg_comment = avg_comment;
        }

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * Average rating and the share of each star count, as decimal strings.
         */
        public static class AvgCommentBean {

            /**
             * Kept as a String as sent, e.g. "4.5"; parse it before comparing or summing.
             */
            private String ave_stars;
            /**
             * xing1 to xing5 are one per star count, 1 to 5, each a decimal string as sent.
             */
            private String xing1;
            private String xing2;
            private String xing3;
            private String xing4;
            /**
             * Nothing here checks that the five shares add up to a whole.
             */
            private String xing5;

            public String getAve_stars() {
                return ave_stars;
            }

            public void setAve_stars(String ave_stars) {
                this.ave_stars = ave_stars;
            }

            public String getXing1() {
                return xing1;
            }

            public void setXing1(String xing1) {
                this.xing1 = xing1;
            }

            public String getXing2() {
                return xing2;
            }

            public void setXing2(String xing2) {
                this.xing2 = xing2;
            }

            public String getXing3() {
                return xing3;
            }

            public void setXing3(String xing3) {
                this.xing3 = xing3;
            }

            public String getXing4() {
                return xing4;
            }

            public void setXing4(String xing4) {
                this.xing4 = xing4;
            }

            public String getXing5() {
                return xing5;
            }

            public void setXing5(String xing5) {
                this.xing5 = xing5;
            }
        }

        /**
         * One review in the list; it has the same fields as a reply in CommentDetailInfo plus
         * reply_number and stars, but is a separate class.
         */
        public static class ListBean {

            /**
             * Review id; the detail reply is a different type, so code that moves data between the
             * two copies field by field.
             */
            private int id;
            private String head_icon_path;
            private String content;
            private String username;
            /**
             * A String, like the other create_time fields on this page, shown as sent.
             */
            private String create_time;
            private int reply_number;
            private int fabulous_number;
            private int fabulous_status;
            private int user_comment_status;
            /**
             * An int star count, while the summary's shares are strings.
             */
            private int stars;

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

            public int getUser_comment_status() {
                return user_comment_status;
            }

            public void setUser_comment_status(int user_comment_status) {
                this.user_comment_status = user_comment_status;
            }

            public int getStars() {
                return stars;
            }

            public void setStars(int stars) {
                this.stars = stars;
            }
        }
    }
}
