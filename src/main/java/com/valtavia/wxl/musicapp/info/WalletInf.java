/*
 * Holds one month's wallet records as a month label plus a list of entries, each with a message, a
 * creation time, an integer type and an amount kept as text. Values pass through plain getters and
 * setters with no checks or conversion.
 */
package com.valtavia.wxl.musicapp.info;

import java.util.ArrayList;

/**
 * Wallet records of one month; field names match the JSON keys.
 */
public class WalletInf {

    private String month;
    /**
     * Null until set; the getter hands back this same list, so edits made through it change this
     * object.
     */
    private ArrayList<DataBean> data;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * One record; type 2 is money out.
     */
    public static class DataBean {

        private String message;
        private String create_time;
        private int type;
        /**
         * Kept as text, so any sum must parse it first.
         */
        private String money;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
