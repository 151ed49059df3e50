/*
 * Drives FileGroupsListEditor's add through its modal SubListDialog, and ListEditor's delete of a
 * selected item. addItem blocks while the dialog is open. A second thread therefore finds the
 * dialog, fills it in on the event thread and presses Ok, after which addItem returns the new
 * FileGroup.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;

import com.valbeza.io.FileGroup;

import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FileGroupsListEditorTest {

    /** Waits for the modal SubListDialog, picks the second file, names the group and presses Ok. */
    static void driveDialog() throws Exception {
        SubListDialog found = null;
        // Polls every 100 ms for up to about 10 seconds for the dialog to show.
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof SubListDialog && w.isShowing()) {
                    found = (SubListDialog) w;
                }
            }
        }
        final SubListDialog dialog = found;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.name.setText("libs");
                // Index 1 of the available list is b.jar, the group's only expected element.
                dialog.availableList.setSelectedIndex(1);
                dialog.addButton.doClick();
                dialog.okButton.doClick();
            }
        });
    }

    @Test
    public void addsGroupChosenInSubListDialog() throws Exception {
        ListEditor files = new ListEditor();
        files.setItems(new Vector(Arrays.asList("a.jar", "b.jar", "c.jar")));
        FileGroupsListEditor groups = new FileGroupsListEditor(files);
        Thread driver = new Thread(new Runnable() {
            public void run() {
                try {
                    driveDialog();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        driver.start();
        // Blocks until the driver presses Ok, and join then makes sure the driver has finished
        // before the asserts.
        FileGroup group = (FileGroup) groups.addItem();
        driver.join();
        assertEquals("libs", group.getName());
        assertEquals(Arrays.asList("b.jar"), group.getElements());
    }

    @Test
    public void deletesSelectedItem() throws Exception {
        final ListEditor editor = new ListEditor();
        editor.setItems(new Vector(Arrays.asList("x", "y", "z")));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.getList().setSelectedIndex(1);
            }
        });
        // deletePending marks a delete as requested. run() then carries it out on this thread,
        // removing the selected y.
        editor.deletePending = true;
        editor.run();
        assertEquals(Arrays.asList("x", "z"), editor.getItems());
    }
}
