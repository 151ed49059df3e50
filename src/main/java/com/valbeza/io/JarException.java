package com.valbeza.io;

import java.io.IOException;

/**
 * A jar file or its manifest can't be read.
 */
public class JarException extends IOException {

    public JarException(String message) {
        super(message);
    }
}
