/*
 * Resolves a URL string against a base built from the working directory, finds or asks the user
 * for a browser executable, and starts that browser as a separate process with the URL as its
 * argument. showURL(String) builds the URL, showURL(URL) calls setExecutable() to validate, search
 * for or prompt for a browser, and launchBrowser() assembles and runs the command. The executable,
 * url and baseUrl fields carry state between these calls, and run() launches with whatever url and
 * executable were last stored. Browser lookup differs by OS: the Windows registry, fixed
 * application bundles on Mac OS X, and /usr/bin on Unix.
 */
package com.valbeza.ui;

import com.valbeza.io.ExtensionFileFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Opens URLs in an external browser.
 */
public class ExternalBrowser implements Runnable {

    final static boolean debugging = false;

    // show the page in the external browser
    public void showURL(String urlString) {
        try {
            log("showing url: "+urlString);
            URL showUrl;
            if (getBaseURL() != null) {
                showUrl = new URL(getBaseURL(), urlString);
                log("url with baseUrl: "+showUrl.toString());
            } else {
                showUrl = new URL(urlString);
                log("url without baseUrl: "+showUrl.toString());
            }
            showURL(showUrl);
            // Stores the resolved URL even when no browser could be launched.
            url = showUrl;
        } catch (Exception e) {
            // Any failure, including a malformed URL, becomes a popup and a log entry rather than
            // an exception to the caller.
            noteUrlException(urlString,e);
            log(e);
        }
    }

    public void showURL(URL newUrl) {
        // This may open popups and a file dialog; if the user picks nothing, executable stays
        // empty and nothing is launched.
        setExecutable();
        if (executable != null && executable.length() > 0) {
            url = newUrl;
            launchBrowser();
        }
    }
    
    public void setExecutable(String e) {
        executable = e;
    }
    
    /**
     * A stored path that fails browserOk triggers a prompt; an empty one triggers an OS search
     * first, then a prompt only if that search also fails.
     */
    public void setExecutable() {
        if (executable != null && executable.length() > 0) {
            if (!browserOk(executable)) {
                String[] prompt = {executable+" is not valid.",
                                   "Please select another browser program"};
                UiPopups.note(prompt);
                selectExecutable();
            }
        } else { 
            executable = findExecutable();
            if (executable == null || executable.length() <= 0) {
                String[] notes = {"The help system uses your web",
                                  "browser for maximum flexibility.",
                                  " ", "In the next dialog box, please enter",
                                  "the full pathname to your browser."
                                  };
                UiPopups.note(notes);
                selectExecutable();
            }
        }
    }

    public String getExecutable() {
        return executable;
    }
    
    // open a separate thread and execute
    public void run() {
        // Relies on url and executable having been set beforehand; both must be non-null here.
        launchBrowser();
    }

    public void launchBrowser() {
        String arg = url.toString();
        String FilePrefix = "file:";
        String Slash = "/";
        if (arg.startsWith(FilePrefix)) {
            while(! arg.startsWith("file:///")) {
                arg = "file:/"+arg.substring(FilePrefix.length());
                log(" arg: "+arg);
            }
        }
        // if there's a space in the executable, then surround it with
        // double quotes
        String exec = executable;
        // Quoting keeps a path with spaces, such as one under Program Files, together as one token
        // on the command line.
        if (exec.indexOf(" ") != -1 && !exec.startsWith("\"")) {
            exec = "\""+exec+'"';
        }
        // if there's a space in the url, then surround it with
        // double quotes
        if (arg.indexOf(" ") != -1 && !arg.startsWith("\"")) {
            arg = "\""+arg+'"';
        }
        try {
            String command = exec + ' ' + arg;
            log("command: "+command);
            Exec.startAppWithoutWaiting(command);
        } catch (Exception e) {
            noteUrlException(arg,e);
            log(e);
        }        
    }

    /**
     * Returns null on an OS that is not Windows, Mac OS X or Unix, or when none of the lookups
     * finds a browser.
     */
    public static String findExecutable() {
        String browserFilename = null;
        if (OS.isWindows()) {
            // get web browser name from the registry
            browserFilename = WindowsRegistry.getData(
                "HKEY_LOCAL_MACHINE\\"+
                "SOFTWARE\\Classes\\htmlfile\\shell\\open\\command",
                ""
              );
            // Registry command values can carry quotes and arguments, so they are reduced to a
            // bare path before the check.
            browserFilename = cleanupBrowserFilename(browserFilename);
            // When the htmlfile key yields no usable file, the htmfile key is tried; its result is
            // returned without a further check.
            if (!browserOk(browserFilename)) {
                // get web browser name from the registry
                browserFilename = WindowsRegistry.getData(
                    "HKEY_LOCAL_MACHINE\\"+
                    "SOFTWARE\\Classes\\htmfile\\shell\\open\\command",
                    ""
                  );
                browserFilename = cleanupBrowserFilename(browserFilename);
            }
        } else if (OS.isMacOsX()) {
            browserFilename = findMacBrowser();
        } else if (OS.isUnix()) {
            browserFilename = findUnixBrowser("netscape");
        }
        return browserFilename;
    }

