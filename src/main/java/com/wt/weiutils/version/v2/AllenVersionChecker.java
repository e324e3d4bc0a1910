package com.wt.weiutils.version.v2;

import com.wt.weiutils.version.v2.builder.RequestVersionBuilder;

/** 版本检查入口：requestVersion() 请求版本地址，再由 DownloadBuilder 弹窗、下载 */
public class AllenVersionChecker {
    /**
     * One shared instance with no state, because every requestVersion call returns a fresh
     * builder.
     */
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }
}
