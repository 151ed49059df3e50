package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.util.Base64;
import com.valbeza.util.Cancelable;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Parses, stores, and writes a jar manifest.
 */
public class JarManifest implements Cancelable {

    // public constants
    public static final String Name = "Name";
    public static final String DigestAlgorithms = "Digest-Algorithms";
    public static final String SHADigest = "SHA-Digest";
    public static final String MD5Digest = "MD5-Digest";
    public static final String ManifestVersion = "Manifest-Version";
    public static final String ManifestVersionNumber = "1.0";
    public static final String MetaInformationPathname = "META-INF";
    // package constants
    final static String ManifestFilename = "MANIFEST.MF";
    final static char Space = ' ';
    final static char Colon = ':';
    final static int CarriageReturn = 13;
    final static int EOL = 10;
    final static int EOF = -1;
    final static String JarManifestLogFilename = "jarManifest";
    // shared log
    private static Log jarManifestLog;
    // instance vars
    boolean isJar;
    InputStream in;
    Vector manifest;
    Properties headerSection;
    boolean isPushedBack;
    int pushedBackToken;
    boolean isPushedBackRaw;
    int pushedBackTokenRaw;
    int lineNumber;
    boolean canceled;

    public boolean isJar() {
        return isJar;
    }

    public Properties getHeader() {
        return headerSection;
    }

    void addHeader(String attribute, String value) {
        if (headerSection == null) {
            headerSection = new Properties();
        }
        headerSection.put(attribute, value);
    }

    public List getItems() {
        return (Vector) manifest.clone();
    }

    public void clear() {
        manifest = new Vector();
    }

    public void addSection(Properties section) {
        if (!canceled) {
            manifest.add(section);
        }
    }

    public void write(ZipOutputStream zOut) throws Exception {

        isJar = true;

        if (!canceled) {
            // create a zip entry for the manifest
            ZipEntry zEntry = new ZipEntry(getManifestPathname());
            // tell the zip stream a new entry is starting
            zOut.putNextEntry(zEntry);

            PrintWriter out = new PrintWriter(zOut);
            write(out);

            String version = System.getProperty("java.version");

            // 1.1 and earlier close the writer, later versions only flush it
            if (version.compareTo("1.2") < 0) {
                out.close();
            } else {
                out.flush();
            }

            // tell the zip stream this entry is ending
            zOut.closeEntry();
        }
    }

    public void write(OutputStream os) throws Exception {
        if (!canceled) {
            PrintWriter out = new PrintWriter(os);
            write(out);

            String version = System.getProperty("java.version");

            // 1.1 and earlier close the writer, later versions only flush it
            if (version.compareTo("1.2") < 0) {
                out.close();
            } else {
                out.flush();
            }
        }
    }

    public void write(PrintWriter out) throws Exception {

        if (manifest != null && !canceled) {
            out.println(ManifestVersion + ": " + ManifestVersionNumber);

            // write the non-standard header values
            if (headerSection != null) {
                PropertyList properties = new PropertyList(headerSection);
                if (properties != null) {
                    Iterator headers = properties.propertyNamesList().iterator();

                    // write each value; the version line is already written
                    while (headers.hasNext()) {
                        String attribute = (String) headers.next();
                        String value = headerSection.getProperty(attribute, "");
                        if (!ManifestVersion.equalsIgnoreCase(attribute)) {
                            out.println(attribute + ": " + value);
                        }
                    }
                }
            }

            // finish off with a blank line
            out.println();

            // there's a header followed by a blank line
            // then each section is:
            // Name: <entry name>
            // Digest-Algorithms: <algorithm names>
            // SHA-Digest: <digest string>
            // MD5-Digest: <digest string>
            // followed by a blank line for that section

            Iterator sections = manifest.iterator();

            // for each entry in the manifest
            while (sections.hasNext() && !canceled) {
                Properties section = (Properties) sections.next();

                // the manifest is written section by section
                writeAVPair(section, Name, out);
                writeAVPair(section, DigestAlgorithms, out);
                writeAVPair(section, SHADigest, out);
                writeAVPair(section, MD5Digest, out);
                out.println();

                TimeSharer.yield();
            }
        }
    }

    // a section is composed of several name value pairs; an attribute the section lacks is not written
    public void writeAVPair(Properties section, String attribute, PrintWriter out) throws Exception {
        String value = section.getProperty(attribute);
        if (value != null) {
            out.println(attribute + Colon + Space + value);
        }
    }

