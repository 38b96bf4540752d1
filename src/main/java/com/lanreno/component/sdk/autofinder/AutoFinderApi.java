package com.lanreno.component.sdk.autofinder;

/**
 * AutoFinderApi 智能识别接口
 */

public interface AutoFinderApi {

    /**
     * Start searching.
     */
    void startSearching();

    /**
     * Start searching by custom scan mode.
     *
     * @param customScanMode 自定义扫描模式
     */
    void startSearching(int customScanMode);

    /**
     * Stop searching.
     */
    void stopSearching();

    /**
     * Abort searching.
     */
    void abortSearching();

    /**
     * Access to result.
     * 获取智能识别结果
     */
    String getSearchFilter();
}
