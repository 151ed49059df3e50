package com.valbeza.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

/**
 * Copying, appending and removing files, and fetching files relative to a host url (the
 * installer's control url) or from the classpath. Methods are static; callers also reach them
 * through an instance.
 */
public class FileSystem {

    private static String hostUrl = null;

    /**
     * The url names are resolved against by getFileStream and getFile. Null or empty means names
     * are fetched from the classpath or the local disk only.
     */
    public static void setHostUrl(String url) {
        hostUrl = url;
    }

    /**
     * Copies all of in to out. Neither stream is closed.
     */
    public static void copyStreams(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[8192];
        int count = in.read(bytes);
        while (count >= 0) {
            out.write(bytes, 0, count);
            count = in.read(bytes);
        }
        out.flush();
    }

    /**
     * Reads until bytes is full or the stream ends. The count read; -1 when the stream has ended
     * before anything was read.
     */
    public static int read(InputStream in, byte[] bytes) throws IOException {
        int total = 0;
        while (total < bytes.length) {
            int count = in.read(bytes, total, bytes.length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return (total == 0 && bytes.length > 0) ? -1 : total;
    }

    /**
     * Copies fromFile to toFile. When toFile is a directory the copy goes into it under
     * fromFile's name. Missing parent directories are made.
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        if (toFile.isDirectory()) {
            toFile = new File(toFile, fromFile.getName());
        }
        File parent = toFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        writeFile(fromFile, toFile, false);
    }

    public static void copyFile(String fromPathname, String toPathname) throws IOException {
        copyFile(new File(fromPathname), new File(toPathname));
    }

    public static void copyFile(File fromFile, String toPathname) throws IOException {
        copyFile(fromFile, new File(toPathname));
    }

    public static void copyFile(String fromPathname, File toFile) throws IOException {
        copyFile(new File(fromPathname), toFile);
    }

    /**
     * Adds fromFile's content to the end of toFile, which is made when missing.
     */
    public static void appendFile(File fromFile, File toFile) throws IOException {
        writeFile(fromFile, toFile, true);
    }

    private static void writeFile(File fromFile, File toFile, boolean append) throws IOException {
        InputStream in = new FileInputStream(fromFile);
        try {
            OutputStream out = new FileOutputStream(toFile, append);
            try {
                copyStreams(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies the tree under fromDir into toDir, which is made when missing.
     */
    public static void copyDirectory(File fromDir, File toDir) throws IOException {
        toDir.mkdirs();
        String[] names = fromDir.list();
        if (names == null) {
            throw new IOException("Unable to list " + fromDir.getPath());
        }
        for (int i = 0; i < names.length; i++) {
            File from = new File(fromDir, names[i]);
            File to = new File(toDir, names[i]);
            if (from.isDirectory()) {
                copyDirectory(from, to);
            } else {
                copyFile(from, to);
            }
        }
    }

    public static void copyDirectory(String fromDirname, File toDir) throws IOException {
        copyDirectory(new File(fromDirname), toDir);
    }

    /**
     * Makes f empty, creating it when missing.
     */
    public static void createEmptyFile(File f) throws IOException {
        new FileOutputStream(f).close();
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean removeFile(String pathname) {
        File f = new File(pathname);
        f.delete();
        return !f.exists();
    }

    /**
     * Removes dir and everything under it. True when dir is gone afterwards.
     */
    public static boolean removeDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    removeDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }

    /**
     * The CRC-32 of the file's content.
     */
    public static long getCrc(File f) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(f);
        try {
            byte[] bytes = new byte[8192];
            int count = in.read(bytes);
            while (count >= 0) {
                crc.update(bytes, 0, count);
                count = in.read(bytes);
            }
        } finally {
            in.close();
        }
        return crc.getValue();
    }

    /**
     * The full pathname of the first file named filename in a directory on the PATH, or "" when
     * there is none.
     */
    public static String findFileInPath(String filename) {
        String path = System.getenv("PATH");
        if (path != null) {
            StringTokenizer tokens = new StringTokenizer(path, File.pathSeparator);
            while (tokens.hasMoreTokens()) {
                File f = new File(tokens.nextToken(), filename);
                if (f.isFile()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * The classpath resource name, else name beside the host url, or null when there is none.
     */
    public static URL getResource(String name) {
        return FileSystem.class.getClassLoader().getResource(name);
    }

    /**
     * The classpath resource name, else name beside the host url, or null when there is none.
     */
    public static InputStream getResourceAsStream(String name) {
        InputStream in = FileSystem.class.getClassLoader().getResourceAsStream(name);
        // Installer data sits beside the control file at the host url.
        if (in == null && hostUrl != null && hostUrl.length() > 0) {
            try {
                in = new URL(new URL(hostUrl), name).openStream();
            } catch (IOException e) {
                in = null;
            }
        }
        return in;
    }

    /**
     * A stream on filename: from the host url when one is set, else the classpath resource, else
     * the local file.
     */
    public static InputStream getFileStream(String filename) throws IOException {
        if (hostUrl != null && hostUrl.length() > 0) {
            return new URL(new URL(hostUrl), filename).openStream();
        }
        InputStream in = getResourceAsStream(filename);
        if (in == null) {
            in = new FileInputStream(filename);
        }
        return in;
    }

    /**
     * Fetches filename as getFileStream does and writes it to the local file filename.
     */
    public static boolean getFile(String filename) throws IOException {
        return getFile(filename, getFileStream(filename));
    }

    /**
     * Writes all of in to the local file filename and closes in.
     */
    public static boolean getFile(String filename, InputStream in) throws IOException {
        try {
            OutputStream out = new FileOutputStream(filename);
            try {
                copyStreams(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * Fetches filename as getFileStream does and writes it to pathname: into the directory when
     * pathname is one, the current directory when pathname is null, else to the file pathname.
     * False when there is nothing to fetch or it can't be written; a partly written file is
     * removed.
     */
    public static boolean getResourceAsFile(String filename, String pathname) {
        File f;
        if (pathname == null) {
            f = new File(filename);
        } else if (new File(pathname).isDirectory()) {
            f = new File(pathname, new File(filename).getName());
        } else {
            f = new File(pathname);
        }
        try {
            return getFile(f.getPath(), getFileStream(filename));
        } catch (IOException e) {
            f.delete();
            return false;
        }
    }
}
