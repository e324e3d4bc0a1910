// Stand-in for the QQ Open SDK (not served by any registry here): the sign-in and share callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
