package com.valtavia.wxl.musicapp.wxapi;

/**
 * WeChat access token reply.
 */
public class WXAccessTokenEntity {
}
