package com.valtavia.wxl.musicapp.wxapi;

/**
 * WeChat response, read back with fastjson for its auth code.
 */
public class WXBaseRespEntity {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
