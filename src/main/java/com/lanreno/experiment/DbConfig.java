/*
 * Holds the directory, file name and version that the experiment database helper reads to locate
 * and version its database.
 */
package com.lanreno.experiment;

import java.io.File;

public class DbConfig {
    private File dbDirectory;
    private int dbVersion;
    private String dbName;

    public File getDirectory() {
        return dbDirectory;
    }

    public String getFileName() {
        return dbName;
    }

    public int getVersion() {
        return dbVersion;
    }
}
