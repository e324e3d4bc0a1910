/*
 * Carries one coupon in four mutable fields whose getters and setters pass values through
 * unchecked.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * Coupon of the user; field names match the JSON keys. is_use: 0 unused, 1 used, 2 expired.
 */
public class CouponInfo {

    private int id;
    private String get_date;
    /**
     * The price is text, so any sum or comparison must parse it first.
     */
    private String coupon_price;
    /**
     * Left unset it reads 0, the same number the class comment gives for unused.
     */
    private int is_use;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGet_date() {
        return get_date;
    }

    public void setGet_date(String get_date) {
        this.get_date = get_date;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }
}
