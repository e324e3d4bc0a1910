/*
 * Gson type token that keeps the element type ArrayList<VideoInfo> for parsing.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.info.VideoInfo

import java.util.ArrayList

class VideoListToken : TypeToken<ArrayList<VideoInfo>>()
