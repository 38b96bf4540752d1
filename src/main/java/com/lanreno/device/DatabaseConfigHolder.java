/*
 * Keeps one process-wide DatabaseConfig, set by CameraDeviceApiImpl.configDatabase;
 * getDefaultConfig returns null until a config has been set.
 */
package com.lanreno.device;

public class DatabaseConfigHolder {

    public static final String DEFAULT_DB_NAME = "CameraDevices.db";
    public static final int DEFAULT_DB_VERSION = 1;

    private static DatabaseConfig defaultConfig;

    public static DatabaseConfig getDefaultConfig() {
        return defaultConfig;
    }

    public static void setDefaultConfig(DatabaseConfig config) {
        // Null is refused, so once a default is set it can never be cleared back to null.
        if (config == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfig = config;
    }

}
