/*
 * Holds the signed-in user's profile as sixteen mutable fields, most of them text, each passed
 * through its getter and setter unchecked.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * Profile of the signed-in user; field names match the JSON keys.
 */
public class UserInfo {

    private String username;
    /**
     * mobile_hide is kept as given; nothing here masks or unmasks a number.
     */
    private String mobile_hide;
    /**
     * sex is text, not an int or enum, so any check on it is a String comparison.
     */
    private String sex;
    /**
     * head_icon is an int kept beside the head_icon_path string; both are set independently, and
     * nothing here says which one a screen uses.
     */
    private int head_icon;
    private String head_icon_path;
    /**
     * An int; it reads 0 when unset.
     */
    private int level;
    private String invite_code;
    /**
     * Both ids are text and null when never set.
     */
    private String wx_openid;
    private String qq_openid;
    private String kf_mobile;
    /**
     * A time kept as text, so comparing it with the clock needs parsing first.
     */
    private String next_test_time;
    /**
     * study_minite, continue_study and study_time are all text, so any sum or comparison needs
     * parsing first.
     */
    private String study_minite;
    private String continue_study;
    private String study_time;
    /**
     * Display text; nothing here derives it from other fields.
     */
    private String vip_status_text;
    /**
     * A primitive, so it reads false when unset.
     */
    private boolean allow_logout_forever;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile_hide() {
        return mobile_hide;
    }

    public void setMobile_hide(String mobile_hide) {
        this.mobile_hide = mobile_hide;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(int head_icon) {
        this.head_icon = head_icon;
    }

    public String getHead_icon_path() {
        return head_icon_path;
    }

    public void setHead_icon_path(String head_icon_path) {
        this.head_icon_path = head_icon_path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getKf_mobile() {
        return kf_mobile;
    }

    public void setKf_mobile(String kf_mobile) {
        this.kf_mobile = kf_mobile;
    }

    public String getNext_test_time() {
        return next_test_time;
    }

    public void setNext_test_time(String next_test_time) {
        this.next_test_time = next_test_time;
    }

    public String getStudy_minite() {
        return study_minite;
    }

    public void setStudy_minite(String study_minite) {
        this.study_minite = study_minite;
    }

    public String getContinue_study() {
        return continue_study;
    }

    public void setContinue_study(String continue_study) {
        this.continue_study = continue_study;
    }

    public String getStudy_time() {
        return study_time;
    }

    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }

    public String getVip_status_text() {
        return vip_status_text;
    }

    public void setVip_status_text(String vip_status_text) {
        this.vip_status_text = vip_status_text;
    }

    /**
     * The getter uses the is prefix, so under JavaBeans naming the property is
     * allow_logout_forever; the setter is named to match.
     */
    public boolean isAllow_logout_forever() {
        return allow_logout_forever;
    }

    public void setAllow_logout_forever(boolean allow_logout_forever) {
        this.allow_logout_forever = allow_logout_forever;
    }
}
