/*
 * Exercises JarFile together with JarManifest. A jar built from a directory is read back for its
 * entry names and Main-Class header, extracted whole and entry by entry, and each manifest
 * section's SHA and MD5 digests are recomputed from the extracted files. Plain zips written with
 * ZipOutputStream check directory entries and that an entry named with ".." is refused. A parsed
 * manifest must be written back without a second version line. The last test registers extracted
 * output with TempFiles and checks that its deletion removes it.
 */
package com.valbeza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JarFile writes a jar with a digest manifest, reads it back and extracts it. */
public class JarFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void archivesADirectoryThenExtractsItWithMatchingDigests() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "readme.txt").toPath(), "hello\n".getBytes("UTF-8"));
        new File(src, "lib").mkdir();
        // A .zip-named file of 300 identical bytes; the byte-for-byte comparison after extraction
        // shows it comes back unaltered.
        byte[] zipped = new byte[300];
        Arrays.fill(zipped, (byte) 0xE5);
        Files.write(new File(src, "lib/data.zip").toPath(), zipped);

        File jarPath = new File(tmp.getRoot(), "app.jar");
        JarFile jar = JarFile.create(jarPath);
        jar.archive(src);
        jar.setMainClass("app.Main");
        // setMainClass is called after archive and before close, and the reader below finds the
        // value as the manifest's Main-Class header.
        jar.close();

        JarFile in = new JarFile(jarPath);
        // Only the two archived files are listed; the manifest entry is not among the pathnames.
        // HashSets make the check independent of order.
        assertEquals(new HashSet<Object>(Arrays.asList("readme.txt", "lib/data.zip")), new HashSet<Object>(in.getPathnames()));
        InputStream mf = in.getInputStream(JarManifest.getManifestPathname());
        JarManifest manifest = new JarManifest(mf);
        mf.close();
        assertEquals("app.Main", manifest.getHeader().getProperty("Main-Class"));

        File out = tmp.newFolder("out");
        in.unarchive(out);
        assertTrue(Arrays.equals(zipped, Files.readAllBytes(new File(out, "lib/data.zip").toPath())));
        // Each manifest section names one entry; createSection run on the extracted file must
        // reproduce the digests recorded when the jar was written.
        for (Iterator i = manifest.getItems().iterator(); i.hasNext();) {
            Properties section = (Properties) i.next();
            String name = section.getProperty(JarManifest.Name);
            Properties actual = JarManifest.createSection(new File(out, name).getPath(), name);
            // The entry name is the assertion message, so a failure names the file whose digest
            // differs.
            assertEquals(name, actual.getProperty(JarManifest.SHADigest), section.getProperty(JarManifest.SHADigest));
            assertEquals(name, actual.getProperty(JarManifest.MD5Digest), section.getProperty(JarManifest.MD5Digest));
        }

        File one = tmp.newFolder("one");
        in.unarchiveFileToDirectory("readme.txt", one);
        assertEquals("hello\n", new String(Files.readAllBytes(new File(one, "readme.txt").toPath()), "UTF-8"));
        in.close();
    }

    @Test
    public void refusesAnEntryThatLeadsOutOfTheDirectory() throws Exception {
        File zip = new File(tmp.getRoot(), "plain.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        // ZipOutputStream stores the name as given, which produces an entry whose path climbs out
        // of the extraction directory.
        z.putNextEntry(new ZipEntry("../evil.txt"));
        z.write('x');
        z.close();

        JarFile in = new JarFile(zip);
        // The name is listed unchanged; only extraction refuses it.
        assertEquals(Arrays.asList("../evil.txt"), in.getPathnames());
        File out = tmp.newFolder("out");
        try {
            in.unarchiveFileToDirectory("../evil.txt", out);
            fail("wrote outside the directory");
        } catch (Exception expected) {
        }
        // Looks in the parent of out, where a resolved "../evil.txt" would have been written.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        in.close();
    }

    @Test
    public void rewritesAParsedManifestWithOneVersionLineAndNoMissingValues() throws Exception {
        // The input already carries a Manifest-Version line, so write must not add a second one.
        String text = "Manifest-Version: 1.0\nCreated-By: test\n\nName: a.txt\nSHA-256-Digest: abc=\n\n";
        JarManifest manifest = new JarManifest(new ByteArrayInputStream(text.getBytes("UTF-8")));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        manifest.write(written);
        String out = written.toString("UTF-8");
        // indexOf equals lastIndexOf only when the version name appears at most once in the
        // output.
        assertEquals(out, out.indexOf(JarManifest.ManifestVersion), out.lastIndexOf(JarManifest.ManifestVersion));
        assertTrue(out, out.contains("Created-By: test") && out.contains("Name: a.txt"));
        // A header written from a missing value would show up as the word null.
        assertFalse(out, out.contains("null"));
    }

    @Test
    public void extractsAPlainZipWithDirectoryEntries() throws Exception {
        File zip = new File(tmp.getRoot(), "dirs.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        // The directory entry has no data and is followed directly by a file entry inside it;
        // extraction must create sub as a directory, not a file.
        z.putNextEntry(new ZipEntry("sub/"));
        z.putNextEntry(new ZipEntry("sub/a.txt"));
        z.write('a');
        z.close();

        JarFile in = new JarFile(zip);
        File out = tmp.newFolder("out");
        in.unarchive(out);
        in.close();
        assertTrue(new File(out, "sub").isDirectory());
        assertEquals("a", new String(Files.readAllBytes(new File(out, "sub/a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void registersUnarchivedFilesInTheirDirectoryForCleanup() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "unarchived-note.txt").toPath(), "note".getBytes("UTF-8"));
        File jarPath = new File(tmp.getRoot(), "app.jar");
        JarFile jar = JarFile.create(jarPath);
        jar.archive(src);
        jar.close();

        JarFile in = new JarFile(jarPath);
        File out = tmp.newFolder("out");
        in.unarchive(out);
        in.unarchiveManifest(out);
        in.close();
        // Cleanup is enabled, everything under out is registered, then deleted; both the extracted
        // file and the manifest directory written by unarchiveManifest must be gone.
        TempFiles.setCleanupEnabled(true);
        JarFile.addUnarchiveToTempFiles(out);
        TempFiles.delete();
        assertFalse(new File(out, "unarchived-note.txt").exists());
        assertFalse(new File(out, JarManifest.getManifestDirname()).exists());
    }
}
