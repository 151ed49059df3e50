package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This panel allows the installer to select the type of
 * install, which can include one or more file groups.
 *
 */
public class InstallMultipleTypesPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {

   /**
    * A check-box for each available type.
    */
   Vector choices = new Vector();

   /**
    * Names of all checked types in list order, stored in selectedInstallTypes.
    */
   Vector selectedTypes = new Vector();
   
   /**
    * The types that will be created after the first type selected is installed.
    */
   Vector nextTypes = new Vector();

   /**
    * Only silent installs act here; they pick a type without asking and skip ahead. An interactive
    * install waits for isOk.
    */
   @Override
   public void setActive( boolean active ) {
      
      if ( active ) {
         
         boolean silentInstall = getPropertyList().getBooleanProperty( "silentInstall", false );

         if ( silentInstall ) {
            
            boolean found = false;

            // Only one type is allowed for a silent install,
            // so we check to see which one was previously specified,
            // if any.
            String installType = getPropertyList().getProperty( "installType", "" );
            CustomInstaller.logToInstaller( "installType " + installType );
            // choices is never null, since it is created at declaration; found stays false only
            // when no installType is given and there are no file groups to pick from.
            if ( choices != null  ) {

               // Check if the user already selected an installType
               if ( installType != null && installType.length() > 0 ) {
                  // You're good to go
                  found = true;
               }
               // If we don't have an installType, we'll use the first one,
               // which should be the primary install type.  
               // Only the primary install type can be auto-selected.
               else if ( ! choices.isEmpty() ) {
                  Iterator buttons = choices.iterator();
                  JCheckBox checkBox = (JCheckBox)buttons.next();
                  // The first box starts out selected, but if the user has cleared it,
                  // setPrimaryInstallType sets nothing.
                  setPrimaryInstallType( checkBox );
                  found = true;
               }
            }

            if ( ! found ) {
               // Clear any preassigned properties that would
               // tell us to select an install type
               getPropertyList().setBooleanProperty( "multipleFileGroups", false );
               getPropertyList().setBooleanProperty( "multipleComponents", false );
            }

            showNextPanel();

         }

      }
   }

   /**
    * Make sure that the user selected an install type.
    */
   @Override
   public boolean isOk() {
      // Rebuilds installType, nextInstallTypes and selectedInstallTypes from the checkboxes on
      // every call, so going back and changing the choice works.
      boolean ok = false;
      
      // If this is not a silent install, we need to check the item selected
      boolean silentInstall = getPropertyList().getBooleanProperty( "silentInstall", false );
      if ( ! silentInstall ) {

         //
         // Clear out the values stored from the previous selection
         //
         nextTypes.clear();
         // Cleared too, so nothing checked leaves no installType from an earlier pass.
         getPropertyList().setProperty( "installType", "" );
         getPropertyList().setProperty( "nextInstallTypes", "" );
         
         selectedTypes.clear();
         getPropertyList().setProperty( "selectedInstallTypes", "" );

         boolean found = false;
         
         //
         // Run through the selections in list order, which
         // is defined by the order of the file groups.
         //
         Iterator buttons = choices.iterator();
         while ( buttons.hasNext() ) {
            JCheckBox checkBox = (JCheckBox)buttons.next();
            if ( checkBox.isSelected() ) {
               // The first selected install type is the 'primary'.
               // The rest are saved until the previous types have been installed.
               if ( ! found ) {
                  setPrimaryInstallType( checkBox );
                  addSelectedInstallType( checkBox );
                  found = true;
               }
               // Save the following types in a 'next' variable
               // until the primary ones have been installed.
               else {
                  addNextInstallType( checkBox );
                  addSelectedInstallType( checkBox );
               }
            }
         }
      }

      // If we have multiple file groups, we need an installType
      boolean multipleFileGroups = getPropertyList().getBooleanProperty( "multipleFileGroups", false );

      // If we have multiple components;
      boolean multipleComponents = getPropertyList().getBooleanProperty( "multipleComponents", false );

      // If you selected a file group or a kind of component
      String installType = getPropertyList().getProperty( "installType", "" );
      // The panel passes if a type exists, or if the build has no file groups or components to
      // choose between.
      ok = ( ( installType != null && installType.length() > 0 ) || ( ! multipleFileGroups && ! multipleComponents ) );// NOI18N

      return ok;
   }
   
   /**
    * Builds one checkbox plus a description row per file group, in the order given by
    * fileGroupsTypes, and only the first starts checked.
    */
   JPanel createTypesList() {
      
      final int Margin = 20;
      Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );

