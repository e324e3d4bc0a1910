/*
 * Adapter base for lists with no in-row click handler; it passes null as click and exposes the
 * context to subclasses.
 */
package com.valtavia.wxl.musicapp.base;

import android.content.Context;

import java.util.ArrayList;

/** 同 BaseAdapter，但不带行内控件的点击 */
public abstract class ProBaseAdapter<T> extends BaseAdapter<T> {

    public ProBaseAdapter(Context context, ArrayList<T> list) {
        super(context, list, null);
    }

    public Context getContext() {
        return context;
    }
}
