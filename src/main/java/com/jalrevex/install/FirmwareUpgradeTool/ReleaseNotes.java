/*
 * Gives the base release-notes class the FWUpgradeTool note file names and points it at the
 * application's configuration folder.
 */
package com.jalrevex.install.FirmwareUpgradeTool;

import com.jalrevex.install.AppReleaseNotes;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class ReleaseNotes extends AppReleaseNotes {

    /**
     * Yields two names, "FWUpgradeTool_Versions.htm" and "FWUpgradeToolReleaseNotes_1_0.htm",
     * because replace turns the dot in "1.0" into an underscore.
     */
    public static final String[] RELEASE_FILES = {
                                                 Constants.FWUPGRADETOOL_MENU_ITEM_NAME+
                                                 "_Versions.htm",
                                                 Constants.FWUPGRADETOOL_MENU_ITEM_NAME+
                                                 "ReleaseNotes_"+
                                                 Constants.FWUPGRADETOOL_VERSION.replace('.','_')+
                                                 ".htm"
                                                };


    public ReleaseNotes(PropertyList pl, Log errorLog) {

        super( ReleaseNotes.RELEASE_FILES,
               ReleaseNotes.RELEASE_FILES.length,
               pl,
               errorLog
              );

        // Assigned after super returns, so the base constructor runs with the field's earlier
        // value; the doubled backslash is one Java escape, giving Configuration\FWUpgradeTool.
        this.m_CDFolderPath = "Configuration\\"+Constants.FWUPGRADETOOL_MENU_ITEM_NAME;
    }
}