    /**
     * True only for a non-empty name of an existing non-directory file; on Mac OS X an .app bundle
     * directory is first mapped to the executable inside it.
     */
    public static boolean browserOk(String filename) {
        boolean ok = false;
        if (filename != null && filename.length() > 0) {
            File browserFile = new File(filename);
            if (OS.isMacOsX()) {
                if (browserFile.isDirectory() && filename.endsWith(".app")) {
                    log("browser's dir: "+filename);
                    // If Info.plist gives no name, the bundle path comes back unchanged, stays a
                    // directory, and the check fails.
                    filename = getMacBrowserExec(filename);
                    if (filename != null && filename.length() > 0) {
                        browserFile = new File(filename);
                    }
                } else {
                    log("browser's filename: "+filename);
                }
            }
            if (browserFile != null && ! browserFile.isDirectory() &&
                browserFile.exists()
                ) {
                ok = true;
            }
        }
        return ok;
    }
    
    /**
     * Returns true and stores the absolute path when the user picks a file, or false with
     * executable unchanged when the dialog yields no selection.
     */
    public boolean selectExecutable() {
        boolean ok = false;
        FileSelectionDialog fileDialog = new FileSelectionDialog();
        fileDialog.setPrompt("Select the executable file for your web browser");
        if (OS.isWindows()) {
            String[] extensions = { "exe", "bat", "com" };
            ExtensionFileFilter filter =
                new ExtensionFileFilter(extensions,"Executables");
            fileDialog.setFileFilter(filter);
            FileSelectionDialog.setDefaultDirectory("\\");
        } else if (OS.isMacOsX()) {
            // Mac OS X convention is to put all applications in the
            // /Applications folder.
            FileSelectionDialog.setDefaultDirectory("/Applications");
        }
        fileDialog.show();
        File f = fileDialog.getSelection();
        if (f != null) {
            executable = f.getAbsolutePath();
            if (OS.isMacOsX() && executable.endsWith(".app")) {
                // A chosen .app bundle is replaced by the executable named in its Info.plist.
                executable = getMacBrowserExec(executable);
            }
            ok = true;
        }
        return ok;
    }
    
    /**
     * Finds the line containing CFBundleExecutable (case-insensitive), then takes the text between
     * <string> and </string> on the following line. For example, "<key>CFBundleExecutable</key>"
     * followed by "<string>Safari</string>" gives Contents/MacOs/Safari.
     */
    public static String getMacBrowserExec(String browserDir) {
        final String BundleExec = "cfbundleexecutable";
        final String StringBegins = "<string>";
        final String StringEnds = "</string>";
        String execPathname = browserDir;
        String execFilename = null;
        File contentsDir = new File(browserDir,"Contents");
        File infoFile = new File(contentsDir,"Info.plist");
        try {
            InputStream fIn = new FileInputStream(infoFile);
            BufferedReader in = new BufferedReader(new InputStreamReader(fIn));
            boolean foundExec = false;
            String line = in.readLine();
            boolean noFirstLine = false;
            if (line == null) {
                noFirstLine = true;
            }
            // An empty Info.plist ends the scan before the loop body runs.
            boolean done = noFirstLine;
            while( ! done) {
                int i = -1;
                String lowerLine = line.toLowerCase();
                if (foundExec) {
                    i = lowerLine.indexOf(StringBegins);
                    if (i != -1) {
                        log("found "+StringBegins+" at: "+i+" (in: "+line+')');
                        // Without </string> on that line, the rest of the line after <string> is
                        // kept as the name.
                        execFilename = line.substring(
                            i + StringBegins.length()
                          );
                        log(
                            "execFilename "+execFilename+
                            " starts at: "+
                            (i + StringBegins.length())
                          );
                        i = execFilename.indexOf(StringEnds);
                        if (i != -1) {
                            execFilename = execFilename.substring(0,i);
                            log("execFilename "+execFilename+" end: "+i);
                        }
                        done = true;
                        log("execFilename "+execFilename);
                    } else {
                        // If the line after the key has no <string>, matching resets, and the same
                        // line is checked again for the key below.
                        foundExec = false;
                    }
                }
                // The key is looked for after the value check, so a key and value on one line are
                // not matched; the value must be on a later line.
                if (! done) {
                    i = lowerLine.indexOf(BundleExec);
                    if (i != -1) {
                        foundExec = true;
                        log("found "+line);
                    }
                }
                line = in.readLine();
                if (! done) {
                    boolean noNextLine = false;
                    if (line == null) {
                        noNextLine = true;
                    }
                    done = noNextLine;
                }
                Thread.yield();
            }
            in.close();
            fIn.close();
        } catch (Exception e) {
        }
        if (execFilename != null) {
            File macDir = new File(contentsDir,"MacOs");
            File execFile = new File(macDir,execFilename);
            execPathname = execFile.getPath();
        }
        return execPathname;
    }

