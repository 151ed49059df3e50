/*
 * Shows a closing note that joins the messages, each followed by a newline, but only when
 * BrowserInstallRootFolder's static INSTALLING_FROM_CD flag is false. Subclasses supply the
 * messages through the second constructor, and a null or empty array shows nothing. Doit runs the
 * work inline or on a new thread.
 */
package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public abstract class FinalInstallMessages
    extends TestableInstallPanel
    implements Runnable {

    protected String [] m_messages = null;

    public FinalInstallMessages(PropertyList properties , Log log) {
        this(null, properties , log);
    }

    public FinalInstallMessages(String [] messages, PropertyList properties , Log log) {
        super("FinalInstallMessages" , properties , log);

        // overide with passed values
        m_messages = messages;
    }

    /**
     * The flag starts true, so if the root-folder panel has not yet run, no note is shown.
     */
    protected boolean IsInstallingFromCD() {
        return BrowserInstallRootFolder.INSTALLING_FROM_CD;
    }

    protected void Doit() {
        if (!FORWARD_TO_FRAMEWORK || GetDebugging()) {
            DoitImp();
        } else {
            //fork another thread
            Thread t = new Thread(this);
            t.start();
        }
    }

    public void run() {
        DoitImp();
    }

    private void DoitImp() {
        if (IsInstallingFromCD()) {
            return;
        }
        if (m_messages == null || m_messages.length == 0) {
            return;
        }
        String t = "";
        for (int i = 0; i < m_messages.length; i++) {
            t = t + m_messages[i] + "\n";
        }
        note(t);
    }
}
