package com.lanreno.calibration;

/**
 * Holder for the default database configuration.
 */
public class DatabaseConfigHolder {


    /**
     * Stays null until setDefaultConfig is called, and lasts only for this process.
     */
    private static CalibrationConfig defaultConfig;

    /**
     * Default database file name
     */
    public static final String DEFAULT_DB_NAME = "MotiCalibration.db";

    /**
     * Default database version;
     */
    public static final int DEFAULT_DB_VERSION = 1;



    /**
     * Returns the default configuration.
     *
     * @return the default configuration.
     */
    public static CalibrationConfig getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * Overwrites the current default configuration. This field will not be persisted across
     * application restarts.
     *
     * @param configuration configuration to use instead of the default configuration.
     * @throws IllegalArgumentException if a null configuration is provided.
     */
    public static void setDefaultConfig(CalibrationConfig configuration){
        // A null config is rejected here, so once set the default stays non-null.
        if (null == configuration) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }

        DatabaseConfigHolder.defaultConfig = configuration;
    }

}
