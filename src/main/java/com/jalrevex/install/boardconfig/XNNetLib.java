/*
 * Reuses the DLL installer for a differently named DLL read from the Depends subfolder, and
 * replaces the timestamp that is stamped onto the files.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.XNNetLibDLL;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.util.Date;

public class XNNetLib 
 extends XNNetLibDLL
{
    public XNNetLib( PropertyList properties, Log log )
    {
        super( "XNNetLib_BdCfg.dll", "Depends", properties, log );
        // Sep 5, 2007 9:45 am
        m_publishDate = new Date(107, 8, 5, 9, 45);

    }
}
