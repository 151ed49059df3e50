/*
 * Checks that RepackWindow resizes a frame to its content's new preferred size and does the
 * packing on the event dispatch thread.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RepackWindowTest {

    @Test
    public void repacksToNewPreferredSize() throws Exception {
        final boolean[] onEventThread = {false};
        JFrame frame = new JFrame() {
            // Records the thread of the latest pack. The first pack below runs on the test thread,
            // so only a later pack on the event thread leaves true.
            public void pack() {
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                super.pack();
            }
        };
        JPanel content = new JPanel();
        content.setPreferredSize(new Dimension(100, 50));
        frame.setContentPane(content);
        frame.pack();
        try {
            content.setPreferredSize(new Dimension(300, 200));
            new RepackWindow(frame).repack();
            // The repack may be queued, so this waits up to about 5 seconds for the width to reach
            // 300.
            for (int i = 0; i < 50 && content.getWidth() != 300; i++) {
                Thread.sleep(100);
            }
            assertEquals(new Dimension(300, 200), content.getSize());
            assertTrue(onEventThread[0]);
        } finally {
            frame.dispose();
        }
    }
}