    public static Properties createSection(String fullPath, String entryPathname) {
        Properties section = null;
        try {
            File f = new File(fullPath);
            FileInputStream fIn = new FileInputStream(f.getPath());

            // get two types of checksum digests
            MessageDigest sha = MessageDigest.getInstance("SHA");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // chain them to the input stream so both are
            // updated for each byte read
            DigestInputStream shaIn = new DigestInputStream(fIn, sha);
            DigestInputStream entryIn = new DigestInputStream(shaIn, md5);

            // as the file is read, the digests are created
            // read the file once to generate the digests
            final int MaxBytes = 30000;
            byte[] bytes = new byte[MaxBytes];
            int bytesRead = entryIn.read(bytes);
            long totalBytes = bytesRead;
            while (bytesRead > 0) {
                TimeSharer.yield();
                bytesRead = entryIn.read(bytes);
                totalBytes += bytesRead;
            }
            log("totalBytesRead: " + String.valueOf(totalBytes));

            // all the elements of the entry's pathname
            // are separated by forward slashes
            entryPathname = entryPathname.replace(File.separatorChar, '/');

            // substitute '|' for ':' in the pathname
            entryPathname = entryPathname.replace(':', '|');

            // get the digests
            section = new Properties();
            section.put(Name, entryPathname);
            section.put(DigestAlgorithms, "SHA MD5");
            section.put(SHADigest, base64(shaIn));
            section.put(MD5Digest, base64(entryIn));

            log("created section for " + entryPathname + " (" + fullPath + ')');

            // close the streams
            entryIn.close();
            shaIn.close();
            fIn.close();
        } catch (Exception e) {
            log("Error adding entry to manifest " + entryPathname);
            log(e);
        }

        return section;
    }

