/*
 * Runs ExternalBrowser with a small sh script set as its executable. The script records the URL it
 * receives in a file, which the test waits for and then inspects.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;

public class ExternalBrowserTest {

    /** A relative URL is shown from the working directory, as a file:/// URL. */
    @Test
    public void launchesBrowserCommandWithUrl() throws Exception {
        File dir = Files.createTempDirectory("browser").toFile();
        File out = new File(dir, "out.txt");
        File script = new File(dir, "browser.sh");
        // Writing to a .tmp file and renaming it makes out.txt appear only once it is complete, so
        // the wait loop never reads a half-written argument.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + out + ".tmp && mv "
            + out + ".tmp " + out + "\n").getBytes("UTF-8"));
        script.setExecutable(true);

        ExternalBrowser browser = new ExternalBrowser();
        browser.setExecutable(script.getPath());
        browser.showURL("doc/page.html");
        // The browser runs apart from the test, so this waits up to about 5 seconds for the output
        // file.
        for (int i = 0; i < 50 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        String arg = new String(Files.readAllBytes(out.toPath()), "UTF-8").trim();
        assertTrue(arg, arg.startsWith("file:///"));
        // Turning the URL back into a File and comparing it with the absolute form of
        // doc/page.html checks that the relative path was resolved against the working directory.
        assertEquals(new File("doc/page.html").getAbsoluteFile(), new File(new URI(arg)));
    }

    /** A browser whose path holds a space is launched, and its path is kept as it was set. */
    @Test
    public void keepsBrowserPathWithSpace() throws Exception {
        // The space in the directory name puts a space into the script's path.
        File dir = Files.createTempDirectory("browser dir").toFile();
        File out = new File(dir, "out.txt");
        File script = new File(dir, "browser.sh");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > '" + out + "'\n").getBytes("UTF-8"));
        script.setExecutable(true);

        ExternalBrowser browser = new ExternalBrowser();
        browser.setExecutable(script.getPath());
        browser.showURL("doc/page.html");
        for (int i = 0; i < 50 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(out.exists());
        assertEquals(script.getPath(), browser.getExecutable());
    }
}
