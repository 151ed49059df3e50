package com.valbeza.JExpress;

import com.valbeza.net.CgiEmail;

/**
 * Status reporting is off: Enabled is false and the constructor ignores its message, so
 * statusEmail is never assigned.
 */
public class JExpressStatusLog {

	final static boolean Enabled = false;
	
	static int sequenceNumber = 0;

	CgiEmail statusEmail;

	/**
	 * statusEmail is never set here, so calling this throws NullPointerException.
	 */
	public Thread getThread() {
		return statusEmail.getThread();
	}

	// status logging is disabled; the message is ignored
	public JExpressStatusLog(String message)	{
	} // JexpressStatusLog()

} // JExpressStatusLog
