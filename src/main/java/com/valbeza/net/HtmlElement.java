/*
 * Wraps a tag, text or comment with a type marker set by whichever constructor was used, so
 * toString can cast the value back to that class and render it.
 */
package com.valbeza.net;

public class HtmlElement {

	HtmlElementType type;
	Object value;

	public HtmlElementType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		String s;
		if ( type == HtmlElementType.Tag ) {
			s = ( (HtmlTag) value ).toString();
		} else if ( type == HtmlElementType.Text ) {
			s = ( (HtmlText) value ).toString();
		} else if ( type == HtmlElementType.Comment ) {
			s = ( (HtmlComment) value ).toString();
		} else {
			// Any other type renders as an empty string.
			s = "";
		}
		return s;
	}

	public HtmlElement( HtmlTag value ) {
		this.type = HtmlElementType.Tag;
		this.value = value;
	}

	public HtmlElement( HtmlText value ) {
		this.type = HtmlElementType.Text;
		this.value = value;
	}

	public HtmlElement( HtmlComment value ) {
		this.type = HtmlElementType.Comment;
		this.value = value;
	}
}
