package com.valbeza.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The uncompressed content of one entry of an open zip file.
 */
public class ZipEntryInputStream extends InputStream {

    private InputStream in;

    public ZipEntryInputStream(ZipFile zipFile, ZipEntry entry) throws IOException {
        in = zipFile.getInputStream(entry);
        if (in == null) {
            throw new IOException(entry.getName() + " not found in " + zipFile.getName());
        }
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        return in.read(bytes, offset, length);
    }

    public int available() throws IOException {
        return in.available();
    }

    /**
     * Closes the entry; the zip file stays open.
     */
    public void close() throws IOException {
        in.close();
    }
}
