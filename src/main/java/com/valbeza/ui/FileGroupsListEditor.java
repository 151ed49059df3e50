package com.valbeza.ui;

import com.valbeza.io.FileGroup;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Iterator;
import java.util.Vector;

/**
 * An editor for a list of file groups.  This editor lets the user define a 
 * file group, which is a group of files, <em>from other available items</em>,
 * which must be given.
 * 
 * In other words, each FileGroup object is a subset of the files listed in
 * the availableItems ListEditor that is passed into the constructor, and 
 * therefore this editor allows the user to define subsets in a
 * SubListDialog.
 */
public class FileGroupsListEditor extends ListEditor {


    ListEditor availableItems;

    /** 
     * Add an item to this ListEditor.  This will add a FileGroup object, but
     * only if the user gave it a non-empty group name.
     */
    @Override
    protected synchronized Object addItem() {
        FileGroup emptyGroup = new FileGroup("","",new Vector());
        // editItem can return the group unchanged when the dialog is cancelled, so a cancelled add
        // ends up with the empty name and is rejected below.
        FileGroup group = (FileGroup) editItem(emptyGroup);

        // If the user didn't give a valid name, then throw away the group.
        if (group == null || group.getName() == null || 
            group.getName().length() <= 0)
        {
            group = null;
        }

        return group;
    }

    /** 
     * Edit the given FileGroup object and return the edited version.
     */
    @Override
    protected synchronized Object editItem(Object item) {
        // item must be a FileGroup; any other type throws ClassCastException.
        FileGroup group = (FileGroup) item;
        // The user will edit the group through an instance of SubListDialog,
        // selecting from the items of the availableItems ListEditor.
        // They select this group by putting the chosen items in a subList
        // and giving a name and description.
        SubListDialog subList = new SubListDialog(
            this, 
            group.getName(), 
            group.getDescription(),
            availableItems.getItems(),
            group.getElements()
          );
        subList.show();
        // The group is changed only when the dialog is confirmed; otherwise it is returned with
        // its old values.
        if (subList.isOk()) {
            group.setName( subList.getName() );
            group.setDescription( subList.getDescription() );
            group.setElements( subList.getSubList() );
        }
        return group;
    }

    @Override
    public synchronized boolean isEditingItemsEnabled() {
        // Always true, so the Edit button stays visible for this editor.
        return true;
    }

    /** 
     * Convert this object to a string for storage.
     * 
     * Each FileGroup's property list is converted to a string, and
     * StringConversions joins the list of strings into a single string.
     */
    @Override
    public String toString() {
        Vector groupStringVector = new Vector();
        // Each group is written as its PropertyList string, and the strings are joined, so
        // fromString can split them back into one group per entry.
        Iterator groups = getItems().iterator();
        while (groups.hasNext()) {
            FileGroup group = (FileGroup) groups.next();
            String propertyString = group.getProperties().toString();
            groupStringVector.add(propertyString);
        }
        return StringConversions.fromVector(groupStringVector);        
    }

    /** 
     * Create the list of file groups from the given string.  This method is 
     * used to restore this object from a string that it previously created.
     */
    @Override
    public void fromString(String s) {
        Vector groups = new Vector();
        Vector groupStrings = StringConversions.toVector(s);
        Iterator items = groupStrings.iterator();
        while (items.hasNext()) {
            String propertyString = (String) items.next();
            PropertyList properties = new PropertyList();
            // Each entry is parsed back into a PropertyList and used to rebuild a FileGroup,
            // reversing toString.
            properties.fromString(propertyString);
            FileGroup group = new FileGroup();
            group.setProperties(properties);
            groups.add(group);
        }
        // setItems clones the vector and refreshes the list.
        setItems(groups);
    }

    /**
     * Construct a FileGroupsListEditor, which requires an available items 
     * ListEditor, which contains the list of files that the user can choose
     * from.
     */
    public FileGroupsListEditor(ListEditor availableItems) {
        super();
        this.availableItems = availableItems;
    }
    
    
}
