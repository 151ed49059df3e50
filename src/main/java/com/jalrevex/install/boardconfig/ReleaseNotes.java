/*
 * Installs two release-note HTML files through AppReleaseNotes, passing the list and its length,
 * which is 2.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.AppReleaseNotes;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class ReleaseNotes extends AppReleaseNotes
{
    public final static String[] RELEASE_FILES =
     {
      "BoardConfig_Versions.htm",
      "BoardConfigReleaseNotes_1_2.htm"
     };

    public ReleaseNotes( PropertyList pl, Log log )
    {
        super( RELEASE_FILES, RELEASE_FILES.length, pl, log );
        // Assigned after super returns, so the superclass constructor still sees the inherited
        // value; the CD folder becomes Configuration, a backslash, then the main menu item name.
        m_CDFolderPath = "Configuration\\" + Constants.BOARD_CONFIG_MENU_ITEM_NAME;
    }

}
