package com.valbeza.JExpress.Installer;

import com.valbeza.ui.UiPopups;

/**
 * The popups the installer's panels show.
 */
public class InstallerPopups extends UiPopups {
}
