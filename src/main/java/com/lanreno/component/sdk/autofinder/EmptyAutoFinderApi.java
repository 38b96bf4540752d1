/*
 * No-op AutoFinderApi: the four search controls do nothing, and getSearchFilter gives an empty
 * string rather than null.
 */
package com.lanreno.component.sdk.autofinder;

/**
 * 智能识别接口默认实现类
 *
 */
public class EmptyAutoFinderApi implements AutoFinderApi {

    @Override
    public void startSearching() {
    }

    @Override
    public void startSearching(int customScanMode) {
    }

    @Override
    public void stopSearching() {
    }

    @Override
    public void abortSearching() {
    }

    @Override
    public String getSearchFilter() {
        return "";
    }
}
