/*
 * Declares a storage-space check, start and stop of monitoring, and a configurable warning
 * activity class.
 */
package com.lanreno.component.sdk.storage;

public interface StorageLowApi {
    void configWarnActivity(Class<?> clz);

    boolean isEnoughStorageSpace();

    void startMonitoring();

    void stopMonitoring();

    Class<?> getWarnActivity();
}
