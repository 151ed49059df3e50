/*
 * Holds an image's width, height, src and alt, with src and alt starting empty; toString shows the
 * alt text, or the src when alt is empty.
 */
package com.valbeza.net;

public class HtmlImage {

	/**
	 * Both sizes stay zero until set.
	 */
	int width;
	int height;
	String src;
	String alt;

	public void setWidth( int newWidth ) {
		width = newWidth;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight( int newHeight ) {
		height = newHeight;
	}

	public int getHeight() {
		return height;
	}

	public void setSrc( String newSrc ) {
		src = new String( newSrc );
	}

	public String getSrc() {
		return src;
	}

	public void setAlt( String newAlt ) {
		alt = new String( newAlt );
	}

	public String getAlt() {
		return alt;
	}

	public String toString() {

		String s;
		if ( alt.length() > 0 ) s = new String( alt );
		else s = new String( src );

		return s;
	}

	public HtmlImage() {
		src = "";
		alt = "";
	}
}
