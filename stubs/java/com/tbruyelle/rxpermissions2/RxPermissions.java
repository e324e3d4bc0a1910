// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): the app only declares a
// field of this type and never creates one.
package com.tbruyelle.rxpermissions2;

public class RxPermissions {
}
