/*
 * Groups what a checkout needs: a short course summary (CourseBean), a text, an amount and the
 * coupons on offer, reusing CouponInfo for each coupon.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Checkout data of a course; field names match the JSON keys.
 */
public class SettlementInfo {

    private CourseBean course;
    private String know;
    /**
     * An amount kept as text, so it must be parsed before any arithmetic with CourseBean.price.
     */
    private String dikou_price;
    /**
     * Null when unset and returned as the same list, so removing a coupon from it changes it for
     * every holder.
     */
    private ArrayList<CouponInfo> coupon;

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public String getKnow() {
        return know;
    }

    public void setKnow(String know) {
        this.know = know;
    }

    public String getDikou_price() {
        return dikou_price;
    }

    public void setDikou_price(String dikou_price) {
        this.dikou_price = dikou_price;
    }

    public ArrayList<CouponInfo> getCoupon() {
        return coupon;
    }

    public void setCoupon(ArrayList<CouponInfo> coupon) {
        this.coupon = coupon;
    }

    /**
     * A reduced course view with four strings; price is text like the other amounts.
     */
    public static class CourseBean {

        private String icon_path;
        private String title;
        private String brief;
        private String price;

        public String getIcon_path() {
            return icon_path;
        }

        public void setIcon_path(String icon_path) {
            this.icon_path = icon_path;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
