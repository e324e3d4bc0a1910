// Stand-in for Umeng analytics (com.umeng.umsdk:common), whose obfuscated classes fail bytecode
// verification under Robolectric: an analytics service is not rebuilt, so the two calls the app
// makes record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