    /**
     * Cleanup different forms of the browser name that Windows might return.
     */
    static String cleanupBrowserFilename(String filename) {
        // For the Firefox form shown below, the leading quote is dropped and the text up to the
        // next quote is kept, giving C:\Program Files\Mozilla Firefox\firefox.exe; the percent cut
        // then handles unquoted forms such as C:\app.exe %1.
        if (filename != null && filename.length() > 0) {
            // sometimes the filename has quotes around it; iexplore
            // is an example.
            int index = filename.indexOf("\"");
            if (index == 0) {
                // trim the first quote
                String newFilename = filename.substring(1);
                // find the next quote and use it
                index = newFilename.indexOf("\"");
                // A value with only an opening quote is left as it is.
                if (index > 0) {
                    filename = newFilename.substring(0,index);
                }
            }
            if (OS.isWindows()) {
                // Windows sometimes returns for the browser executable
                // name, specifically for Firefox:
                //    "C:\Program Files\Mozilla Firefox\firefox.exe" -url "%1"
                // So check for quotes and a '%' to catch those.
                index = filename.indexOf("%");
                if (index >= 0) {
                    // trim everything from the percent
                    String newFilename = filename.substring(0,index);
                    filename = newFilename.trim();
                }
            }
        }
        return filename;
    }

    /**
     * Tries Safari, then Mozilla, then FireFox at fixed paths and returns the first that passes
     * browserOk, or null.
     */
    static String findMacBrowser() {
        String pathname = null;
        pathname = getMacBrowser(
            "/Applications/Safari.app/Contents/MacOs",
            "Safari"
          );
        if (pathname == null) {
            pathname = getMacBrowser(
                "/Applications/Mozilla.app/Contents/MacOs",
                "mozilla-bin"
              );
        }
        if (pathname == null) {
            pathname = getMacBrowser(
                "/Applications/FireFox.app/Contents/MacOs",
                "firefox-bin"
              );
        }
        return pathname;
    }

    static String getMacBrowser(String dir, String filename) {
        String browserPathname = null;
        File f = new File(dir, filename);
        if (browserOk(f.getPath())) {
            browserPathname = f.getPath();
        }
        return browserPathname;
    }

    /**
     * Only /usr/bin is searched, so a browser installed elsewhere is not found.
     */
    static String findUnixBrowser(String browser) {
        String pathname = null;
        File f = new File("/usr/bin", browser);
        if (browserOk(f.getPath())) {
            pathname = f.getPath();
        }
        return pathname;
    }

   
    void noteUrlException(String urlString, Exception e) {
        String[] notes = { "Unable to show "+urlString+": ", e.toString() };
        UiPopups.note(notes);
    }

    /**
     * Built once and cached. Separators become '/', and a trailing slash is ensured; the final
     * segment 'x' is what relative resolution replaces, so relative names land inside the
     * directory itself and not in its parent.
     */
    URL getBaseURL() {
        if (baseUrl == null) {
            String dir = System.getProperty("user.dir","");
            dir = dir.replace(File.separatorChar, '/');
            if (! dir.endsWith("/")) {
                dir = dir + '/';
            }
            try {
                String baseUrlString = "file:///"+dir+'x';
                log("baseUrlString: "+baseUrlString);
                baseUrl = new URL(baseUrlString);
                log("base URL: "+baseUrl.toString());
            } catch (Exception e) {
                // On failure baseUrl stays null, the next call retries, and showURL(String) treats
                // the string as absolute.
                log(e);
            }
        }
        return baseUrl;
    }

    /**
     * Each log call goes through startLogging so the shared Log exists before the first write.
     */
    private final static void log(String s) {
        startLogging();
        browserLog.write(s);
    }

    private final static void log(Exception e) {
        startLogging();
        browserLog.write(e);
    }

    private final static void startLogging() {
        if (browserLog == null) {
            browserLog = new Log("browser");
        }
    }

    /**
     * Shared by all instances and created on the first log call.
     */
    static Log browserLog = null;

    // pathname of the browser executable
    String executable;

    URL baseUrl;
    URL url;
}
