/*
 * Holds an anchor's name, text and href, each starting empty; the string constants serve as keys
 * when the values are copied to or read back from a PropertyList, and toString shows the text or,
 * when that is empty, the href.
 */
package com.valbeza.net;

import com.valbeza.util.PropertyList;

public class HtmlAnchor {

	public static final String Name = "name";
	String name;

	public static final String Text = "text";
	String text;

	public static final String HRef = "href";
	String href;

	public void setName( String newName ) {
		name = new String( newName );
	}

	public String getName() {
		return name;
	}

	public void setText( String newText ) {
		text = new String( newText );
	}

	public String getText() {
		return text;
	}

	public void setHref( String newHref ) {
		href = new String( newHref );
	}

	public String getHref() {
		return href;
	}

	/**
	 * Example: with text "" and href "a.html" the result is "a.html".
	 */
	public String toString() {
		String s;
		if ( text.length() > 0 ) s = new String( text );
		else s = new String( href );
		return s;
	}

	public PropertyList toPropertyList() {
		PropertyList pl = new PropertyList();
		pl.setProperty( Name, name );
		pl.setProperty( Text, text );
		pl.setProperty( HRef, href );
		return pl;
	}

	public void fromPropertyList( PropertyList pl ) {
		name = pl.getProperty( Name );
		text = pl.getProperty( Text );
		href = pl.getProperty( HRef );
	}

	public HtmlAnchor() {
		name = "";
		text = "";
		href = "";
	}
}
