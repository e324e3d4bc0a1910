package com.valtavia.wxl.musicapp.info;

/**
 * Guide page image; field names match the JSON keys.
 */
public class GuideInfo {

    /**
     * This stays null until set, and renaming it breaks its match with the JSON key.
     */
    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
