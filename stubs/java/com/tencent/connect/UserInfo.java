// Stand-in for the QQ Open SDK (not served by any registry here): reading the QQ profile is not
// rebuilt, so it answers "cancelled".
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
