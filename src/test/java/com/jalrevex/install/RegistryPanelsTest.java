/*
 * Runs the board-configuration Registry panel through a PanelHarness rooted in a fresh temporary
 * folder, then reads back the path and version values the panel is expected to write. The harness
 * is closed after each test, so its system properties and frame do not carry into the next test.
 */
package com.jalrevex.install;

import static org.junit.Assert.assertEquals;

import com.jalrevex.install.boardconfig.Constants;
import com.jalrevex.install.boardconfig.Registry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The AppRegistry panels write the version and path of their application to the registry. */
public class RegistryPanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
    }

    @After
    public void stop() {
        h.close();
    }

    @Test
    public void boardConfigRegistryWritesVersionAndPath() {
        h.run(new Registry(h.properties, h.log));
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\" + Constants.BOARD_CONFIG_REGISTRY_KEY;
        assertEquals(h.appDir.getPath(), h.registry(key, "path"));
        // Version numbers sit in a version subkey under the panel's key, not beside the path
        // value.
        assertEquals("1", h.registry(key + "\\version", "major"));
        assertEquals("16", h.registry(key + "\\version", "patch"));
    }
}
