package com.valbeza.net;

import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Downloads a list of files from URLs into a directory.
 */
public class Downloader implements Runnable {
    // constants
    final static String LastModifiedFilename = "install.lm";
    // static vars
    static Log errorLog, log;
    // instance vars
    URL baseUrl;
    File directory;
    Vector urlList;
    DownloaderStatus downloaderStatus;
    String defaultBaseUrl;
    boolean downloading;
    boolean userCanceled;
    Vector reDownloads;

    public static void setErrorLog(Log errorLog) {
        Downloader.errorLog = errorLog;
    }

    public void setUrlVector(Vector urlList) {
        this.urlList = urlList;
    }

    public void setUrl(String url) {
        urlList = new Vector();
        urlList.addElement(url);
        defaultBaseUrl = url;
    }

    // store the list url in the downloader status
    public void setUrlVectorFromUrl(String indirectList) {
        // download the urls listed at the indirect url location
        if (downloaderStatus != null) {
            downloaderStatus.setFilename(indirectList);
            downloaderStatus.setTotalFileCount(0);
            downloaderStatus.setFileIndex(0);
        }

        urlList = getUrlAsVectorOfStrings(indirectList);
        defaultBaseUrl = indirectList;
    }

    public void setDownloaderStatus(DownloaderStatus downloaderStatus) {
        this.downloaderStatus = downloaderStatus;
    }

    public void setBaseUrl(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void startDownload() {
        new Thread(this).start();
    }

    public void run() {
        // report this thread's status
        downloading = true;

        // do the downloads
        if (directory != null) {
            if (urlList != null) {
                if (baseUrl == null) {
                    try {
                        baseUrl = new URL(defaultBaseUrl);
                    } catch (Exception e) {
                        if (errorLog != null) {
                            errorLog.write("Bad url: " + defaultBaseUrl);
                        }
                    }
                }
                getFiles(directory, urlList);
                redoDownloads();
            } else {
                logError("No files to download");
            }
        } else {
            // no destination directory
            logError("No destination directory for download");
        }

        // report this thread's status
        downloading = false;
    }

    // get a list of files from the urls given
    void getFiles(File directory, Vector urlList) {
        if (downloaderStatus != null) {
            downloaderStatus.setTotalFileCount(urlList.size());
        }

        // make sure the subdirectory can be created
        directory.mkdirs();

        // while there are files to download and no user cancelation
        Enumeration urlEnum = urlList.elements();

        Hashtable lastMods = getLastModifiedTable(directory);
        int index = 0;
        while (urlEnum.hasMoreElements() && !userCanceled) {
            // get the file's url
            String urlString = (String) urlEnum.nextElement();

            try {
                // create a url object
                URL url;

                // resolve the url relative to the base, if any
                if (baseUrl != null) {
                    url = new URL(baseUrl, urlString);
                } else {
                    url = new URL(urlString);
                }

                // setup the local file
                String filename = urlString.replace('/', File.separatorChar);
                File f = new File(directory, filename);
                if (!isWithinDirectory(directory, f)) {
                    throw new IOException("Path is outside the download directory: " + urlString);
                }

                // create any subdirectories required
                if (f.getParent() != null) {
                    new File(f.getParent()).mkdirs();
                }

                // tell the screen which file is being downloaded
                index++;

                if (!LastModifiedFilename.equalsIgnoreCase(f.getName())) {
                    if (downloaderStatus != null) {
                        downloaderStatus.setFilename(f.getName());
                        downloaderStatus.setFileIndex(index);
                    }

                    // create the local file
                    getFile(url, urlString, f, lastMods);
                } else {
                    // skip the last modified file
                    if (downloaderStatus != null) {
                        downloaderStatus.setFilename("Skipped " + f.getName());
                        downloaderStatus.setFileIndex(index);
                    }
                }
            } catch (Exception e) {
                log(e);
            }
        }

        // notify the screen that the download is complete
        if (downloaderStatus != null) {
            downloaderStatus.setDone(true);
        }

        // update the last modified file
        setLastModifiedTable(directory, lastMods);
    }

    private boolean isWithinDirectory(File directory, File f) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    Hashtable getLastModifiedTable(File directory) {
        Hashtable h = new Hashtable();
        BufferedReader in;

        try {
            File f = new File(directory, LastModifiedFilename);

            if (f.exists()) {
                in = new BufferedReader(new FileReader(f));

                String url;
                String lastMod;
                url = in.readLine();
                lastMod = in.readLine();
                while (url != null && lastMod != null) {
                    h.put(url, new String(lastMod));
                    url = in.readLine();
                    lastMod = in.readLine();
                }

                in.close();
            }
        } catch (Exception e) {
            log(e);
        }

        return h;
    }

    void setLastModifiedTable(File directory, Hashtable h) {
        PrintWriter out;

        try {
            File f = new File(directory, LastModifiedFilename);

            out = new PrintWriter(new FileWriter(f));

            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // store the file's url
                out.println(key);
                // store the file's last modified value

                String lastMod = (String) h.get(key);
                out.println(lastMod);
            }

            out.close();
        } catch (Exception e) {
            log(e);
        }
    }

