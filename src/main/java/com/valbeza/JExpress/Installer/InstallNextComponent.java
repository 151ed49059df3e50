package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

/**
 * Invisible panel that pops the next queued install type and sends the wizard back through
 * directory, files, menus and uninstall.
 */
public class InstallNextComponent extends WizardPanel implements InstallPropertyNames {

   @Override
   public void setActive( boolean active ) {
      
      if ( active ) {



         //
         // See If the user has multiple components selected, which
         // will be saved in the list of nextInstallTypes
         //
         String nextInstallTypes = getPropertyList().getProperty( "nextInstallTypes", "" );
         // An empty list means every selected type is done, so the wizard simply goes on.
         if ( ! nextInstallTypes.equals( "" ) ) {

            Vector nextTypes = StringConversions.toVector( nextInstallTypes );
            Iterator types = nextTypes.iterator();
            
            // The next install type is now the installType
            String installType = (String)types.next();
            // The head of the queue becomes the current type, and nextInstallTypes keeps the rest.
            // For example, "B,C" leaves B current and "C" queued.
            getPropertyList().setProperty( "installType", installType ); // NOI18N

            // Remove the current installType from the nextTypes and
            // replace the old value with this amended list.
            Vector remainingTypes = new Vector();
            while ( types.hasNext() ) {
               installType = (String)types.next();
               remainingTypes.add( installType );
            }
            
            // Save the remaining types if we still have types to install
            Iterator rt = remainingTypes.iterator();
            if ( rt.hasNext() ) {
               nextInstallTypes = StringConversions.fromVector( remainingTypes );
               getPropertyList().setProperty( "nextInstallTypes", nextInstallTypes );
            }
            else {
               // Nope, no more types to install
               getPropertyList().setProperty( "nextInstallTypes", "" );
            }
            
            // Reset the panels so they run again for the next type
            resetPanel( "DirectoryPanel" ); // NOI18N
            resetPanel( "InstallFilesPanel" ); // NOI18N
            resetPanel( "MenusPanel" ); // NOI18N
            resetPanel( "UninstallPanel" ); // NOI18N
            
            // Go back to the directory panel for the next type
            showPanel( "DirectoryPanel" ); // NOI18N
            
            // Stop here
            return;
         }
         
         showNextPanel();

      }
   }

   public boolean isNextButtonEnabled() {
      return false;
   }
   
   public boolean isPreviousButtonEnabled() {
      return false;
   }
   
   @Override
   public String getName() {
      return "InstallNextComponent"; // NOI18N
   }

   public InstallNextComponent( PropertyList properties, Log log ) {

      super( properties, log );

      setLayout( new BorderLayout() );
   }
}
