/*
 * Checks that Marquee shows a window with its texts and close button, and that the close button
 * disposes it. It also checks that dropping the close label leaves one child in the panel. Every
 * Swing call runs through invokeAndWait on the event dispatch thread.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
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
        // Disposing, not just hiding, is what leaves the window no longer displayable.
        assertFalse(marquee.isDisplayable());
    }

    @Test
    public void droppingTheCloseButtonKeepsTheMainPanel() throws Exception {
        final Marquee marquee = new Marquee();
        final int[] children = new int[1];
        marquee.setCloseLabel("Close");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                marquee.getPanel();
                // The label is cleared after the panel exists. updatePanel then runs twice, and
                // the second result must still hold only the main panel.
                marquee.setCloseLabel(null);
                marquee.updatePanel();
                children[0] = marquee.updatePanel().getComponentCount();
            }
        });
        assertEquals(1, children[0]);
    }
}
