/*
 * Holds plain text between tags; toString returns it unchanged.
 */
package com.valbeza.net;

public class HtmlText {

	String value;

	public String toString() {
		return value;
	}

	public HtmlText( String newValue ) {
		value = new String( newValue );
	}
}
