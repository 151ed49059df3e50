package com.valbeza.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * A modal dialog for choosing one file. show() blocks until the user chooses or cancels.
 */
public class FileSelectionDialog {

    /** Shared by all dialogs; null starts in the user's home directory. */
    private static String defaultDirectory = null;

    private JFrame parent;
    private String prompt;
    private FileFilter fileFilter;
    private boolean directoriesOnly;
    private File selection;

    public static void setDefaultDirectory(String directory) {
        defaultDirectory = directory;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setFileFilter(FileFilter filter) {
        fileFilter = filter;
    }

    public void setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public void show() {
        JFileChooser chooser = new JFileChooser(defaultDirectory);
        if (prompt != null) {
            chooser.setDialogTitle(prompt);
        }
        if (fileFilter != null) {
            chooser.setFileFilter(fileFilter);
        }
        if (directoriesOnly) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        selection = null;
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            selection = chooser.getSelectedFile();
        }
    }

    /**
     * The file chosen by the last show(), or null if it was cancelled.
     */
    public File getSelection() {
        return selection;
    }

    public FileSelectionDialog() {
    }

    public FileSelectionDialog(JFrame f) {
        parent = f;
    }
}
