package com.valbeza.JExpress.Installer;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Installer panel that displays a text or HTML file.
 */

public class TextPanel extends WizardPanel implements InstallPropertyNames, Runnable {

    static final String Loading = "loading";
    static final String Displaying = "displaying";

    static final boolean debugging = false;

    /** Name of the file to display. */
    protected String filename;

    /** Contents of the text file. */
    protected StringBuffer text;

    /** Does this panel have its text? */
    protected boolean gotFile;

    /** Is this the panel that is currently active? */
    protected volatile boolean active;

    protected JEditorPane displayPane;

    protected JScrollPane displayScrollPane;

    protected Color backgroundColor;
    private Color foregroundColor;

    /** Write entries to a log. */
    private Log log;

    private Thread thread;

    /** Was this thread started? */
    private boolean startedRun;

    /**
     * Get the text to display.
     *
     * @return true if we got some text to display.
     */

    public boolean getFile() {
        boolean ok = false;

        setNextButtonEnabled(false);
        log("getting file");
        try {
            InputStream fIn = null;
            // Keeps the unlocalized name so readFile chooses HTML or plain text by the real
            // extension, not by the ".xx" language suffix.
            String originalFilename = filename;

            // first try to find a localized file:
            // file.ext.xx  (where xx is an ISO language code)
            String localizedName = getLocalizedName();

            // interpret the localized filename as a file
            File f = new File(localizedName);
            try {
                log("trying localized filename " + localizedName);
                // Only the last part of the name is looked up as a resource, so any directory in
                // the name is ignored.
                fIn = Installer.getInstaller().getResourceAsStream(f.getName());
            } catch (Exception npe) {
                log(npe);
            }
            // No localized resource, so fall back to the plain filename.
            if (fIn == null) {
                // try the default filename
                log("trying default filename " + filename);

                f = new File(filename);
                fIn = Installer.getInstaller().getResourceAsStream(f.getName());
            }

            if (fIn == null) {
                // Jumps to the handler below, which logs the problem and returns false.
                throw new FileNotFoundException(filename);
            }

            ok = readFile(fIn, originalFilename);
            fIn.close();

            if (ok) {
                // we successfully loaded the file, so show it
                showText();
            }
        } catch (Exception e) {
            ok = false;

            String msg = "Unable to load file: " + filename;
            log(msg);
            Installer.getInstaller().logException(this, msg, e);
        }
        // Runs on success and on failure, so Next is always enabled again once loading ends.
        setNextButtonEnabled(true);

        return ok;
    }

