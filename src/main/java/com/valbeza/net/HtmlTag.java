/*
 * Holds a tag name and a list of HtmlAvPair attributes, renders them back as tag markup and looks
 * attributes up by name ignoring case. The list is stored as given, not copied, and may be null
 * for a tag without attributes.
 */
package com.valbeza.net;

import java.util.Iterator;
import java.util.List;

public class HtmlTag {

	String name;
	List attribs; // A list of HtmlAvPair objects

	public void setName( String newName ) {
		name = new String( newName );
	}

	public String getName() {
		return name;
	}

	public boolean nameIs( String otherName ) {
		return name.equalsIgnoreCase( otherName );
	}

	public void setHtmlAvPairs( List newAttribs ) { // List of HtmlAvPair objects
		attribs = newAttribs;
	}

	public List getHtmlAvPairs() { // List of HtmlAvPair objects
		return attribs;
	}

	/**
	 * Returns the first HtmlAvPair whose name matches, ignoring case. If there isn't any, then returns null.
	 */
	public HtmlAvPair getAvPair( String avName ) {

		Iterator i;
		HtmlAvPair p;
		boolean found;
		HtmlAvPair pair;

		pair = null;

		if ( ( attribs != null ) && ( avName != null ) ) {

			i = attribs.iterator();
			found = false;
			// The found flag stops the scan at the first match, so a repeated attribute name
			// returns its earliest pair.
			while ( ( i.hasNext() ) && ( !found ) ) {
				p = (HtmlAvPair) i.next();
				if ( p.getName().equalsIgnoreCase( avName ) ) {
					found = true;
					pair = p;
				}
			}
		}

		return pair;
	}

	public String toString() {

		Iterator i;
		HtmlAvPair p;

		StringBuffer b = new StringBuffer( "<" );
		b.append( name );

		if ( attribs != null ) {

			i = attribs.iterator();
			// Each pair is preceded by a space, e.g. name a with the pair href="x" gives <a
			// href="x">.
			while ( i.hasNext() ) {
				p = (HtmlAvPair) i.next();
				b.append( " " );
				b.append( p.toString() );
			}
		}

		b.append( ">" );

		return b.toString();
	}

	private final void clearAttribs() {
		attribs = null;
	}

	public HtmlTag() {
		clearAttribs();
		setName( "" );
	}

	public HtmlTag( String newName, List newAttribs ) {
		clearAttribs();
		setName( newName );
		setHtmlAvPairs( newAttribs );
	}
}
