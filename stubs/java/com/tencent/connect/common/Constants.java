// Stand-in for the QQ Open SDK (not served by any registry here): the keys and request codes the app reads.
package com.tencent.connect.common;

public class Constants {
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String PARAM_OPEN_ID = "openid";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
}
