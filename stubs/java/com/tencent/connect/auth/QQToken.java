// Stand-in for the QQ Open SDK (not served by any registry here): the session token, a type only.
package com.tencent.connect.auth;

public class QQToken {
}
