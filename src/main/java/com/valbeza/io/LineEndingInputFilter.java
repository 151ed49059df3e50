package com.valbeza.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a file's bytes, turning the line endings of a text file (CR LF, CR or LF) into the local
 * line separator. Whether a file is text is decided by its name's extension, from the list set
 * with setTextExtensions; other files pass through unchanged.
 */
public class LineEndingInputFilter extends InputStream {

    private static Set textExtensions = parseExtensions("txt,text,properties,html,htm,xml,sh,bat,cmd");

    private static final byte[] LineSeparator = System.getProperty("line.separator", "\n").getBytes();

    private InputStream in;
    private boolean convert;
    /** Next byte of LineSeparator to return; LineSeparator.length when none is pending. */
    private int separatorIndex = LineSeparator.length;
    private boolean isPushedBack = false;
    private int pushedBack;

    /**
     * The extensions of text files, separated by commas, semicolons or spaces, each with or without
     * a leading "*." or "."; case is ignored. For example "txt, .html;*.sh". It replaces the
     * default list txt,text,properties,html,htm,xml,sh,bat,cmd.
     */
    public static synchronized void setTextExtensions(String list) {
        textExtensions = parseExtensions(list);
    }

    private static Set parseExtensions(String list) {
        Set extensions = new HashSet();
        String[] items = list.split("[,;\\s]+");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            while (item.startsWith("*") || item.startsWith(".")) {
                item = item.substring(1);
            }
            if (item.length() > 0) {
                extensions.add(item.toLowerCase());
            }
        }
        return extensions;
    }

    /**
     * True when the name's extension, the part after its last '.', is a text extension.
     */
    private static synchronized boolean isTextFile(String filename) {
        String name = filename.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && textExtensions.contains(name.substring(dot + 1).toLowerCase());
    }

    public int read() throws IOException {
        if (!convert) {
            return in.read();
        }
        if (separatorIndex < LineSeparator.length) {
            return LineSeparator[separatorIndex++] & 0xff;
        }
        int b = nextByte();
        if (b == '\r') {
            int next = nextByte();
            if (next != '\n') {
                isPushedBack = true;
                pushedBack = next;
            }
            b = '\n';
        }
        if (b == '\n') {
            separatorIndex = 1;
            b = LineSeparator[0] & 0xff;
        }
        return b;
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (!convert) {
            return in.read(bytes, offset, length);
        }
        int count = 0;
        while (count < length) {
            int b = read();
            if (b < 0) {
                break;
            }
            bytes[offset + count] = (byte) b;
            count++;
        }
        return (count == 0 && length > 0) ? -1 : count;
    }

    private int nextByte() throws IOException {
        if (isPushedBack) {
            isPushedBack = false;
            return pushedBack;
        }
        return in.read();
    }

    /**
     * The wrapped stream is left open for its owner to close.
     */
    public void close() throws IOException {
    }

    /**
     * filename (a path or a zip entry name) tells whether the bytes of in are text.
     */
    public LineEndingInputFilter(String filename, InputStream in) {
        convert = isTextFile(filename);
        this.in = convert ? new BufferedInputStream(in) : in;
    }
}
