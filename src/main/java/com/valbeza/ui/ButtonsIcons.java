package com.valbeza.ui;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Icons and icon buttons from image resources at the root of the classpath. A resource that is
 * missing gives a blank placeholder icon.
 */
public class ButtonsIcons {

    private static final int BlankIconSize = 16;

    /**
     * A null name gives null.
     */
    public ImageIcon getIcon(String name) {
        ImageIcon icon = null;
        if (name != null) {
            URL url = ButtonsIcons.class.getClassLoader().getResource(name);
            if (url != null) {
                icon = new ImageIcon(url);
            } else {
                icon = new ImageIcon(new BufferedImage(BlankIconSize, BlankIconSize,
                    BufferedImage.TYPE_INT_ARGB));
            }
        }
        return icon;
    }

    public JButton getIconTextButton(String label, String iconName) {
        return new JButton(label, getIcon(iconName));
    }

    public ButtonsIcons() {
    }
}
