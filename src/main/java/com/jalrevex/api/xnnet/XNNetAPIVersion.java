package com.jalrevex.api.xnnet;

/**
* Provides API version information.
*/


public class XNNetAPIVersion {

    /** The major number of this release. */
    public static final int MAJOR = 1;
    /** The minor number of this release. */
    public static final int MINOR = 4;
    /** The patch number of this release. */
    public static final int PATCH = 10;
    /** The qualifier of this release. */
    public static final String QUALIFIER = "";
}
