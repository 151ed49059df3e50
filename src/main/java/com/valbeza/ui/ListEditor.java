/*
 * Shows a Vector of items in a JList with Add, Edit and Delete buttons. A button click or a
 * double-click sets a pending flag and starts a new thread whose run() claims the flags and
 * performs the action through the overridable hooks addItem, editItem and isItemDeletable, then
 * refreshes the list from the Vector. Subclasses change what an item is by overriding those hooks
 * together with toString and fromString, which save and restore the list through
 * StringConversions. The Edit button is shown only when isEditingItemsEnabled returns true.
 */
package com.valbeza.ui;

import com.valbeza.util.StringConversions;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ListEditor extends JPanel implements Runnable {
    /**
     * Backing data for the JList; every change is pushed to the list through
     * UiLayoutUtilities.update.
     */
    Vector items;
    JList list;
    JButton addButton;
    JButton editButton;
    JButton deleteButton;
    boolean editingItemsEnabled;

    public synchronized void setItems(Vector newItems) {
        // Keeps a shallow copy, so later changes to the caller's Vector do not alter this editor,
        // though the item objects themselves are shared.
        items = (Vector) newItems.clone();
        UiLayoutUtilities.update(list,items);
    }

    public synchronized Vector getItems() {
        return (Vector) items.clone();
    }

    public JList getList() {
        return list;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getDeleteButton() {
        return deleteButton;
    }

    /**
     * Returns null when the user cancels, and run() then adds nothing.
     */
    protected synchronized Object addItem() {
        return JOptionPane.showInputDialog("Please input a value");
    }

    /**
     * Returning null means run() leaves the item unchanged, so editing has no effect unless a
     * subclass overrides this.
     */
    protected synchronized Object editItem(Object item) {
        return null;
    }

    protected synchronized boolean isItemDeletable(Object item) {
        return true;
    }

    public synchronized boolean isEditingItemsEnabled() {
        return editingItemsEnabled;
    }

    public synchronized void setEditingItemsEnabled(boolean e) {
        // Visibility is changed only on a real change of the setting.
        if (this.editingItemsEnabled != e) {
            editingItemsEnabled = e;
            editButton.setVisible(isEditingItemsEnabled());
        }
    }

    @Override
    public String toString() {
        return StringConversions.fromVector(items);
    }

    public void fromString(String s) {
        // Unlike setItems, the Vector from toVector is stored directly without a copy.
        items = StringConversions.toVector(s);
        UiLayoutUtilities.update(list,items);
    }
    
    /**
     * Set on the event thread and taken and cleared by run() under the object's lock.
     */
    boolean addPending;
    boolean editPending;
    boolean deletePending;

    /**
     * Shared by the Edit button and a double-click on the list; each request starts its own
     * thread.
     */
    void edit() {
        editPending=true;
        new Thread(this).start();
    }
    
    void addButton_Clicked(ActionEvent event) {
        addPending=true;
        new Thread(this).start();
    }

    void editButton_Clicked(ActionEvent event) {
        edit();
    }

    void deleteButton_Clicked(ActionEvent event) {
        deletePending=true;
        new Thread(this).start();
    }

    public void run() {
        // Each pending flag is taken and cleared at once, before its work runs, so only one
        // thread handles each requested action.
        boolean add, edit, delete;
        synchronized (this) {
            add = addPending; edit = editPending; delete = deletePending;
            addPending = editPending = deletePending = false;
        }
        // The hooks are synchronized methods, so while one thread has a dialog open, another
        // thread started by a second click waits at the flag-taking block above.
        if (add) {
            Object item = addItem();
            if (item != null) {
                items.add(item);
                Thread.yield();
                UiLayoutUtilities.update(list,items);
                Thread.yield();
                UiLayoutUtilities.findJFrameParent(list);
                Thread.yield();
            }
        }
        if (edit) {
            // The selected index maps directly into items because the list is always rebuilt from
            // that Vector.
            int i = list.getSelectedIndex();
            if (i >= 0) {
                Object item = editItem(items.get(i));
                if (item != null) {
                    // A non-null result replaces the item in place, keeping its position in the
                    // list.
                    items.set(i,item);
                    Thread.yield();
                    UiLayoutUtilities.update(list,items);
                    Thread.yield();
                    UiLayoutUtilities.findJFrameParent(list);
                    Thread.yield();
                }
            } else {
                UiPopups.note("You must select an item before you edit it");
            }
        }
        if (delete) {
            int i = list.getSelectedIndex();
            if (i >= 0) {
                // Lets a subclass refuse a deletion; a refused item stays without any message.
                if (isItemDeletable(items.get(i))) {
                    items.remove(i);
                    Thread.yield();
                    UiLayoutUtilities.update(list,items);
                    Thread.yield();
                    UiLayoutUtilities.findJFrameParent(list);
                    Thread.yield();
                }
            } else {
                UiPopups.note("You must select an item before you delete it");
            }
        }
    }

    /**
     * The dialog is modal with a fresh JFrame as owner, so show() blocks until the user closes it.
     */
    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(String title) {
        JDialog dialog = new JDialog(new JFrame(), true);
        if (title != null) {
            dialog.setTitle(title);
        }
        GridBagControl gc = new GridBagControl(dialog.getContentPane());
        gc.addVerticalSpace();
        gc.add(this);
        gc.addVerticalSpace();
        gc.endRow();
        dialog.show();
    }

    public ListEditor() {
        ButtonsIcons b = new ButtonsIcons();

        final int Margin = 12;
        final int MinWidth = 450;
        final int MinHeight = 150;

        // Build the panel
        items = new Vector();
        list = new JList(items.toArray());
        editingItemsEnabled = false;
        addPending = false;
        editPending = false;
        deletePending = false;
        setBorder(new EmptyBorder(Margin,Margin,Margin,Margin));
        
        addButton = b.getIconTextButton("Add","add-valbeza.png");
        editButton = b.getIconTextButton("Edit","edit-valbeza.png");
        deleteButton = b.getIconTextButton("Delete","del-valbeza.png");

        // Set the layout of the Package Pane
        GridBagControl gc = new GridBagControl(this);
        // Create margins for list
        gc.endRow(Box.createHorizontalStrut(MinWidth));
        // The same constraints object is used first with VERTICAL fill for the height strut and
        // then with BOTH fill for the scroll pane.
        GridBagConstraints listConstraints = gc.getConstraints();
        listConstraints.fill = GridBagConstraints.VERTICAL;
        gc.add(Box.createVerticalStrut(MinHeight));
        //   Put the list in a scroll pane.
        JScrollPane packageScrollPane = new JScrollPane();
        packageScrollPane.getViewport().add(list);
        listConstraints.fill = GridBagConstraints.BOTH;
        gc.endRow(listConstraints,packageScrollPane);
        //  Add a constraints for the package buttons
        GridBagConstraints listButtonConstraints = gc.getConstraints();
        listButtonConstraints.gridheight = 1;
        listButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        JPanel buttonBox = new JPanel();
        GridBagControl buttonsGc = new GridBagControl(buttonBox);
        //  Put the add, edit and delete buttons below the list.
        addButton.setToolTipText("Add item");
        buttonsGc.add(listButtonConstraints,addButton);
        editButton.setToolTipText("Edit selected item");
        buttonsGc.add(listButtonConstraints,editButton);
        deleteButton.setToolTipText("Delete selected item");
        buttonsGc.endRow(listButtonConstraints,deleteButton);
        // Calling the overridable getter here lets a subclass that returns true, such as
        // FileGroupsListEditor, keep the Edit button visible from the start.
        editingItemsEnabled = isEditingItemsEnabled();
        if (!editingItemsEnabled) {
            editButton.setVisible(false);
        }
        gc.addCentered(buttonBox);
        gc.addVerticalSpace();

        // add this ActionListener to this object
        ActionListener lAction = new Action();
        addButton.addActionListener(lAction);
        editButton.addActionListener(lAction);
        deleteButton.addActionListener(lAction);

        // add this MouseListener to this object
        MouseAdapter listML = new listMouseListener();
        list.addMouseListener(listML);


    }

    // Action listener that dispatches the button events
    class Action implements ActionListener {
        /**
         * Buttons are told apart by event source, since one listener serves all three.
         */
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == addButton) {
                // Add Button used
                addButton_Clicked(event);
            } else if (object==editButton) {
                // Edit Button used
                editButton_Clicked(event);
            } else if (object == deleteButton) {
                deleteButton_Clicked(event);
            }
            
         }
    }

    
    class listMouseListener extends MouseAdapter {
        public void mouseClicked( MouseEvent e ) {
            // A double-click requests an edit even while the Edit button is hidden.
            if (e.getClickCount() == 2) {
                edit();
            }
        }
    } // end listMouseListener


    
}
