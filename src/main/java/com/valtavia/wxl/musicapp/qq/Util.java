/*
 * Supports QQ login with a blocking avatar download and an empty dialog hook.
 */
package com.valtavia.wxl.musicapp.qq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * QQ 登录用到的工具
 */
public class Util {

    /** 下载头像（在子线程调用），失败时为 null */
    public static Bitmap getbitmap(String imageUri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUri).openConnection();
            // Connecting and reading each stop after 15 seconds, which ends in the null return
            // below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an error status thrown by
            // getInputStream, gives null instead of an exception.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 登录过程没有打开等待框，这里无事可做 */
    public static void dismissDialog() {
    }
}
