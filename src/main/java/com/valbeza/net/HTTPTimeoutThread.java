package com.valbeza.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * Intended to be run at the same time as the HTTP connection;
 * once the absolute time-out time has passed, this thread closes the socket.
 */
class HTTPTimeoutThread extends Thread {

	static final long OneSecond = 1000; //milliseconds

	volatile boolean timedOut;
	long timeOutTime;
	Socket socket;

	public void run() {
		timedOut = false;
		long time = (new Date()).getTime();
		while ( !timedOut ) {

			try {
				// Checks the clock about once a second, so the socket closes up to a second past
				// timeOutTime.
				sleep( OneSecond );
			} catch (InterruptedException ive) {
				//keep running
			}

			time = (new Date()).getTime();
			if ( time > timeOutTime ) {
				timedOut = true;
			}

			yield();
		}

		if ( timedOut ) {
			try {
				socket.close();
			} catch (IOException ioe) {
			}
		}
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	/**
	 * Starts the thread at once; timeOutTime is an absolute time in milliseconds.
	 */
	HTTPTimeoutThread( Socket s, long timeOutTime ) {
		this.socket = s;
		this.timeOutTime = timeOutTime;
		// Fields are set first because run() reads them as soon as the thread starts.
		start();
	}
}