    // get a single file from the url unless it is up to date; a failed one is rescheduled under its listed name
    void getFile(URL url, String urlString, File f, Hashtable lastMods) {
        // get a header to see if the file needs to be downloaded
        WebFile webFile = new WebFile();
        webFile.getHeader(url.toString());

        if (webFile.isOk()) {
            String existingVersion = (String) (lastMods.get(url.toString()));

            if (existingVersion == null || !webFile.getLastModified().equals(existingVersion)) {
                log("Getting " + f.getName() + " from " + url.toString());
                webFile.getFile(url.toString(), f);
                if (!webFile.isOk()) {
                    reDownloads.addElement(urlString);
                    log(url.toString() + ": Unable to get file. Rescheduled.");
                    return;
                }

                try {
                    if (isText(f)) {
                        convertText(f);
                    }

                    lastMods.put(url.toString(), new String(webFile.getLastModified()));

                    logSaved(url, f.getPath());
                } catch (IOException ioe) {
                    logError("Unable to write to disk: " + url.toString());
                }
            } else {
                log(f.getPath() + " is up to date");
            }
        } else {
            if (webFile.isTimedOut()) {
                reDownloads.addElement(urlString);
                log(url.toString() + ": Timed out. Rescheduled.");
            } else {
                reDownloads.addElement(urlString);
                log(url.toString() + ": Unable to get page. Rescheduled.");
            }
        }
    }

    // retry downloads later
    void redoDownloads() {
        int retries = 5;
        while (!userCanceled && --retries >= 0 && !reDownloads.isEmpty()) {
            Vector downloads = reDownloads;
            reDownloads = new Vector();
            getFiles(directory, downloads);
        }

        if (!reDownloads.isEmpty()) {
            logError("After many retries still unable to complete download.");
        }
    }

    // check if the start of the file consists of all text
    boolean isText(File f) {
        final int MaxBytesToCheck = 2000;
        final int MaxAsciiValue = 127;
        byte[] bytes = new byte[MaxBytesToCheck];
        boolean allText = false;

        try {
            FileInputStream in = new FileInputStream(f);
            in.read(bytes, 0, MaxBytesToCheck);

            in.close();

            allText = true;
            for (int i = 0; allText && i < MaxBytesToCheck && i < bytes.length; i++) {
                boolean byteOk = false;
                // in Java all byte values are signed
                if (bytes[i] >= 0
                        && bytes[i] <= MaxAsciiValue) {
                    byteOk = true;
                }
                allText = byteOk;
            }
        } catch (Exception e) {
            if (errorLog != null) {
                errorLog.write("Unable to test file for text " + f.getPath() + ": " + e);
            }
            allText = false;
        }

        return allText;
    }

