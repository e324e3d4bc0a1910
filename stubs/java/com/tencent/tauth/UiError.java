// Stand-in for the QQ Open SDK (not served by any registry here): an error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
