/*
 * Sets up VBComponentLib with the string Depends plus the properties and log.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.VBComponentLib;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class VBIComponent
 extends VBComponentLib
{

  public VBIComponent( PropertyList propertyList, Log log )
  {
    super("Depends", propertyList, log );
  }


}
