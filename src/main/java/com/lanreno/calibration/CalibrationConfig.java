/*
 * Immutable description of the calibration database, made only through the builder because the
 * constructor is private. The builder lets callers pick the directory and file name, while the
 * version always comes from DatabaseConfigHolder's default.
 */
package com.lanreno.calibration;

import java.io.File;

/**
 * Where the calibration database lives: its directory (null for the app's database directory),
 * file name and version.
 */
public class CalibrationConfig {

    private final File directory;
    private final String fileName;
    private final int version;

    private CalibrationConfig(File directory, String fileName, int version) {
        this.directory = directory;
        this.fileName = fileName;
        this.version = version;
    }

    public File getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVersion() {
        return version;
    }

    public static class CalibrationConfigBuilder {

        private File directory;
        /**
         * Unless setDbName is called, the name is DatabaseConfigHolder's default; setDbName(null)
         * stores null as given.
         */
        private String dbName = DatabaseConfigHolder.DEFAULT_DB_NAME;

        public CalibrationConfigBuilder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public CalibrationConfigBuilder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        /**
         * Each build makes a new config from the builder's current values, so one builder can be
         * reused for several configs.
         */
        public CalibrationConfig build() {
            return new CalibrationConfig(directory, dbName, DatabaseConfigHolder.DEFAULT_DB_VERSION);
        }
    }
}
