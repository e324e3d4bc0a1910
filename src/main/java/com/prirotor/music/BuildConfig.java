package com.prirotor.music;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
