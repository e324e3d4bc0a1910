package com.prirotor.core;

/**
 * 接口验证回调
 */
public abstract class PrirotorCallback {
	/**
	 * 接口验证回调函数
	 * @param code 验证结果码
	 */
	protected abstract void verifiedCallback(int code);
}
