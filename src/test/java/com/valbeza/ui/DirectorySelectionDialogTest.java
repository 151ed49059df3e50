/*
 * Checks that DirectorySelectionDialog returns the directory picked in its file chooser, including
 * when the picked path repeats the last directory name. show() blocks until the modal dialog
 * closes, so choose() is started first on its own thread. That thread polls for the dialog's
 * chooser and approves a selection, which lets show() return.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DirectorySelectionDialogTest {

    /**
     * Depth-first search of the component tree, returning the first JFileChooser found or null.
     */
    static JFileChooser findChooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof Container) {
                JFileChooser found = findChooser((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the file in the next dialog that shows a file chooser. */
    static void choose(final File file) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JFileChooser chooser = null;
                    // Polls every 100 ms for up to about 10 seconds, since the dialog opens only
                    // after this thread starts.
                    for (int i = 0; i < 100 && chooser == null; i++) {
                        Thread.sleep(100);
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                chooser = findChooser((JDialog) w);
                            }
                        }
                    }
                    final JFileChooser found = chooser;
                    // Selection and approval run through invokeAndWait because Swing components
                    // must be changed on the event dispatch thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            found.setSelectedFile(file);
                            found.approveSelection();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /** A choice whose last directory name is doubled and does not exist gives its parent. */
    @Test
    public void returnsChosenDirectoryWithDoubledNameFixed() throws Exception {
        File dir = Files.createTempDirectory("dirsel").toFile();
        DirectorySelectionDialog dialog = new DirectorySelectionDialog();

        choose(dir);
        dialog.show();
        assertEquals(dir, dialog.getSelection());

        // As a worked case, for a temp dir /tmp/dirsel1, picking the nonexistent
        // /tmp/dirsel1/dirsel1 must still yield /tmp/dirsel1.
        choose(new File(dir, dir.getName()));
        dialog.show();
        assertEquals(dir, dialog.getSelection());
    }
}
