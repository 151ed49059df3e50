/*
 * Modal dialog for choosing a sub-list. The user moves items between an Available list and a
 * Selected list with Select and Remove or by double-clicking. The caller then reads isOk,
 * getSubList and the optional name and description fields. The constructor works on copies, so the
 * caller's vectors are not modified, and it drops already-selected items from the available copy.
 * Each move edits the two backing vectors, then refreshes both JLists from them through
 * UiLayoutUtilities.update. A move with nothing selected queues a hint popup that this object's
 * run shows later.
 */
package com.valbeza.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SubListDialog extends JDialog implements Runnable {

   /**
    * Set true only by Ok; Cancel sets it false, and closing the window leaves it unchanged.
    */
   boolean ok;

   /**
    * Working vectors owned by the dialog, holding the items still available and the items chosen;
    * the JLists display them.
    */
   Vector availableListArray;
   Vector subListArray;

   JTextField name;
   JTextField description;
   JList availableList;
   JList subList;
   JButton addButton;
   JButton removeButton;
   JButton okButton;
   JButton cancelButton;

   /**
    * Hint text that run reads when the queued popup executes.
    */
   String noteText;

   JPanel createActionButtonPanel()
   {
      JPanel buttonPanel = new JPanel();
      GridBagControl buttons = new GridBagControl(buttonPanel);

      buttons.addHorizontalSpace();

      // Listeners are attached in the constructor once both button panels exist.
      addButton = new JButton("Select");
      addButton.setToolTipText("Select an available item");
      buttons.add(addButton);

      buttons.addHorizontalSpace();

      removeButton = new JButton("Remove");
      removeButton.setToolTipText("Remove a selected item");
      buttons.add(removeButton);

      buttons.addHorizontalSpace();

      return buttonPanel;

   }

   JPanel createExitButtonPanel()
   {
      JPanel buttonPanel = new JPanel();
      GridBagControl buttons = new GridBagControl(buttonPanel);

      buttons.addHorizontalSpace();

      okButton = new JButton("Ok");
      buttons.add(okButton);

      buttons.addHorizontalSpace();

      cancelButton = new JButton("Cancel");
      buttons.add(cancelButton);

      buttons.addHorizontalSpace();

      return buttonPanel;
   }

   /**
    * Overrides Component.getName, so this dialog's component name is the name field's text, which
    * is empty when no name string was given.
    */
   public String getName()
   {
      return name.getText();
   }

   public String getDescription()
   {
      return description.getText();
   }

   /**
    * Reads the JList's model rather than subListArray and returns a new Vector on each call.
    */
   public Vector getSubList()
   {
      Vector items = new Vector();

      for (int i=0; i<subList.getModel().getSize(); ++i)
      {
         items.add(subList.getModel().getElementAt(i));
      }

      return items;
   }

   public boolean isOk()
   {
      return ok;
   }

   /**
    * Keeps, in their original order, the available items that do not equal any sub-list item. For
    * example, [a, b, c] minus [b] gives [a, c].
    */
   Vector subtractSublist(Vector availableListArray, Vector subListArray)
   {
      Vector difference = new Vector();
      Iterator selectedItems = availableListArray.iterator();
      while (selectedItems.hasNext())
      {
         Object elem = selectedItems.next();
         if (!subListArray.contains(elem))
         {
            difference.add(elem);
         }
      }
      return difference;
   }

   /**
    * Uses the list's selected row as an index into fromArray, so the list must show fromArray in
    * the same order. With no selection (index -1) nothing moves and false is returned.
    */
   boolean moveSelection(JList list, Vector fromArray, Vector toArray)
   {
      int i = list.getSelectedIndex();
      if (i >= 0)
      {
         Object o = fromArray.get(i);
         // remove(Object) drops the first equal element, which is the selected one unless an equal
         // item comes earlier.
         fromArray.remove(o);
         // Moved items are appended to the end of the target list.
         toArray.add(o);
      }
      boolean moved = false;
      if (i >= 0)
         moved = true;
      return moved;
   }

   void updateLists()
   {
      UiLayoutUtilities.update(availableList, availableListArray);
      UiLayoutUtilities.update(subList, subListArray);
   }

   void SubListDialog_WindowClosing(WindowEvent event)
   {
      exit();
   }

   boolean select()
   {
      boolean selected = false;
      if (moveSelection(availableList,
                        availableListArray,
                        subListArray))
      {
         updateLists();
         selected = true;
      }
      return selected;
   }

   boolean deselect()
   {
      boolean deselected = false;
      if (moveSelection(subList,
                        subListArray,
                        availableListArray))
      {
         updateLists();
         deselected = true;
      }
      return deselected;
   }

   void addButton_Clicked(ActionEvent event)
   {
      // With nothing selected, the hint is queued with invokeLater instead of being shown inside
      // this button handler.
      if (!select())
      {
         noteText = "Click an available item, then click Select";
         SwingUtilities.invokeLater(this);
      }
   }

   void removeButton_Clicked(ActionEvent event)
   {
      if (!deselect())
      {
         noteText = "Click a selected item, then click Remove";
         SwingUtilities.invokeLater(this);
      }
   }

   void okButton_Clicked(ActionEvent event)
   {
      ok = true;
      exit();
   }

   void cancelButton_Clicked(ActionEvent event)
   {
      ok = false;
      exit();
   }

   public void run()
   {
      // Shows the most recent noteText on the event thread.
      UiPopups.note(noteText);
   }

   void exit()
   {
      // Hiding releases the caller that is blocked on this modal dialog; dispose then frees the
      // window.
      hide();
      dispose();
   }

   /**
    * Title only: no name or description rows are laid out, and getName and getDescription return
    * empty strings.
    */
   public SubListDialog(Container parent,
                        String title,
                        Vector availableListV,
                        Vector subListV)
   {
      this(parent,
           title,
           null,
           null,
           availableListV,
           subListV);
   }

   /**
    * Name and description rows without a title.
    */
   public SubListDialog(Container parent,
                        String nameString,
                        String descriptionString,
                        Vector availableListV,
                        Vector subListV)
   {
      this(parent,
           null,
           nameString,
           descriptionString,
           availableListV,
           subListV);
   }

   public SubListDialog(Container parent,
                        String title,
                        String nameString,
                        String descriptionString,
                        Vector availableListV,
                        Vector subListV)
   {
      // Modal, and owned by the frame that UiLayoutUtilities.forceJFrameParent returns for parent.
      super(UiLayoutUtilities.forceJFrameParent(parent), true);

      // A shallow copy, so moves never change the caller's vector, though the elements are shared.
      subListArray = (Vector)subListV.clone();
      availableListArray = subtractSublist(availableListV, subListV);

      JLabel titleLable;

      Container c = getContentPane();

      JPanel panel = new JPanel();
         int Margin = 12;
         panel.setBorder(new EmptyBorder(Margin, Margin, Margin, Margin));

      // Used for the title and sized by Margin, so it is 12 points.
      Font boldFont = new Font("BoldFont", Font.BOLD, Margin);

       GridBagControl gc = new GridBagControl(panel);

      GridBagConstraints labelForTextConstraints;
         labelForTextConstraints = GridBagControl.getDefaultConstraints();
         labelForTextConstraints.anchor =
            GridBagConstraints.EAST;

      GridBagConstraints labelConstraints;
         labelConstraints = GridBagControl.getDefaultConstraints();
         labelConstraints.anchor = GridBagConstraints.NORTHEAST;

      GridBagConstraints textConstraints;
         textConstraints = GridBagControl.getDefaultConstraints();
         textConstraints.weightx = 1.0;
         textConstraints.fill = GridBagConstraints.HORIZONTAL;

      GridBagConstraints listConstraints;
         listConstraints = GridBagControl.getDefaultConstraints();
         // Each list cell spans five grid rows and takes spare width and height.
         listConstraints.gridheight = 5;
         listConstraints.weightx = 1.0;
         listConstraints.weighty = 1.0;
         listConstraints.fill = GridBagConstraints.BOTH;

       if (title != null)
      {
         titleLable = new JLabel(title);
         titleLable.setFont(boldFont);

         gc.addVerticalSpace();
         gc.addCentered(titleLable);
         gc.addVerticalSpace();
      }

      // Without a name string the field is created but not laid out, so getName still works.
      if (nameString == null)
      {
         name = new JTextField();
      }
      else
      {
         gc.add(labelForTextConstraints, new JLabel("Name: "));
         name = new JTextField(nameString);
         gc.endRow(textConstraints, name);
      }

      if (descriptionString == null)
      {
         description = new JTextField();
      }
      else
      {
         gc.add(labelForTextConstraints, new JLabel("Description: "));
         description = new JTextField(descriptionString);
         gc.endRow(textConstraints, description);
      }

      gc.add(labelConstraints, new JLabel("Available: "));

      // The JLists are built from array snapshots; later moves reach them only through
      // updateLists.
      availableList = new JList(availableListArray.toArray());
      JScrollPane availableListScrollPane = new JScrollPane();
         availableListScrollPane.getViewport().add(availableList);
      gc.endRow(listConstraints, availableListScrollPane);
      // Leaves the label column empty on the row that holds Select and Remove.
      gc.addBlankCell();
      gc.endRow(createActionButtonPanel());

      gc.add(labelConstraints, new JLabel("Selected: "));

      subList = new JList(subListArray.toArray());
      JScrollPane subListScrollPane = new JScrollPane();
         subListScrollPane.getViewport().add(subList);
      gc.endRow(listConstraints, subListScrollPane);

      gc.addCentered(createExitButtonPanel());
      gc.addVerticalSpace();

      c.add(panel);

      // Packed before centring, so centring uses the final size.
      pack();
      UiLayoutUtilities.centerComponent(this);

      SubListDialogWindow lWindow = new SubListDialogWindow();
         addWindowListener(lWindow);

      ActionListener lAction = new SubListDialogAction();
         addButton.addActionListener(lAction);
         removeButton.addActionListener(lAction);
         okButton.addActionListener(lAction);
         cancelButton.addActionListener(lAction);

      MouseAdapter selectML = new selectedMouseListener();
      subList.addMouseListener(selectML);

      MouseAdapter availableML = new availableMouseListener();
      availableList.addMouseListener(availableML);
   }

   class SubListDialogWindow extends WindowAdapter
   {

      public void windowClosing(WindowEvent event)
      {
         Object object = event.getSource();
         if (object instanceof SubListDialog )
         {
            SubListDialog_WindowClosing(event);
         }
      }
   }

   class SubListDialogAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
         Object object = event.getSource();
         if (object == addButton)
         {
            addButton_Clicked(event);
         }
         else if (object == removeButton)
         {
            removeButton_Clicked(event);
         }
         else if (object == okButton)
         {
            okButton_Clicked(event);
         }
         else if (object == cancelButton)
         {
            cancelButton_Clicked(event);
         }
      }
   }

   class selectedMouseListener extends MouseAdapter
   {
       public void mouseClicked(MouseEvent e)
       {
         // A double-click moves the row the list has just selected; unlike the Remove button, a
         // failed move shows no hint.
         if (e.getClickCount() == 2)
         {
            deselect();
         }
      }
   }

   class availableMouseListener extends MouseAdapter
   {
      public void mouseClicked(MouseEvent e)
      {
         if (e.getClickCount() == 2)
         {
            // A double-click selects the clicked available item, and a failed move shows no hint.
            select();
         }
      }
   }

}
