/*
 * Opens the SQLite database that holds experiment steps and creates the single step table the
 * first time it opens. The context-only constructor takes its file path and version from
 * DefaultDbConfig's shared config, and falls back to the default name and version when that config
 * is absent. The other constructors take the name and version directly.
 */
package com.lanreno.experiment.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanreno.experiment.DbConfig;
import com.lanreno.experiment.DefaultDbConfig;

import java.io.File;

public class ExperimentDbHelper extends SQLiteOpenHelper {
    /**
     * Shared with the DAO so both address the same table; changing the string would point existing
     * installs at a table that onCreate never builds for them.
     */
    public static final String TABLE_EXPERIMENT_STEP = "tb_expriment_step";

    public ExperimentDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ExperimentDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public ExperimentDbHelper(Context context) {
        this(context, getDatabasePath(), getDefaultVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id is the key the DAO uses for its updates and deletes, n holds the
        // step number, and experimentalName groups the steps of one experiment.
        String sql = "CREATE TABLE " + TABLE_EXPERIMENT_STEP + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "n INTEGER, " +
                "name TEXT, " +
                "experimentalName TEXT, " +
                "remarks TEXT, " +
                "imgPath TEXT, " +
                "starCount INTEGER, " +
                "state INTEGER" +
                ");";
        db.execSQL(sql);
    }

    /**
     * A bare name is created in the app's default database folder, and an absolute path is used as
     * given. Example: with directory d and name a.db the result is d/a.db; with no config it is
     * Experiment.db. With a null directory, the config's file name is returned without the empty
     * check.
     */
    private static String getDatabasePath() {
        DbConfig dbConfig = DefaultDbConfig.getDefaultConfig();
        if (dbConfig == null) {
            return DefaultDbConfig.DEFAULT_DB_NAME;
        }

        File directory = dbConfig.getDirectory();
        if (directory == null) {
            return dbConfig.getFileName();
        }
        String dbName = dbConfig.getFileName();
        if (TextUtils.isEmpty(dbName)) {
            return DefaultDbConfig.DEFAULT_DB_NAME;
        }

        return new File(directory, dbName).getAbsolutePath();
    }

    /**
     * Uses the config's version when a config exists, otherwise 1; a higher version than an
     * existing database's makes SQLiteOpenHelper call onUpgrade.
     */
    private static int getDefaultVersion() {
        DbConfig dbConfig = DefaultDbConfig.getDefaultConfig();
        if (dbConfig == null) {
            return DefaultDbConfig.DEFAULT_DB_VERSION;
        }
        return dbConfig.getVersion();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
