package com.valbeza.ui;

import com.valbeza.io.DirectoriesFileFilter;

import java.awt.Container;
import java.io.File;

public class DirectorySelectionDialog extends FileSelectionDialog {

    /** Return the current selection of this dialog. */
    @Override
    public File getSelection() {
        // Every selection goes through fixDoubledDirBug before it is returned, so callers never
        // see the raw value from the superclass.
        return fixDoubledDirBug(super.getSelection());
    }

    /** A chooser can return a directory with its name doubled (dir/sub/sub); give dir/sub then. */
    static File fixDoubledDirBug(File f) {
        File parent = (f == null) ? null : f.getParentFile();
        return (parent != null && !f.exists() && parent.getName().equals(f.getName())) ? parent : f;
    }

    void acceptOnlyDirectories() {
        setFileFilter(new DirectoriesFileFilter());
        setDirectoriesOnly(true);
        setPrompt("Select a directory");
    }

    public DirectorySelectionDialog() {
        super();
        acceptOnlyDirectories();
    }

    public DirectorySelectionDialog(Container container) {
        // The parent is passed through forceJFrameParent before it reaches the superclass
        // constructor.
        super(UiLayoutUtilities.forceJFrameParent(container));
        acceptOnlyDirectories();
    }

}
