/*
 * Holds two distinct int request codes, for camera and photo permissions.
 */
package com.wt.weiutils.weight;

/**
 * 拍照/相册权限的请求码
 */
public class CustomPop {
    public static final int CAMERA_PERMISSION_CODE = 101;
    public static final int PHOTO_PERMISSION_CODE = 102;
}
