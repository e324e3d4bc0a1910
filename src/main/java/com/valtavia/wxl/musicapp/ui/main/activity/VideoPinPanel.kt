/*
 * Holds the activity, title list and adapter refs that VideoPinAnsweredPartThread reads and
 * replaces.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

class VideoPinPanel(val activity: VideoActivity, val arrayListTitle:Ref.ObjectRef<ArrayList<Any>>, val adapter:Ref.ObjectRef<Any>) {

}
