/*
 * A process-wide switch kept in a volatile static, so a change made on one thread is seen by all
 * others. enable and disable do not nest: the latest call wins.
 */
package com.mathworks.hg.peer.utils;

/**
 * While enabled (the default), input events that reach a figure whose listeners are not enabled
 * yet are dropped; disable lets them through, for events that are made on purpose.
 */
public final class FigureEventSilencer
{
    private static volatile boolean sEnabled = true;

    private FigureEventSilencer()
    {
    }

    public static void enable()
    {
        sEnabled = true;
    }

    public static void disable()
    {
        sEnabled = false;
    }

    public static boolean isEnabled()
    {
        return sEnabled;
    }
}
