/*
 * Gathers many unrelated fields in one mutable bean, so a given use sets only some of them and the
 * rest stay at 0 or null. Its width, height, all_width and status match fields of
 * QuestionInfo.MelodyBean, and its name, key, content and status match
 * QuestionInfo.ListBean.ItemBean, so values can be copied field by field between them.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * General item: a collected video (field names match the JSON keys), and items the exercise screens
 * build themselves: pin pieces, key and group choices, cash-out amounts.
 */
public class MessageInfo {

    private int id;
    private int course_id;
    private String title;
    private String void_path;
    private String answer;
    /**
     * status has no range here; its values are whatever the code that fills the item sets.
     */
    private int status;
    /**
     * position, width, height, all_width and y are plain ints with no range checks, and they read
     * 0 when unset.
     */
    private int position;
    private int width;
    private int height;
    /**
     * No rule here links all_width to width; the two are set independently.
     */
    private int all_width;
    private int y;
    private String name;
    private String key;
    /**
     * Drawable id of the item's image, 0 for none.
     */
    private int content;
    /**
     * An int, while price and code beside it are text.
     */
    private int charge_status;
    /**
     * Amounts are text, so any sum or comparison must parse them first.
     */
    private String price;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getVoid_path() {
        return void_path;
    }

    public void setVoid_path(String void_path) {
        this.void_path = void_path;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAll_width() {
        return all_width;
    }

    public void setAll_width(int all_width) {
        this.all_width = all_width;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public int getCharge_status() {
        return charge_status;
    }

    public void setCharge_status(int charge_status) {
        this.charge_status = charge_status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
