package com.prirotor.music;

/**
 * R.java的作用是 对项目中res里面的资源进行索引。
 */
public final class R {
  private R() {}
}
