package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

/**
 * Moves on to the next selected install type, if any.
 *
 */
public class InstallNextTypePanel extends WizardPanel implements InstallPropertyNames {
   
   /**
    * Must match the getName() of the files panel, because panels are looked up by name.
    */
   static final String InstallFilesPanel = "InstallFilesPanel";

   @Override
   public void setActive( boolean active ) {
      
      if ( active ) {

         //
         // See If the user has multiple components selected, which
         // will be saved in the list of nextInstallTypes
         //
         String nextInstallTypes = getPropertyList().getProperty( "nextInstallTypes", "" );
         // An empty value means the queue is finished; a non-empty value always gives at least one
         // element from toVector.
         if ( ! nextInstallTypes.equals( "" ) ) {

            Vector nextTypes = StringConversions.toVector( nextInstallTypes );
            Iterator types = nextTypes.iterator();
            
            // The next install type is now the installType
             String installType = (String)types.next();
            // The popped type becomes current; for example, "B,C" makes B current and leaves "C"
            // queued.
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
            
            // Install the files for the next type
            resetPanel( InstallFilesPanel );
            
            showPanel( InstallFilesPanel );
            
            // Stop here
            return;
         }
         
         showNextPanel();

      }
   }

   @Override
   public String getName() {
      return "InstallNextTypePanel"; // NOI18N
   }

   public InstallNextTypePanel( PropertyList properties, Log log ) {
      super( properties, log );
      setLayout( new BorderLayout() );
   }
}