      GridBagConstraints checkBoxConstraints = GridBagControl.getDefaultConstraints();
      checkBoxConstraints.anchor = GridBagConstraints.WEST;

      GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
      textConstraints.weightx = 1.0D;
      textConstraints.weighty = 1.0D;
      textConstraints.fill = GridBagConstraints.BOTH;

      JPanel choicesPanel = new JPanel();
      choicesPanel.setBorder( emptyBorder );

      GridBagControl gc = new GridBagControl( choicesPanel );

      Item lItem = new Item();
      // Only the first checkbox starts checked; after the first row this is set to false.
      boolean selected = true;  // Initially select the first one
      
      // Find all file group types
      FileGroupsListEditor fileGroups = new FileGroupsListEditor( new ListEditor() );
      fileGroups.fromString( getPropertyList().getProperty( "fileGroupsTypes", "" ) );

      Iterator types = fileGroups.getItems().iterator();
      while ( types.hasNext() ) {
         FileGroup type = (FileGroup)types.next();

         JCheckBox groupCheckBox = new JCheckBox( type.getName(), selected );
         groupCheckBox.addItemListener( lItem );

         JLabel groupDescription = new JLabel( type.getDescription() );

         gc.add( checkBoxConstraints, groupCheckBox );
         gc.addBlankCell();
         gc.endRow( textConstraints, groupDescription );

         // The order of choices matches the display order, and isOk relies on that order to decide
         // which type is primary.
         choices.add( groupCheckBox );

         selected = false;
      }

      return choicesPanel;
   }

   /**
    * For multiple install panels, we need to set the primary
    * install type that will be installed first.
    */
   void setPrimaryInstallType( Object object ) {
      
      JCheckBox checkBox = (JCheckBox)object;
      if ( checkBox.isSelected() ) {
         getPropertyList().setProperty( "installType", checkBox.getText() ); // NOI18N
      }
   }

   /**
    * For multiple install panels, we need to save all the other 
    * install types that we'll create after the first type is installed.
    */
   void addNextInstallType( Object object ) {
      
      JCheckBox checkBox = (JCheckBox)object;
      if ( checkBox.isSelected() ) {
         nextTypes.add( checkBox.getText() );
         String nextInstallTypes = StringConversions.fromVector( nextTypes );
         getPropertyList().setProperty( "nextInstallTypes", nextInstallTypes );
      }
   }
   
   void addSelectedInstallType( Object object ) {
      
      JCheckBox checkBox = (JCheckBox)object;
      if ( checkBox.isSelected() ) {
         selectedTypes.add( checkBox.getText() );
         String selectedInstallTypes = StringConversions.fromVector( selectedTypes );
         getPropertyList().setProperty( "selectedInstallTypes", selectedInstallTypes );
         CustomInstaller.logToInstaller( "installType selected " + checkBox.getText() );
      }
   }
   
   private final String getLocalizedString( String key ) {
      return Installer.getInstaller().getLocalizedString( key );
   }

   @Override
   public String getName() {
      return "InstallMultipleTypesPanel"; // NOI18N
   }

   public InstallMultipleTypesPanel( PropertyList properties, Log log ) {

      super( properties, log );

      final int Margin = 20;
      Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );

      setLayout( new BorderLayout() );
      setBorder( emptyBorder );

      JPanel p = new JPanel();
      GridBagControl gc = new GridBagControl( p );

      //
      // Top
      // Select Type
      //
      JLabel prompt = new JLabel( getLocalizedString( "SelectInstallType" ) ); // NOI18N
      LocaleTranslator.setFont( prompt, new Font( "BigFont", Font.BOLD, 12 ) ); // NOI18N
      gc.addCentered( prompt );
      gc.endRow();

      //
      // Center
      // List.  Allow the text area to expand horizontally and vertically
      //
      GridBagConstraints scrollPaneConstraints = gc.getConstraints();
      scrollPaneConstraints.fill = GridBagConstraints.BOTH;
      scrollPaneConstraints.weightx = 1.0D;
      scrollPaneConstraints.weighty = 1.0D;

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.getViewport().add( createTypesList() );

      final int PreferredWidth = 300;
      final int PreferredHeight = 100;
      Dimension d = new Dimension( PreferredWidth, PreferredHeight );
      scrollPane.getViewport().setPreferredSize( d );

      // First component- selection, follow with description
      gc.endRow( scrollPaneConstraints, scrollPane );

      //
      // Add to the Wizard dialog panel
      //
      add( p );
   }

   /**
    * This listener does nothing; selections are read only when isOk runs.
    */
   class Item implements ItemListener {
      
      public void itemStateChanged( ItemEvent event ) {
      }
   }
}
