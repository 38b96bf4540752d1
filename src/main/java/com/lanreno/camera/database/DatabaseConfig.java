/*
 * Mutable folder name, read once when CalibrationDbHelper's static fields initialize.
 */
package com.lanreno.camera.database;

public class DatabaseConfig {

    public static String name = "LanrenoNet";

}
