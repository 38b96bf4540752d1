/*
 * Stand-in for FlycoDialog's button click listener (obfuscated com.flyco.dialog.b.a_2);
 * zJ() runs when its button is clicked.
 */
package com.flyco.dialog.b;

public interface a_2 {
    void zJ();
}
