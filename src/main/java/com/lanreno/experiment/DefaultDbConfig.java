/*
 * Supplies the fallback database name and version, plus a shared config that the helper consults
 * before using them.
 */
package com.lanreno.experiment;

public class DefaultDbConfig {
    public static final String DEFAULT_DB_NAME = "Experiment.db";
    public static final int DEFAULT_DB_VERSION = 1;

    private static DbConfig defaultConfig;

    public static DbConfig getDefaultConfig() {
        return defaultConfig;
    }
}
