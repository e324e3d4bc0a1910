/*
 * Holds one order's ids, texts, price, time and payment status as mutable fields passed through
 * unchecked.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * Order of the user; field names match the JSON keys.
 */
public class OrderInfo {

    /**
     * The order has two identifiers: order_id is an int and order_number is text, and each is set
     * separately.
     */
    private int order_id;
    private String order_number;
    /**
     * Links the order to a course by id; nothing here checks that the id exists.
     */
    private int course_id;
    private String title;
    private String brief;
    private String icon_path;
    /**
     * Price as text; parse it before doing arithmetic.
     */
    private String price;
    /**
     * Text here, while CourseDetailInfo's section create_time is a long, so the two need
     * conversion before comparing.
     */
    private String create_time;
    /**
     * An int whose values are not defined here; it reads 0 when unset.
     */
    private int pay_status;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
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

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }
}
