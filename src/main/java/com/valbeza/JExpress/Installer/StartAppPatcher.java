package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.StringOverwriter;

/***************************************************
 * Patch a file to have the correct location for
 * the properties file: the properties filename and
 * the alternate properties directory.
 *
**************************************************/

public class StartAppPatcher implements JExpressConstants {

    /**
     * Patch both the properties filename and the alternate directory.
     */

    void patchPropertiesLocation(Log errorLog, String fileToPatch,
                                 String replacementFilename, String replacementAltDir) {
        // Both markers are patched in the same file, one after the other, each by its own
        // overwriter.
        patchPropertiesFilename(errorLog, fileToPatch, replacementFilename);
        patchPropertiesAltDir(errorLog, fileToPatch, replacementAltDir);
    }

    /**
     * Put the properties file's filename into the specified file.
     *
     * @param fileToPatch the file to patch
     * @param replacementFilename The new filename for the properties file.
     */

    private final void patchPropertiesFilename(Log errorLog, String fileToPatch, String replacementFilename) {
        StringOverwriter stringOverwriter = new StringOverwriter();
        stringOverwriter.setFilename(fileToPatch);
        stringOverwriter.setErrorLog(errorLog);
        // The marker is padded with spaces to a fixed length, so the slot in the file can hold a
        // long replacement filename. Both this string and the one in the file must match exactly,
        // spaces included.
        stringOverwriter.setFromString("QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                                                             ");
        stringOverwriter.setToString(replacementFilename);
        // Rewrites the matching bytes in place; problems go to the error log.
        stringOverwriter.change();
    }

    /**
     * Put the properties file's alternate directory name into the specified file.
     *
     * @param fileToPatch the file to patch
     * @param replacementAltDir The new alternate directory for the properties file.
     */

    private final void patchPropertiesAltDir(Log errorLog, String fileToPatch, String replacementAltDir) {
        StringOverwriter stringOverwriter = new StringOverwriter();
        stringOverwriter.setFilename(fileToPatch);
        stringOverwriter.setErrorLog(errorLog);
        // The same fixed-width marker scheme as the filename, with a different prefix so the two
        // slots are never confused.
        stringOverwriter.setFromString("QzyQzyStartAppPropertiesAltDir                                                                                                                                                                                                                                                                               ");
        stringOverwriter.setToString(replacementAltDir);
        stringOverwriter.change();
    }

    /**
     * Patch the file as soon as the patcher is created.
     */

    StartAppPatcher(Log errorLog, String fileToPatch, String replacementFilename, String replacementAltDir) {

        // Creating the object is enough to patch; there is nothing to call afterwards.
        patchPropertiesLocation(errorLog, fileToPatch, replacementFilename, replacementAltDir);
    }

}
