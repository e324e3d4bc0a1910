/*
 * Holds the app's network settings as constants in a companion object: a base address, an image
 * host, and pairs of an endpoint URL with an integer code. Each URL is IP plus a fixed path. Each
 * code is a plain number that a request is probably meant to carry, so its reply can be matched to
 * the call that sent it. The companion sets its values once, in the order declared, on first
 * access. Reading the system property or changing isDebug after that point has no effect on any
 * URL.
 */
package com.valtavia.wxl.musicapp.base

class Config{
    companion object {
        /**
         * Only chooses the fallback base in IP when the musicapp.host property is absent; while it
         * is true, the first branch is taken.
         */
        private val isDebug = true
        /**
         * Every endpoint is built by appending a path to this value, so it must not end with a
         * slash. For example, "/login/login" becomes IP followed by that path.
         * The JVM system property musicapp.host, when set, replaces the host here and in IP_IMG.
         */
        val IP = System.getProperty("musicapp.host")?.let { "$it/api" } ?: if (isDebug) {
            "https://api-host.example/api"
        } else {
            "https://test-host.example/api"
        }
        /**
         * The property value is used as given here, with no "/api" suffix, so images come from the
         * bare host while API calls go under "/api". With host H, IP is "H/api" and IP_IMG is "H".
         */
        val IP_IMG = System.getProperty("musicapp.host") ?: "https://api-host.example"
        /**
         * Each URL is fixed when the companion is set up, from whatever IP held then. With host H,
         * this one is "H/api/login/register".
         */
        val REGISTER_URL = IP + "/login/register"
        /**
         * Codes are not dense or in declaration order: several numbers such as 1, 7, 11, 12 and 15
         * are not used here, and some values are given to more than one constant.
         */
        val REGISTER_CODE = 2
        val LOGIN_URL = IP + "/login/login"
        /**
         * Despite its suffix this is a URL, the code-based login path, and it shares LOGIN_CODE
         * (3) with LOGIN_URL.
         */
        val LOGIN_URL_CODE = IP + "/login/yzm_login"
        val LOGIN_CODE = 3
        val SEND_CODE_URL = IP + "/login/yzm"
        val SEND_CODE_CODE = 4
        /**
         * GET_RULE_URL has no code of its own, so a caller sending it must pick an existing code,
         * such as GET_DATE_CODE.
         */
        val GET_DATE_URL = IP + "/settings/xieyi"
        val GET_RULE_URL = IP + "/member/rule"
        val GET_DATE_CODE = 5
        val FIND_PWD_URL = IP + "/login/change_pwd"
        val FIND_PWD_CODE = 6
        val UPLOAD_IMAGE_URL = IP + "/upload/upload"
        val UPLOAD_CODE = 8
        val WALLET_URL = IP + "/usermember/my_packet"
        val WALLET_CODE = 9
        val COURSE_DETAIL_URL = IP + "/course/course_details_new"
        val COURSE_DETAIL_CODE = 10
        val CATALOG_LIST_URL = IP + "/course/course_catalog"
        val CATALOG_LIST_CODE = 13
        val VOID_MAIN_URL = IP + "/course/study_void"
        val VOID_MAIN_CODE = 14
        val GET_PROGRESS_URL = IP + "/course/get_progress_bar"
        val GET_PROGRESS_CODE = 16
        val COMMENT_DETAIL_URL = IP + "/course/get_comment_details"
        val COMMENT_DETAIL_CODE = 17
        val INVITE_LIST_URL = IP + "/usermember/invite_list"
        val INVITE_LIST_CODE = 19
        val GET_SEE_URL = IP + "/void_study/study_video"
        val GET_SEE_CODE = 21
        val USER_INFO_URL = IP + "/usermember/center"
        val USER_INFO_CODE = 22
        val EDIT_INFO_URL = IP + "/usermember/edit_info"
        val EDIT_INFO_CODE = 23
        val SET_COLLECTION_URL = IP + "/collection/set_collection"
        val SET_COLLECTION_CODE = 24
        val START_STUDY_URL = IP + "/course/set_study"
        val START_STUDY_CODE = 25
        val START_CHUTI_URL = IP + "/topic/get_topic"
        val START_CHUTI_CODE = 26
        val GET_ANWER_URL = IP + "/topic/get_topic_result"
        val GET_ANWER_CODE = 27
        val FEEDBACK_SUBMIT_URL = IP + "/test/test"
        val FEEDBACK_SUBMIT_CODE = 28
        val TOPIC_ANSWER_URL = IP + "/topic/topic_answer"
        val TOPIC_ANSWER_CODE = 29
        val COLLECTION_LIST_URL = IP + "/collection/get_collection"
        val COLLECTION_LIST_CODE = 30
        val GOODS_ORDER_LIST_URL = IP + "/order/order_list"
        val GOODS_ORDER_LIST_CODE = 31
        val XUAN_LIST_URL = IP + "/course/study_survey"
        val XUAN_LIST_CODE = 33
        val MESSAGE_LIST_URL = IP + "/usermember/message_list"
        val MESSAGE_LIST_CODE = 34
        val COMMENT_LIST_URL = IP + "/usermember/comment_list"
        val COMMENT_LIST_CODE = 35
        val ZAN_LIST_URL = IP + "/usermember/zan_list"
        val ZAN_LIST_CODE = 36
        val VERSION_URL = IP + "/settings/check_version"
        val VERSION_CODE = 37
        val WRONG_TOPIC_URL = IP + "/topic/get_wrong_topic"
        val WRONG_TOPIC_CODE = 38
        val XUAN_CAN_URL = IP + "/usermember/my_flowater"
        val XUAN_CAN_CODE = 39
        /**
         * Both binding URLs, the plain one and the token one, share BANG_MOBILE_CODE, which is
         * 40.
         */
        val BANG_MOBILE_URL = IP + "/login/bang_mobile"
        val TOKEN_BANG_MOBILE_URL = IP + "/login/token_bang_mobile"
        val BANG_MOBILE_CODE = 40
        /**
         * The two logout codes run against declaration order: LOGOUT_CODE is 42, and
         * LOGOUT_FOREVER_CODE below is 41.
         */
        val LOGOUT_URL = IP + "/login/logout"
        val LOGOUT_CODE = 42
        val LOGOUT_FOREVER_URL = IP + "/login/logout_forever"
        val LOGOUT_FOREVER_CODE = 41
        val WITHDRAW_URL = IP + "/usermember/withdraw"
        val WITHDRAW_CODE = 43
        val INVITE_INFO_URL = IP + "/usermember/invite_info"
        val INVITE_INFO_CODE = 44
        val WRONG_DETAIL_URL = IP + "/topic/get_wrong_details"
        val WRONG_DETAIL_CODE = 45
        /**
         * SET_LEVEL_TEST_URL and GET_LEVEL_TEST_URL both pair with LEVEL_TEST_CODE, which is 46.
         */
        val SET_LEVEL_TEST_URL = IP + "/topic/set_level_test"
        val GET_LEVEL_TEST_URL = IP + "/topic/get_level_test"
        val LEVEL_TEST_CODE = 46
        val LEVEL_OVER_URL = IP + "/topic/level_over"
        val LEVEL_OVER_CODE = 47
        val CHANGE_MOBILE_URL = IP + "/usermember/change_mobile"
        val CHANGE_MOBILE_CODE = 48
        val DELETE_WRONG_TOPIC_URL = IP + "/topic/del_wrong_topic"
        val DELETE_WRONG_TOPIC_CODE = 49
        val STUDY_TIME_URL = IP + "/course/study_time"
        val STUDY_TIME_CODE = 50
        val USER_COUPON_URL = IP + "/usermember/my_coupon"
        val USER_COUPON_CODE = 51
        val TIAO_CLERK_URL = IP + "/topic/tiao_clerk"
        val TIAO_CLERK_CODE = 52
        val EXIT_OUT_URL = IP + "/topic/exit_out"
        val EXIT_OUT_CODE = 53
        val INVITE_LIST_NEW_URL = IP + "/usermember/invite_list_new"
        val INVITE_LIST_NEW_CODE = 54
        val TOPIC_ERROR_URL = IP + "/topic/topic_error"
        val TOPIC_ERROR_CODE = 55
        val SALE_SAVE_URL = IP + "/sales/save_data"
        val SALE_SAVE_CODE = 56
        val SALE_PAY_URL = IP + "/pay/pay_deposit"
        val SALE_PAY_CODE = 57
        val SUBMIT_PING_URL = IP + "/sales/sub_appraisal"
        val SUBMIT_PING_CODE = 58
        val QUERY_URL = IP + "/check/inquire"
        val QUERY_CODE = 59
        val SETTLEMENT_DETAIL_URL = IP + "/order/order_info"
        val SETTLEMENT_DETAIL_CODE = 60
        val ORDER_SURE_URL = IP + "/order/create_order"
        val ORDER_SURE_CODE = 61
        val ORDER_PAY_URL = IP + "/pay/pay"
        val ORDER_PAY_CODE = 62
        val CANCEL_ORDER_URL = IP + "/order/del_order"
        val CANCEL_ORDER_CODE = 63
        val MAIN_INDEX_URL = IP + "/course/get_course_list"
        val MAIN_INDEX_CODE = 64
        val SHOW_DETAIL_URL = IP + "/check/show_detail"
        val SHOW_DETAIL_CODE = 65
        /**
         * GUIDE_URL and LIKE_CANCLE_URL both pair with LIKE_ADD_CODE, which is 66.
         */
        val GUIDE_URL = IP + "/settings/yindao"
        val LIKE_CANCLE_URL = IP + "/member/cancel_follow"
        val LIKE_ADD_CODE = 66
        val ADD_COMMENT_URL = IP + "/course/comment_add"
        val ADD_COMMENT_CODE = 67
        val DELETE_COMMENT_URL = IP + "/course/comment_del"
        val DELETE_COMMENT_CODE = 68
        /**
         * ZAN_CODE and PERSON_DETAIL_CODE are both 69. Code that branches on the number alone
         * treats replies from these two endpoints as the same case.
         */
        val ZAN_URL = IP + "/fabulous/set_fabulous"
        val ZAN_CODE = 69
        val PERSON_DETAIL_URL = IP + "/usermember/pullVip"
        val PERSON_DETAIL_CODE = 69
        val PERSON_LIKE_URL = IP + "/member/liked"
        val PERSON_LIKE_CODE = 70
        val ADD_SHOW_URL = IP + "/member/release_show"
        val ADD_SHOW_CODE = 71
        val ADD_LIKE_URL = IP + "/check/add_like"
        val ADD_LIKE_CODE = 72
        val COUPON_LIST_URL = IP + "/coupon/my_coupon"
        val COUPON_LIST_CODE = 73
        val SEND_DETAIL_URL = IP + "/order/shipments"
        val SEND_DETAIL_CODE = 74
        val SEND_SURE_URL = IP + "/order/confirm_delivery"
        val SEND_SURE_CODE = 75
        val ORDER_AGAIN_URL = IP + "/order/reorder"
        val ORDER_AGAIN_CODE = 76
        val REFUND_URL = IP + "/Refundpay/apply_refund"
        val REFUND_CODE = 77
        val MESSAGE_MSG_URL = IP + "/member/check_message"
        val MESSAGE_MSG_CODE = 78
        val SALE_DETAIL_URL = IP + "/Usermember/createVip"
        val SALE_DETAIL_CODE = 79
        val WULIU_URL = IP + "/order/logistics_info"
        val WULIU_CODE = 80
        val CHANGE_LIST_URL = IP + "/score/get_recode"
        val CHANGE_LIST_CODE = 81
        /**
         * This binding path sits under "/account" and uses code 82. It is separate from
         * BANG_MOBILE_URL under "/login", which uses 40.
         */
        val BANG_PHONE_URL = IP + "/account/bang_mobile"
        val BANG_PHONE_CODE = 82
        /**
         * CAR_INFO_CODE and ORDER_REASON_CODE are both 83, so the code alone does not show which
         * of the two requests a reply belongs to.
         */
        val CAR_INFO_URL = IP + "/car/group_car"
        val CAR_INFO_CODE = 83
        val ORDER_REASON_URL = IP + "/refundpay/reason_list"
        val ORDER_REASON_CODE = 83
        /**
         * The two payup endpoints use 84 and 85, the highest codes here. A new pair needs a number
         * that no other constant in this object already uses, or it will clash with that constant
         * in any handler that branches on codes.
         */
        val MY_RECHARGE_URL = IP + "/payup/add_payup"
        val MY_RECHARGE_CODE = 84
        val ADD_RECHARGE_URL = IP + "/payup/weixin_alipay_payup"
        val ADD_RECHARGE_CODE = 85



    }
}
