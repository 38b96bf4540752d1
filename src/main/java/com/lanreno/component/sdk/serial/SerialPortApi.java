/*
 * Declares connect and disconnect, sleep and wake control, and per-caller state queries;
 * setSleepTime takes seconds.
 */
package com.lanreno.component.sdk.serial;

public interface SerialPortApi {

    void connect();
    void disconnect();

    void wakeUp();

    boolean isSleeping(String caller);

    boolean isCapturing(String caller);

    int whichHold(String caller);

    void sleep();

    void reCalcSleepTime();

    void setSleepTime(int second);
}
