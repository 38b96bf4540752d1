/*
 * Implements the storage interface without keeping state. The configured class is discarded,
 * getWarnActivity returns null, and isEnoughStorageSpace always reports false.
 */
package com.lanreno.component.sdk.storage;

public class EmptyStorageLowApi implements StorageLowApi {

    @Override
    public void configWarnActivity(Class<?> clz) {

    }

    @Override
    public boolean isEnoughStorageSpace() {
        return false;
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {

    }

    @Override
    public Class<?> getWarnActivity() {
        return null;
    }

}
