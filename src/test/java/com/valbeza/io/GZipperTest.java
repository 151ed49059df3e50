/*
 * Round-trips a directory through GZipper's tar.gz archiving and extraction. Each test builds its
 * source files under the JUnit temporary folder, which the rule deletes afterwards. The first test
 * checks extraction of the whole archive and of single entries from an opened archive. The second
 * checks that one GZipper instance can count and unpack two different archives in turn.
 */
package com.valbeza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GZipperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent directories first, so a nested path like bin/run.sh can be written in
     * one call; text is stored as UTF-8 so read returns it unchanged.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void archivesADirectoryAndExtractsItAllOrOneEntry() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "bin/run.sh"), "echo run\n");
        write(new File(src, "doc/a.txt"), "alpha\n");
        File archive = new File(tmp.getRoot(), "out.tar.gz");
        new GZipper().archiveDirectory(archive, src);

        File all = tmp.newFolder("all");
        new GZipper().unarchiveAllFiles(archive.getPath(), all);
        assertEquals("echo run\n", read(new File(all, "bin/run.sh")));
        assertEquals("alpha\n", read(new File(all, "doc/a.txt")));

        // doc/a.txt comes after bin/run.sh, so asking for the first entry afterwards reopens the archive.
        File one = tmp.newFolder("one");
        // openGzipFile comes before the unarchiveFile calls and closeGzipFile after them; the two
        // entries are requested in reverse archive order.
        GZipper zipper = new GZipper();
        zipper.openGzipFile(archive.getPath());
        zipper.unarchiveFile("doc/a.txt", one);
        zipper.unarchiveFile("bin/run.sh", one);
        zipper.closeGzipFile();
        assertEquals("alpha\n", read(new File(one, "doc/a.txt")));
        assertEquals("echo run\n", read(new File(one, "bin/run.sh")));
        // Entries are extracted under their archive-relative names, so the name of the source
        // directory must not appear in the output.
        assertFalse(new File(one, "src").exists());
    }

    @Test
    public void oneGZipperReadsArchiveAfterArchive() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "alpha\n");
        write(new File(src, "b.txt"), "beta\n");
        File archive = new File(tmp.getRoot(), "out.tar.gz");
        GZipper zipper = new GZipper();
        zipper.archiveDirectory(archive, src);
        File other = new File(tmp.getRoot(), "other.tar.gz");
        // archiveFiles takes the base directory and a list of full paths, so this second archive
        // holds only b.txt.
        new GZipper().archiveFiles(other, src, java.util.Arrays.asList(new File(src, "b.txt").getPath()));

        assertEquals(2, zipper.getCount(archive.getPath()));
        // The repeated count shows that counting leaves the instance able to read the same archive
        // again.
        assertEquals(2, zipper.getCount(archive.getPath()));
        File first = tmp.newFolder("first");
        zipper.unarchiveAllFiles(archive.getPath(), first);
        File second = tmp.newFolder("second");
        zipper.unarchiveAllFiles(other.getPath(), second);
        assertEquals("alpha\n", read(new File(first, "a.txt")));
        assertEquals("beta\n", read(new File(second, "b.txt")));
        // Confirms nothing from the first archive leaks into the second extraction through the
        // reused instance.
        assertFalse(new File(second, "a.txt").exists());
    }
}
