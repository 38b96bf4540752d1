package com.lanreno.image.server;

/**
 * Resources Generated Helper class
 */
public final class R
{
    private R()
    {
    }
}
