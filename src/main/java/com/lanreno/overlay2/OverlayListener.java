package com.lanreno.overlay2;

/**
 * Declares no methods.
 */
public interface OverlayListener {
}
