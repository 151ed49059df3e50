/*
 * Uninstall-file manager that differs from its superclass only by supplying the backup folder name
 * from Constants.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.UninstallFileMgr;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Simply passes configuration info to the superclass.
**/
public class BDCFG_UninstallFileMgr
 extends UninstallFileMgr
{
	public BDCFG_UninstallFileMgr( PropertyList properties, Log log )
	{
        super( properties, log, Constants.BOARD_CONFIG_BACKUP_FOLDER );
    }

}
