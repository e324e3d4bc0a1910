/*
 * Gson type token that keeps the element type ArrayList<VideoFileInfo> for parsing stored lists.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.info.VideoFileInfo

import java.util.ArrayList

class VideoFileListTypeToken : TypeToken<ArrayList<VideoFileInfo>>()