    /*#########################################################
     * Load the file in the background the first time
     * this panel becomes active.
     ########################################################*/

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            log("Panel active: " + String.valueOf(active));
            // The file is loaded only once; later activations reuse the text. A failure leaves
            // gotFile false, so the load is tried again.
            if (!gotFile) {
                // Loads on a background thread so the panel stays responsive while a large file is
                // read.
                Thread thread = new Thread(this);
                thread.start();
            } else {
                // A load that ended while the user was on another panel didn't show its text.
                showText();
            }
        }
    }

    /*#########################################################
     * Get the file, and display it.
     ########################################################*/

    public void run() {

        gotFile = getFile();
        if (gotFile) {
            log("got file");
            setNextButtonEnabled(gotFile);
        } else if (active) {
            log("unable to get file; skipping to next panel");
            // Nothing to show, so the wizard moves past this panel, if the user hasn't left it.
            showNextPanel();
        }
    }

    /*#################################################
     * Return the panel we draw on.
     *
     * Put String text into a JEditorPane,
     * then return a scrollable version of that pane.
     ################################################*/

    protected JPanel getPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(UiLayoutUtilities.getMarginBorder(12));

        JPanel p = new JPanel();
        GridBagControl gc = new GridBagControl(p);

        backgroundColor = p.getBackground();

        // Display the text file
        displayPane = new JEditorPane();

        displayPane.setEditable(false);
        displayPane.setBorder(UiLayoutUtilities.getMarginBorder(5));

        // The constructor fills text with the "loading" message, so this shows a placeholder until
        // the real file has been read.
        if (text != null) {
            displayPane.setContentType("text/plain");
            displayPane.setText(text.toString());
        }

        // also need scroll bars
        displayScrollPane = new JScrollPane(displayPane);

        displayScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        displayScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        GridBagConstraints constraints = gc.getConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        gc.endRow(constraints, displayScrollPane);

        return p;
    }

    /*#################################################
     * Set the filename for this panel's text.
     ################################################*/

    protected void setTextFilename(String name) {
        log("Setting filename to " + name);
        filename = trimFilename(name);
    }

    /*#################################################
     * Return our text.
     ################################################*/

    protected StringBuffer getText() {
        return text;
    }

    /*#################################################
     * When should the Next button be enabled?
     ################################################*/

    protected void setNextButtonEnabled(final boolean enabled) {
        // The buttons are changed on the event thread, and only while this panel is the active one.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (active) {
                    getNextButton().setEnabled(enabled);
                    getRootPane().setDefaultButton(getNextButton());
                    getNextButton().requestFocus();
                }
            }
        });
    }

    /*********************************************************************
     * Display text in the JEditorPane.
     ********************************************************************/

    protected void showText() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (active) {
                    try {
                        log("Showing text: " + text.toString());
                        displayPane.setText(text.toString());
                    } catch (Exception e) {
                        Installer.getInstaller().logException(TextPanel.this, "Unexpected exception displaying text", e);
                    }
                }
            }
        });
    }

    protected Color getBackgroundColor() {
        return backgroundColor;
    }

    /*#################################################
     * Set the text display panel's background color.
     ################################################*/

    protected void setBackgroundColor(Color newColor) {
        backgroundColor = newColor;
        if (displayPane != null) {
            displayPane.setBackground(backgroundColor);
            log("set background color");
        }
    }

    protected Color getForegroundColor() {
        return foregroundColor;
    }

    /*#################################################
     * Set the text display panel's foreground color.
     ################################################*/

    protected void setForegroundColor(Color newColor) {
        foregroundColor = newColor;
        if (displayPane != null) {
            displayPane.setForeground(foregroundColor);
        }
    }

    /*#################################################
     * Read text from fIn.
     ################################################*/

    private final boolean readFile(InputStream fIn, String originalFilename) {
        boolean ok = false;
        try {
            String line = null;
            int i = 0;
            InputStream lineEndingIn = null;

            // The choice is made by extension: .html and .htm are shown as HTML and read as they
            // are, and anything else as plain text with its line endings normalized.
            if (originalFilename.endsWith(".html") || originalFilename.endsWith(".htm")) {
                log("reading html file");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        displayPane.setContentType("text/html");
                    }
                });
                lineEndingIn = fIn;
            } else {
                log("reading text file");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        displayPane.setContentType("text/plain");
                    }
                });

                // fix non-palatable line endings
                lineEndingIn = new LineEndingInputFilter(originalFilename, fIn);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(lineEndingIn));

            text = new StringBuffer();

            line = in.readLine();
            while (line != null) {
                // Yields after about every 1000 lines so other threads keep running during a long
                // read.
                if (i > 1000) {
                    i = 0; // reset counter
                    TimeSharer.yield();
                }
                i++;

                // add a line separator at the end of the line.
                if (line.trim().length() <= 0) {
                    // keep blank lines from being empty
                    line = " ";
                    log("added blank space to line");
                }
                // Lines are joined with the platform line separator.
                text.append(line + System.getProperty("line.separator"));
                log(line);

                line = in.readLine();
            }
            ok = true;
            in.close();
            // Closing the reader closes the filter as well; fIn is left for the caller to close.
            if (lineEndingIn != fIn) {
                lineEndingIn.close();
            }
            log("finished reading file");
        } catch (Exception e) {
            ok = false;

            String msg = "Unable to load file: " + filename;
            log(msg);
            Installer.getInstaller().logException(this, msg, e);
        }

        return ok;
    }

    /*********************************************************************
     * Construct a localized filename, eg, "file.ext.xx"
     ********************************************************************/

    private final String getLocalizedName() {
        String localizedName = filename;
        try {
            // first try to find a localized file:
            // file.ext.xx  (where xx is an ISO language code)
            if (filename == null) {
                // A null or empty filename is sent to the handler, which keeps the name as it is.
                throw new FileNotFoundException("null");
            } else if (filename.length() <= 0) {
                throw new FileNotFoundException(filename);
            } else {
                // For example "license.txt" with language "de" gives "license.txt.de".
                localizedName = filename + '.' + Installer.getInstaller().getLanguage();
            }
        } catch (Exception e) {
            localizedName = filename;
            String msg = "Unable to get localized file for " + filename;
            log(msg);
            Installer.getInstaller().logException(this, msg, e);
        }
        return localizedName;
    }

    /*#################################################
     * Strip the path off the filename.
     ################################################*/

    private final String trimFilename(String name) {
        // A backslash is looked for first; only when there is none is a forward slash used. For
        // example "a/b\\c.txt" gives "c.txt".
        int i = name.lastIndexOf('\\');
        if (i < 0) {
            i = name.lastIndexOf('/');
        }
        if (i >= 0) {
            name = name.substring(i + 1);
        }
        return name;
    }

    // -------------------------------------------------------------------
    // Log Convenience Methods
    // -------------------------------------------------------------------

    private final String getLocalizedString(String key) {
        return Installer.getInstaller().getLocalizedString(key);
    }

    protected void log(String msg) {
        log.write(msg);
        debug(msg);
    }

    protected void log(Exception e) {
        log.write(e);
        e.printStackTrace();
        debug(e.getMessage());
    }

    void debug(String text) {
    }

    /*#################################################
     * Initialize fields for construction or reuse.
     ################################################*/

    private final void resetFields() {
        gotFile = false;
        active = false;
        displayPane = null;
        displayScrollPane = null;
        startedRun = false;
    }

    /*######################################################
     * Compose the window.
     *
     * Read and display a text file.
     ######################################################*/
    public TextPanel(PropertyList properties, Log errorLog) {
        super(properties, errorLog);

        resetFields();

        log = new Log("textpanel");

        // The loading message is shown until the background load replaces it.
        String loadingString = getLocalizedString("LoadingFile");
        text = new StringBuffer(loadingString);

        add(getPanel());

        // The listener is created but never registered, so it receives no events.
        Action action = new Action();
    }

    /*#################################################
     * Respond to actions from other panels and buttons.
     ################################################*/

    class Action implements ActionListener {
        final TextPanel panel;

        Action() {
            panel = TextPanel.this;
        }

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
        }

    }

}