    // drop carriage returns and convert line feeds
    // to the local line separator
    void convertText(File f) throws IOException {
        final String TempFilename = "qzsaveqz";
        final byte CR = 13;
        final byte LF = 10;

        // save the original filename
        String path = f.getPath();

        File tempFile;
        // keep the temp file in the same directory
        String parent = f.getParent();
        if (parent == null) {
            tempFile = new File(TempFilename);
        } else {
            tempFile = new File(parent, TempFilename);
        }
        if (!f.renameTo(tempFile)) {
            throw new IOException("Unable to rename " + path + " to " + tempFile.getPath());
        }

        f = new File(path);

        // open streams to rewrite the file
        FileReader in = new FileReader(tempFile);
        FileWriter out = new FileWriter(f);

        // write the fixed-up string to the output
        int b = in.read();
        while (b >= 0) {
            if (b == CR) {
                // drop carriage returns
            } else if (b == LF) {
                // need to change to correct line ending
                out.write(System.getProperty("line.separator"));
            } else {
                // save every other character
                out.write(b);
            }
            b = in.read();
        }

        // close all opened streams
        out.close();
        in.close();
        tempFile.delete();
    }

    // get the lines of a text file at a url
    public static Vector getUrlAsVectorOfStrings(String urlString) {
        Vector strings = new Vector();

        String urlListString = getUrlAsString(urlString);

        if (urlListString != null) {
            StringTokenizer t = new StringTokenizer(urlListString, "\r\n");

            while (t.hasMoreTokens()) {
                strings.addElement(new String(t.nextToken()));
            }
        } else {
            logError("Unable to load " + urlString);
        }

        return strings;
    }

    public static String getUrlAsString(String urlString) {
        String text = null;

        try {
            // create a url object
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            InputStream inputStream = connection.getInputStream();
            int length = connection.getContentLength();
            // without a content length, read until the stream ends, growing the buffer as it fills
            boolean untilEnd = length < 0;
            if (untilEnd) {
                length = 4096;
            }
            byte[] data = new byte[length];

            int offset = 0;
            int count = inputStream.read(data, offset, length);
            while (count >= 0) {
                offset += count;
                length -= count;
                if (length <= 0 && untilEnd) {
                    length = data.length;
                    data = Arrays.copyOf(data, data.length * 2);
                }
                // stop once the whole content has been read
                if (length <= 0) {
                    break;
                }
                count = inputStream.read(data, offset, length);
            }

            text = new String(data, 0, offset, "8859_1");

            inputStream.close();
        } catch (java.net.UnknownHostException uhe) {
            // can occur when not online
            text = null;
        } catch (FileNotFoundException fnfe) {
            text = null;
        } catch (Exception e) {
            logError(e);
        }

        return text;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void userCanceled() {
        userCanceled = true;
    }

    static void logError(String msg) {
        if (errorLog != null) {
            errorLog.write(msg);
        }
        log(msg);
        System.out.println(msg);
    }

    static void logError(Throwable e) {
        if (errorLog != null) {
            errorLog.write(e);
        }
        System.out.println(e);
        e.printStackTrace();
    }

    static void logError(String msg, Throwable e) {
        logError(msg);
        logError(e);
    }

    static void log(String msg) {
        if (log != null) {
            log.write(msg);
        }
        System.out.println(msg);
    }

    static void log(Throwable e) {
        logError(e);
        if (log != null) {
            log.write(e);
        }
        System.out.println(e);
        e.printStackTrace();
    }

    static void log(String msg, Throwable e) {
        logError(msg, e);
        log(msg);
        log(e);
    }

    void logSaved(URL u, String filename) {
        log(u.toString() + ": Saved as " + filename);
    }

    private final void initialize() {
        reDownloads = new Vector();
    }

    public Downloader(File directory) {
        initialize();
        this.directory = directory;
        log = new Log("downloader");
    }
}
