package com.valbeza.ui;

/**
 * Something that shows status text, such as the installer's window or a download panel.
 */
public interface TextDisplayable {

    void displayText(String text);
}
