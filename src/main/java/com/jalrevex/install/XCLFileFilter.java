/*
 * Accepts file names containing .xcl, ignoring case, for the XCL file listing.
 */
package com.jalrevex.install;

import java.io.File;
import java.io.FilenameFilter;

/**
 * @see XCLFile#DoitImp
 *
 */
class XCLFileFilter
    implements FilenameFilter {

    XCLFileFilter()
    {
    }

    public boolean accept(File dir, String name)
    {
        String temp = new String(name).toLowerCase();
        // The match must start after position zero, so ".xcl" alone is rejected while "a.xcl.bak"
        // is accepted.
        if (temp.indexOf(".xcl") > 0) // search for xcl anywhere in file name, ie, less restrictive
            return true;
        else
            return false;

    }
}
