/*
 * Holds one system message's title and content as sent, through private fields with a plain getter
 * and setter each; absent keys leave them null.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * System message; field names match the JSON keys.
 */
public class ContentInfo {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
