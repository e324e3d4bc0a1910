package com.wt.weiutils.time.bean;

/**
 * 选择器显示的字段
 */
public enum DateType {
    /** 年、月 */
    TYPE_YM
}
