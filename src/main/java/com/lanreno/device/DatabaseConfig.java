/*
 * Immutable database settings created only through the nested builder, which starts from the
 * default name and a null directory.
 */
package com.lanreno.device;

import java.io.File;

/**
 * Where the camera device database lives: its directory (null for the app's database directory),
 * file name and version.
 */
public class DatabaseConfig {

    private final File directory;
    private final String fileName;
    private final int version;

    private DatabaseConfig(File directory, String fileName, int version) {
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

    /**
     * Setters return the builder so calls can be chained before build.
     */
    public static class DatabaseConfigurationBuilder {

        private File directory;
        /**
         * Stays the default unless name is called; passing null stores null.
         */
        private String name = DatabaseConfigHolder.DEFAULT_DB_NAME;

        public DatabaseConfigurationBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DatabaseConfigurationBuilder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public DatabaseConfig build() {
            // The version is always the default one, since the builder offers no way to set it.
            return new DatabaseConfig(directory, name, DatabaseConfigHolder.DEFAULT_DB_VERSION);
        }
    }
}
