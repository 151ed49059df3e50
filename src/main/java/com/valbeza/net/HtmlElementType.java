package com.valbeza.net;

/**
 * Which kind of value an HtmlElement holds.
 */
public enum HtmlElementType {
	Tag, Text, Comment
}
