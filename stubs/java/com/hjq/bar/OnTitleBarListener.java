// Stand-in for the TitleBar library (com.hjq:titlebar), which no registry here serves:
// only the members this app calls.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
