package com.valbeza.lang;

/**
 * Lets other threads run during long loops, so the user interface stays live.
 */
public class TimeSharer {

    public static void yield() {
        Thread.yield();
    }
}
