/*
 * Holds two string constants: an intent action name and an extra key.
 */
package com.lanreno.component.sdk.serial;

public class SerialPort {
    public final static String ACTION_SERIAL_PORT = "com.lanreno.panthera.ACTION_SERIAL_MESSAGE";
    public final static String KEY_CMD = "Panthera_CMD";
}
