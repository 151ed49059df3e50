package com.valbeza.net;

/**
 * An HTTP time-out exception.
 */
class HTTPTimeoutException extends Exception {

    HTTPTimeoutException(String msg) {
        super(msg);
    }

}
