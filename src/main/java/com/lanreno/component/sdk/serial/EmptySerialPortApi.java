/*
 * Implements the serial port interface without side effects. Every void method returns at once.
 * isSleeping and isCapturing always return false, and whichHold always returns 0, whatever caller
 * is passed.
 */
package com.lanreno.component.sdk.serial;

public class EmptySerialPortApi implements SerialPortApi {


    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void wakeUp() {
    }

    @Override
    public boolean isSleeping(String caller) {
        return false;
    }

    @Override
    public boolean isCapturing(String caller) {
        return false;
    }

    @Override
    public int whichHold(String caller) {
        return 0;
    }

    @Override
    public void sleep() {
    }

    @Override
    public void reCalcSleepTime() {
    }

    @Override
    public void setSleepTime(int second) {
    }
}
