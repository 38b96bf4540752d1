/*
 * Stand-in for the Realm proxy interface of CameraSettings (obfuscated io.realm.ad): the getters
 * of its stored fields, under the names CameraSettings implements.
 */
package io.realm;

public interface ad {
    int acQ();

    int acR();

    int acS();

    int acT();

    int acU();

    int acV();

    int acW();

    int acX();

    int acY();

    int acZ();

    int ada();

    float adb();

    int adc();

    int add();

    int ade();

    int adf();

    int adg();

    int adh();

    int adi();

    int adj();

    int adk();

    int adl();

    int adm();

    int adn();

    String ado();
}
