package com.valtavia.wxl.musicapp.info;

/**
 * Reply or like on the user's comments; field names match the JSON keys, and icons is set by the
 * app to the tab type ("1" replies, "2" likes).
 */
public class MyCommentInfo {

    private int id;
    private int father_id;
    private String content;
    private String username;
    private String user_head;
    /**
     * This reads 0 until set, so 0 cannot be told apart from a missing value.
     */
    private int is_zan;
    /**
     * icons is a String, so compare it with "1".equals(icons). Using == on strings compares
     * references.
     */
    private String icons;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFather_id() {
        return father_id;
    }

    public void setFather_id(int father_id) {
        this.father_id = father_id;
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

    public String getUser_head() {
        return user_head;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int is_zan) {
        this.is_zan = is_zan;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }
}
