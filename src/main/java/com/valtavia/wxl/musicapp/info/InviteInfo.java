/*
 * Holds one invited user's name and avatar path as two unchecked mutable strings.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * Invited user; field names match the JSON keys.
 */
public class InviteInfo {

    private String username;
    /**
     * A path string kept as given; nothing here resolves or checks it.
     */
    private String head_icon_path;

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
}
