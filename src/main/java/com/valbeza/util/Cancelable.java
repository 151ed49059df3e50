package com.valbeza.util;

/**
 * Work that can be told to stop, such as reading or writing an archive.
 */
public interface Cancelable {

    /**
     * True asks the work to stop as soon as it can.
     */
    void setCancel(boolean cancel);

    boolean isCanceled();
}
