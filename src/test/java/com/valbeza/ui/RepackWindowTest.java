package com.valbeza.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

public class RepackWindowTest {

    @Test
    public void repacksToNewPreferredSize() throws Exception {
        JFrame frame = new JFrame();
        JPanel content = new JPanel();
        content.setPreferredSize(new Dimension(100, 50));
        frame.setContentPane(content);
        frame.pack();
        try {
            content.setPreferredSize(new Dimension(300, 200));
            new RepackWindow(frame).repack();
            for (int i = 0; i < 50 && content.getWidth() != 300; i++) {
                Thread.sleep(100);
            }
            assertEquals(new Dimension(300, 200), content.getSize());
        } finally {
            frame.dispose();
        }
    }
}
