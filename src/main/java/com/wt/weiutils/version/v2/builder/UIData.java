/*
 * Mutable holder for the update dialog's title, download URL and content. Each field stays null
 * until its setter runs. create() is only a static shorthand for the no-argument constructor.
 */
package com.wt.weiutils.version.v2.builder;

/** 更新弹窗的内容 */
public class UIData {
    private String title;
    private String downloadUrl;
    private String content;

    public static UIData create() {
        return new UIData();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