    public void parseManifest(InputStream inStream) throws JarException {

        isJar = true; // manifests only exist in jar files
        lineNumber = 1; // used for error reporting

        log("started to parse manifest");

        // parse each section
        try {
            in = inStream;

            try {
                // the first section is the file header, if it exists
                if (moreTokens()) {
                    headerSection = parseSection();
                }

                // the remaining sections each contain a file entry
                // for each file signed, where each section standard
                // looks like this:
                // Name: <entryname>
                // Digest-Algorithms: <digest-name> <digest-name>*
                // <digest-name>-Digest: <binary-encoding>*
                // For the sections after the file header
                log("starting to add sections");
                while (moreTokens() && !canceled) {
                    // parse the section
                    addSection(parseSection());
                    TimeSharer.yield();
                }
                log("finished adding sections");
            } catch (IOException e) {
                e.printStackTrace();
                throw new JarException("Unable to parse manifest at line " + lineNumber + ": " + e);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JarException("Manifest stream not readable: " + e);
        }

        log("finished parsing manifest");
    }

    /**
     * Returns the manifest's full pathname.
     * @return The full pathname of the manifest file.
     */
    public static String getManifestPathname() {
        return MetaInformationPathname + '/' + ManifestFilename;
    }

    /**
     * Returns the manifest file's directory (not path),
     * which is always META-INF in a jar file.
     * @return The directory name META-INF.
     */
    public static String getManifestDirname() {
        return MetaInformationPathname;
    }

    /**
     * Returns the manifest's filename (not path) MANIFEST.MF.
     * @return The file's name.
     */
    public static String getManifestFilename() {
        return ManifestFilename;
    }

    Properties parseSection() throws JarException, IOException {

        log("starting to parseSection");

        Properties section = new Properties();

        int t;
        // page through entry info until a new section is reached
        int count = 0;
        t = nextToken();
        while (t != EOL && t != EOF && !canceled) {
            pushBack(t);

            // pick up each attribute-value pair
            parseAvPair(section);

            t = nextToken();
            TimeSharer.yield();
        }

        // skip blank lines
        while (t == EOL && t != EOF && !canceled) {
            t = nextToken();
            TimeSharer.yield();
        }

        // when done, t holds the first token of the
        // next section (or EOF)
        pushBack(t);

        log("finished parseSection");

        return section;
    }

    // an attribute-value pair can take up multiple lines
    // as long as the following line begin with a space.
    // attribute and value are separated by a colon and a space
    void parseAvPair(Properties section) throws JarException, IOException {
        log("starting to parseAvPair");

        // get the attribute
        StringBuffer attribute = new StringBuffer();
        // pick up the next token
        int t = nextToken();
        while (t != Colon && t != EOL && t != EOF && !canceled) {
            // all attribute chars are kept
            attribute.append((char) t);
            t = nextToken();
            TimeSharer.yield();
        }
        if (canceled) {
            log("finished parseAvPair");
            return;
        }

        // if no colon, then error
        if (t != Colon) {
            throw new JarException("Colon expected in manifest at line " + lineNumber);
        }

        t = nextToken();
        if (t != Space) {
            throw new JarException("Space expected in manifest at line " + lineNumber);
        }

        // get the value portion
        StringBuffer value = new StringBuffer();
        boolean more = true;
        // pick up the next token
        t = nextToken();
        while (more) {
            // a line beginning that is not a continuation of the
            // current value precedes the next attribute-value
            // pair being parsed.
            if (t == EOL) {
                // a new line may be a continuation
                t = nextToken();

                // a non-blank on this new line is the start
                // of a new attribute-value pair, the start
                // of a new section, or the end of this section
                if (t != Space) {
                    more = false;
                    pushBack(t);

                    // record the attribute-value pair
                    section.put(attribute.toString(), value.toString());
                    log("   attribute: " + attribute.toString() + " value: " + value.toString());
                }
            } else if (t != EOF) {
                // all value chars are kept
                value.append((char) t);
            } else {
                // if EOF, then done, and record the last attribute-value pair
                more = false;
                section.put(attribute.toString(), value.toString());
            }

            // need to avoid reading ahead on eof
            if (more) {
                t = nextToken();
            }
            TimeSharer.yield();
        }

        log("finished parseAvPair");
    }

    boolean moreTokens() {
        boolean more;
        try {
            int t = nextToken();
            pushBack(t);
            more = (t != EOF);
        } catch (Exception e) {
            more = false;
        }

        return more;
    }

    int nextToken() throws IOException {
        int t;
        if (isPushedBack) {
            t = pushedBackToken;
            // leave the EOF on the stream
            if (t != EOF) {
                isPushedBack = false;
            }
        } else {
            if (isPushedBackRaw) {
                t = pushedBackTokenRaw;
                isPushedBackRaw = false;
            } else {
                t = in.read();
                // convert CR LF or just CR to LF
                if (t == CarriageReturn) {
                    t = in.read();
                    if (t != EOL) {
                        // CR is returned as a new line
                        pushBackRaw(t);
                        t = EOL;
                    }
                }
                // count new lines
                if (t == EOL) {
                    lineNumber++;
                }
                // keep EOF pushed back so it is returned
                // again without rereading the stream
                if (t == EOF) {
                    pushBack(t);
                }
            }
        }

        return t;
    }

    private static final String base64(DigestInputStream digestIn) {
        return Base64.toString(digestIn.getMessageDigest().digest());
    }

    void pushBack(int t) {
        isPushedBack = true;
        pushedBackToken = t;
    }

    void pushBackRaw(int t) {
        isPushedBackRaw = true;
        pushedBackTokenRaw = t;
    }

    /** Set to true to terminate manifest parsing. */
    public void setCancel(boolean c) {
        canceled = c;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private static final void log(String msg) {
        if (jarManifestLog != null) {
            jarManifestLog.write(msg);
        }
    }

    private static final void log(Exception t) {
        if (jarManifestLog != null) {
            jarManifestLog.write(t);
        }
    }

    private final void initialize() {
        manifest = new Vector();
        canceled = false;
    }

    JarManifest(ZipFile zf) throws Exception {
        initialize();
        jarManifestLog = new Log(JarManifestLogFilename);

        if (zf != null) {
            // get the manifest
            ZipEntry ze = zf.getEntry(getManifestPathname());

            if (ze != null) {
                InputStream inStream = new ZipEntryInputStream(zf, ze);
                parseManifest(inStream);
                inStream.close();
            }
        }
    }

    public JarManifest(File manifest) throws Exception {
        initialize();

        jarManifestLog = new Log(JarManifestLogFilename);

        FileInputStream inStream = new FileInputStream(manifest);
        parseManifest(inStream);
        inStream.close();
    }

    public JarManifest(InputStream inStream) throws JarException {
        initialize();

        jarManifestLog = new Log(JarManifestLogFilename);

        parseManifest(inStream);
    }

    public JarManifest() {
        initialize();

        jarManifestLog = new Log(JarManifestLogFilename);
    }
}
