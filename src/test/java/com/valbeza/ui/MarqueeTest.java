package com.valbeza.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MarqueeTest {

    @Test
    public void showsWindowAndCloseButtonDisposesIt() throws Exception {
        final Marquee marquee = new Marquee();
        marquee.setBackgroundFilename("jexinst.jpg");
        marquee.setText(Arrays.asList("Installing", "please wait"));
        marquee.setBottomText("bottom");
        marquee.setCloseLabel("Close");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                marquee.showWindow();
                marquee.updatePanel();
            }
        });
        assertTrue(marquee.isShowing());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                marquee.getCloseButton().doClick();
            }
        });
        assertFalse(marquee.isDisplayable());
    }
}
