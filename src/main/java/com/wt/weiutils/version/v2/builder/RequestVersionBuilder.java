/*
 * Stores the request URL fluently, then request() hands that URL and the result listener to a new
 * DownloadBuilder.
 */
package com.wt.weiutils.version.v2.builder;

import com.wt.weiutils.version.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(requestUrl, listener);
    }
}
