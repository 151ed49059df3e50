/*
 * Holds one attribute of a tag, a name with an optional value, and renders it as name, name=value
 * or name="value" depending on whether a value is set and whether it is marked quoted.
 */
package com.valbeza.net;

public class HtmlAvPair {

	String name;
	String value;
	boolean quoted;

	public void setName( String newName ) {
		name = new String( newName );
	}

	public String getName() {
		return name;
	}

	public boolean nameIs( String otherName ) {
		return name.equalsIgnoreCase( otherName );
	}

	public void setValue( String newValue ) {
		if ( newValue != null ) value = new String( newValue );
		else value = null;
	}

	public String getValue() {
		return value;
	}

	public void setQuoted( boolean newQuoted ) {
		quoted = newQuoted;
	}

	public boolean getQuoted() {
		return quoted;
	}

	public String toString() {

		StringBuffer b = new StringBuffer( name );

		// A null value renders as the bare name, so a name of checked with no value gives just
		// checked.
		if ( value != null ) {

			b.append( "=" );

			if ( quoted ) {
				b.append( "\"" );
				b.append( value );
				b.append( "\"" );
			} else {
				b.append( value );
			}
		}

		return b.toString();
	}

	public HtmlAvPair() {
		setName( "" );
	}

	public HtmlAvPair( String newName, String newValue, boolean newQuoted ) {
		setName( newName );
		setValue( newValue );
		setQuoted( newQuoted );
	}
}
