/*
 * Holds comment text and renders it wrapped in "<!" and ">", adding no dashes.
 */
package com.valbeza.net;

public class HtmlComment {

	String value;

	public String toString() {
		StringBuffer b = new StringBuffer( "<!" );
		b.append( value );
		b.append( ">" );
		return b.toString();
	}

	public HtmlComment( String newValue ) {
		value = new String( newValue );
	}
}
